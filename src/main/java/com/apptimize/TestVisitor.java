/*
 * Groups an ApiResponse's enrollments by experiment, picks at most one enrollment per experiment,
 * and hands each pick to the HandlerChain in the order the experiments first appear.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Picks one variant per test: a selected (pilot) variant, else the first one whose filters pass
class TestVisitor extends Selector {
    private final String appKey;
    private final String sessionId;
    private final HandlerChain chain;

    TestVisitor(String appKey, String sessionId, HandlerChain chain) {
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.chain = chain;
    }

    @Override
    void visit(ApiResponse response) {
        // LinkedHashMap keeps experiments in first-seen order: enrollments A(exp 1), B(exp 2),
        // C(exp 1) become exp 1 → [A, C], then exp 2 → [B].
        Map<Long, List<Enrollment>> tests = new LinkedHashMap<>();
        for (Enrollment enrollment : response.getEnrollments()) {
            List<Enrollment> variants = tests.get(enrollment.getExperimentId());
            if (variants == null) {
                variants = new ArrayList<>();
                tests.put(enrollment.getExperimentId(), variants);
            }
            variants.add(enrollment);
        }
        // Bucketing uses the session id when there is one, else the app key.
        String userId = sessionId != null ? sessionId : appKey;
        for (List<Enrollment> variants : tests.values()) {
            Enrollment chosen = null;
            for (Enrollment enrollment : variants) {
                if (isSelected(enrollment)) {
                    chosen = enrollment;
                    break;
                }
            }
            if (chosen == null) {
                // The bucket is set once per experiment, from its first enrollment's seed, before
                // accepts is tried on any of its variants.
                setBucket(bucketFor(variants.get(0).getSeed(), userId));
                for (Enrollment enrollment : variants) {
                    if (accepts(enrollment)) {
                        chosen = enrollment;
                        break;
                    }
                }
            }
            // An experiment with no selected variant and no passing variant gets no handler call.
            if (chosen != null) {
                chain.handle(chosen);
            }
        }
    }

    private boolean isSelected(Enrollment enrollment) {
        // Only the TestIdFilter entries among the inherited filters are consulted, so a selected
        // variant wins even when other filters would reject it.
        for (TypedHandler<?, Boolean> filter : filters) {
            if (filter instanceof TestIdFilter && ((TestIdFilter) filter).isSelected(enrollment)) {
                return true;
            }
        }
        return false;
    }
}

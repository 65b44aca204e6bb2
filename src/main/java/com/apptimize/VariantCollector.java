/*
 * Handles enrollments by recording their variant in shared maps owned by the caller: apply finds
 * or builds the variant's decision record, files it under the variant id, marks the id active and,
 * unless the build filter rejects the variant, maps the variant's name to the variant and to its
 * id. Nodes that are not Enrollments fall through TypedHandler.handle as null; every handled
 * enrollment answers true.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Records the variant chosen for a test: its decision, its id and its entry by name
class VariantCollector extends TypedHandler<Enrollment, Boolean> {
    private final Map<Long, EnrollmentRecord> allDecisions;
    private final Map<Long, EnrollmentRecord> decisions;
    private final Set<Long> allActive;
    private final Map<String, TestVariant> values;
    private final Map<String, Long> keys;
    private final List<ActiveTest> activeTests;
    private final Config config;
    /**
     * Optional; while null, every non-null variant is recorded by name.
     */
    BuildFilter buildFilter;
    SeedFilter seedFilter;

    VariantCollector(Map<Long, EnrollmentRecord> allDecisions, Map<Long, EnrollmentRecord> decisions,
                     Set<Long> allActive, Map<String, TestVariant> values, Map<String, Long> keys,
                     List<ActiveTest> activeTests, Config config) {
        // The true given here is the value apply returns for each enrollment it handles.
        super(Enrollment.class, true);
        this.allDecisions = allDecisions;
        this.decisions = decisions;
        this.allActive = allActive;
        this.values = values;
        this.keys = keys;
        this.activeTests = activeTests;
        this.config = config;
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        long variantId = enrollment.getVariantId();
        // Reuses the record already known for this variant id, so its earlier state is kept;
        // otherwise a new one is built from the enrollment's experiment id, variant id and phase.
        EnrollmentRecord record = allDecisions.get(variantId);
        if (record == null) {
            record = new EnrollmentRecord(enrollment.getExperimentId(), variantId, enrollment.getPhase());
        }
        // Keyed by variant id: a second enrollment with the same id replaces the first entry.
        decisions.put(variantId, record);
        allActive.add(variantId);
        TestVariant variant = enrollment.getVariant();
        // handle returns null when the filter doesn't apply, and null still lets the variant in;
        // only an explicit FALSE keeps it out of the name maps.
        if (variant != null && (buildFilter == null || !Boolean.FALSE.equals(buildFilter.handle(variant)))) {
            // Both maps are keyed by variant name, so with two variants of the same name the later
            // one wins.
            values.put(variant.getName(), variant);
            keys.put(variant.getName(), variantId);
        }
        return getValue();
    }
}

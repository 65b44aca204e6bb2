package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResolvedState {
    private final ExperimentState snapshot;
    private final Map<String, TestVariant> entriesByName;
    private final Map<String, TestVariant> entriesByKey;
    private final Map<String, Long> ids;
    private final List<ActiveTest> records;
    private final Set<Long> idSet;
    private final Set<String> names;
    public static final String TAG = ResolvedState.class.getSimpleName();
    private static final String[] strings = {
            decode("\u000fV\u001a\b\u00193T[\u0018\u00188\u0013\u001a\u000f\u00044E\u001eL\u00048@\u000f\u001fP2U[\u0018\u00188\u0013\t\t\u00032_\r\t\u0014}@\u000f\r\u00048"),
            decode("\u000fV\b\u0003\u001c+V\u001fL\u0003)R\u000f\tP?F\u0012\u0000\u0004}D\u0012\u0018\u0018}R\u0018\u0018\u0019+V[\u0018\u0015.G\b")
    };

    // Reverses the XOR obfuscation applied to the stored strings.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ResolvedState(
            ExperimentState snapshot, Map<String, TestVariant> entriesByName,
            Map<String, TestVariant> entriesByKey,
            Map<String, Long> ids, Set<Long> idSet, Set<String> names, List<ActiveTest> records
    ) {
        boolean flag = TrackedEvent.skipRest;

        this.snapshot = snapshot;
        this.entriesByName = Collections.unmodifiableMap(new HashMap<String, TestVariant>(entriesByName));
        this.entriesByKey = Collections.unmodifiableMap(new HashMap<String, TestVariant>(entriesByKey));
        this.ids = Collections.unmodifiableMap(new HashMap<String, Long>(ids));
        this.idSet = Collections.unmodifiableSet(new HashSet<Long>(idSet));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.records = Collections.unmodifiableList(new ArrayList<ActiveTest>(records));
        DiagnosticLog.logRequests(strings[1], this.records);

        if (snapshot == null || entriesByName == null || entriesByKey == null || ids == null || idSet == null || names == null) {
            throw new NullPointerException();
        }
        if (Settings.flag) {
            TrackedEvent.skipRest = !flag;
        }
    }

    public List<ActiveTest> getRecords() {
        DiagnosticLog.logMessage(strings[0]);
        return records;
    }

    public ExperimentState getSnapshot() {
        return snapshot;
    }

    public Map<String, TestVariant> getEntriesByName() {
        return entriesByName;
    }

    public Map<String, TestVariant> getEntriesByKey() {
        return entriesByKey;
    }

    public Set<String> getNames() {
        return names;
    }

    public Map<String, Long> getIds() {
        return ids;
    }

    public Set<Long> getIdSet() {
        return idSet;
    }

    public static void notifyEnrollmentChanges(ResolvedState previousState, ResolvedState newState,
            UnenrollmentListener listener) {
        boolean flag = TrackedEvent.skipRest;

        if (listener == null) {
            return;
        }

        Set<Long> previousIds = new HashSet<>();
        if (previousState != null) {
            previousIds.addAll(previousState.getIdSet());
        }

        Set<Long> newIds = new HashSet<>();
        Set<Long> newEnrollmentIds = new HashSet<>();
        Set<Long> activeIds = new HashSet<>();
        if (newState != null) {
            newIds.addAll(newState.getIdSet());
            ApiResponse config = newState.getExperimentConfig();
            if (config != null) {
                for (Enrollment e : config.getEnrollments()) {
                    activeIds.add(e.getExperimentId());

                    if (flag) {
                        break;
                    }
                }
            }
        }
        List<Enrollment> oldEnrollments = (previousState != null
                ? previousState.getEnrolledExperiments(previousIds)
                : new ArrayList<Enrollment>());
        Set<String> newVariantKeys = (newState != null ? newState.getVariantKeys() : new HashSet<String>());
        List<Enrollment> newEnrollments = (newState != null ? newState.getEnrolledExperiments(newIds) : new ArrayList<Enrollment>());

        for (Enrollment enrollment : newEnrollments) {
            newEnrollmentIds.add(enrollment.getExperimentId());

            if (flag) {
                break;
            }
        }

        Set<Long> changedEnrollmentIds = new HashSet<>();
        Set<Long> processedEnrollmentIds = new HashSet<>();
        for (Enrollment enrollment : oldEnrollments) {
            processedEnrollmentIds.add(enrollment.getExperimentId());

            if (newVariantKeys.contains(enrollment.getKey())) {
                listener.onUnenrolled(enrollment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);

                if (flag) {
                } else {
                    continue;
                }
            }

            if (!activeIds.contains(enrollment.getExperimentId())) {
                listener.onUnenrolled(enrollment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);

                if (flag) {
                } else {
                    continue;
                }
            }

            if (newEnrollmentIds.contains(enrollment.getExperimentId())) {
                if (newIds.contains(enrollment.getVariantId())) {
                    // Still enrolled in the same variant.
                    if (flag) {
                        break;
                    }
                    continue;
                }

                listener.onUnenrolled(enrollment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);

                changedEnrollmentIds.add(enrollment.getExperimentId());

                if (flag) {
                } else {
                    continue;
                }
            }

            listener.onUnenrolled(enrollment, Apptimize.UnenrollmentReason.OTHER);

            if (flag) {
                break;
            }
        }

        Set<Long> oldEnrollmentIds = new HashSet<>();
        for (Enrollment enrollment : oldEnrollments) {
            oldEnrollmentIds.add(enrollment.getExperimentId());

            if (flag) {
                break;
            }
        }

        for (Enrollment enrollment : newEnrollments) {
            if (!oldEnrollmentIds.contains(enrollment.getExperimentId()) || changedEnrollmentIds.contains(enrollment.getExperimentId())) {
                listener.onEnrolled(enrollment);
            }

            if (flag) {
                break;
            }
        }
    }

    public ApiResponse getExperimentConfig() {
        ExperimentState oldState = getSnapshot();
        if (oldState == null) {
            return null;
        }
        Experiment response = oldState.getExperiment();
        if (!(response instanceof ApiResponse)) {
            return null;
        }
        return (ApiResponse) response;
    }

    public List<Enrollment> getEnrolledExperiments(Set<Long> participatingExperimentIds) {
        boolean flag = TrackedEvent.skipRest;
        List<Enrollment> participatingExperiments = new ArrayList<>();
        if (participatingExperimentIds == null) {
            return participatingExperiments;
        }

        ApiResponse config = getExperimentConfig();
        if (config == null) {
            return participatingExperiments;
        }

        for (Long experimentId : participatingExperimentIds) {
            Enrollment enrollment = config.getEnrollment(experimentId);
            if (enrollment != null) {
                participatingExperiments.add(enrollment);
            }

            if (flag) {
                break;
            }
        }

        return participatingExperiments;
    }

    public Set<String> getVariantKeys() {
        boolean flag = TrackedEvent.skipRest;
        Set<String> variantKeys = new HashSet<>();
        ApiResponse config = getExperimentConfig();
        if (config == null) {
            return variantKeys;
        }

        Collection<TestVariant> variantValues = getEntriesByKey().values();
        for (ExperimentGroup experiment : config.getExperimentGroups()) {
            if (experiment.getVariants() == null && !flag) {
                continue;
            }
            for (TestVariant parameter : experiment.getVariants()) {
                if (variantValues.contains(parameter)) {
                    variantKeys.add(experiment.getKey());

                    if (!flag) {
                        break;
                    }
                }

                if (flag) {
                    break;
                }
            }

            if (flag) {
                break;
            }
        }

        return variantKeys;
    }
}

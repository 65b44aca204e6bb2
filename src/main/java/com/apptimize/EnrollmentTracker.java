package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EnrollmentTracker {
    private final Map<Long, Integer> runCounts = new HashMap<>();
    private final Map<Long, Integer> runPhases = new HashMap<>();
    private final Map<Long, Long> lastRunTimes = new HashMap<>();
    private final Clock clock;

    public EnrollmentTracker(Clock clock) {
        this.clock = clock;
    }

    /** Records a run of the test; returns whether it is the first run of the test in this phase. */
    public synchronized boolean recordRun(long testId, int phase) {
        Integer count = runCounts.get(testId);
        runCounts.put(testId, count == null ? 1 : count + 1);
        lastRunTimes.put(testId, clock != null ? clock.now() : System.currentTimeMillis());
        Integer previousPhase = runPhases.put(testId, phase);
        return previousPhase == null || previousPhase != phase;
    }

    public boolean recordRun(Long testId, int phase) {
        return recordRun(testId.longValue(), phase);
    }

    public synchronized int getRunCount(Long testId) {
        Integer count = runCounts.get(testId);
        return count == null ? 0 : count;
    }

    public synchronized Map<Long, Long> getLastRunTimes() {
        return new HashMap<>(lastRunTimes);
    }

    /** Forgets the runs of tests the user is no longer enrolled in (runs are kept by test id). */
    public synchronized void updateState(ResolvedState state) {
        if (state == null) {
            return;
        }
        Set<Long> enrolled = new HashSet<>();
        for (Enrollment enrollment : state.getEnrolledExperiments(state.getIdSet())) {
            enrolled.add(enrollment.getTestId());
        }
        runCounts.keySet().retainAll(enrolled);
        runPhases.keySet().retainAll(enrolled);
        lastRunTimes.keySet().retainAll(enrolled);
    }
}

/*
 * Pipeline step that reads both ends of its timing from Clock.now, with enter and exit
 * synchronized on this step.
 */
package com.apptimize;

// Notes when an evaluation starts and logs how long it took
class ClockAttributeLayer implements PipelineStep {
    private static final String TAG = ClockAttributeLayer.class.getSimpleName();
    private final Clock clock;
    /**
     * One slot shared by all experiments: a second enter before exit overwrites it, so exit
     * measures from the later start.
     */
    private long startedAt;

    ClockAttributeLayer(Clock clock) {
        this.clock = clock;
    }

    @Override
    public synchronized void enter(Experiment experiment) {
        startedAt = clock.now();
    }

    @Override
    public synchronized void exit(Experiment experiment) {
        Logger.verbose(TAG, "evaluation took ms: " + (clock.now() - startedAt));
    }
}

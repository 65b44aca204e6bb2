/*
 * Enters every pipeline step in order, runs the block, then exits the steps in reverse order
 * inside finally, so the exits run even when the block throws. If an enter throws, the block and
 * all exits are skipped.
 */
package com.apptimize;

// As PipelineTask, but the steps are left even when the block fails
class GuardedPipelineTask extends ApptimizeTask {
    final FrozenList<PipelineStep> pipeline;
    final ApptimizeTask block;
    final Experiment experiment;

    GuardedPipelineTask(FrozenList<PipelineStep> pipeline, ApptimizeTask block, Experiment experiment) {
        this.pipeline = pipeline;
        this.block = block;
        this.experiment = experiment;
    }

    @Override
    public void run() {
        for (PipelineStep step : pipeline) {
            step.enter(experiment);
        }
        try {
            block.run();
        } finally {
            for (int i = pipeline.size() - 1; i >= 0; i--) {
                pipeline.get(i).exit(experiment);
            }
        }
    }
}

package com.apptimize;

// Runs a block inside the pipeline steps (entered in order, left in reverse order)
class PipelineTask extends ApptimizeTask {
    final FrozenList<PipelineStep> pipeline;
    final ApptimizeTask block;
    final Experiment experiment;

    PipelineTask(FrozenList<PipelineStep> pipeline, ApptimizeTask block, Experiment experiment) {
        this.pipeline = pipeline;
        this.block = block;
        this.experiment = experiment;
    }

    @Override
    public void run() {
        for (PipelineStep step : pipeline) {
            step.enter(experiment);
        }
        block.run();
        for (int i = pipeline.size() - 1; i >= 0; i--) {
            pipeline.get(i).exit(experiment);
        }
    }
}

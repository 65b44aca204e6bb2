package com.apptimize;

// One layer run around each evaluation of the metadata (see ConfigSyncer's PipelineTask/GuardedPipelineTask)
interface PipelineStep {
    void enter(Experiment experiment);

    void exit(Experiment experiment);
}

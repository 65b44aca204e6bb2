package com.apptimize;

// One layer run around each evaluation of the metadata (see ConfigSyncer's pt/p3)
interface PipelineStep {
    void enter(Experiment experiment);

    void exit(Experiment experiment);
}

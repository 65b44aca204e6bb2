package com.apptimize;

// Keeps the metadata version last evaluated in this session
class SessionAttributeCache implements PipelineStep {
    private int lastVersion = -1;

    @Override
    public void enter(Experiment experiment) {
    }

    @Override
    public synchronized void exit(Experiment experiment) {
        if (experiment != null) {
            lastVersion = experiment.getVersion();
        }
    }

    synchronized int getLastVersion() {
        return lastVersion;
    }
}

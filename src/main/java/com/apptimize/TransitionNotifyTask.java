package com.apptimize;

class TransitionNotifyTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final ExperimentState2 oldState;
    final ExperimentState2 newState;
    final ChangeSource source;

    TransitionNotifyTask(ConfigSyncer syncer, ExperimentState2 oldState, ExperimentState2 newState, ChangeSource source) {
        this.syncer = syncer;
        this.oldState = oldState;
        this.newState = newState;
        this.source = source;
    }

    @Override
    public void run() {
        for (SnapshotListener listener : syncer.listeners) {
            listener.onTransition(oldState, newState, source);
            if (FlowFlags.breakEarly) {
                break;
            }
        }
    }
}

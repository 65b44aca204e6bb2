package com.apptimize;

interface SnapshotListener {
    void onStateChanged(boolean fromCache, ParticipantState state);

    void onReset();

    void onTransition(ExperimentState2 oldState, ExperimentState2 newState, ChangeSource source);
}

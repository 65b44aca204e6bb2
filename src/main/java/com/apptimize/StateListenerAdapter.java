package com.apptimize;

class StateListenerAdapter implements StateListener {

    final ExperimentManager experimentManager;

    StateListenerAdapter(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onStateChanged(boolean fromCache, UserStateSnapshot userStateSnapshot) {
        experimentManager.applyRefreshedState(fromCache, userStateSnapshot);
    }

    @Override
    public void onReset() {
        experimentManager.postExperimentsUpdate();
        experimentManager.notifyExperimentsProcessed();
    }

    @Override
    public void onTransition(UserState oldState, UserState newState, TransitionReason reason) {

        /* Skip reconciliation while the new state has not hydrated,
         * or when the transition has the ignored reason */

        if ((newState != null && !newState.getSnapshot().isHydrated()) || reason == TransitionReason.IGNORED) {
            return;
        }

        experimentManager.reconcileStates(oldState, newState);
    }
}

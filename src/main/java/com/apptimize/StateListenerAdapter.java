/*
 * Routes snapshot listener callbacks to an ExperimentManager: a state change triggers an
 * experiment reload, a reset posts an update and then marks experiments processed, and a
 * transition leads to reconciling the old and new states.
 */
package com.apptimize;

class StateListenerAdapter implements SnapshotListener {

    final ExperimentManager experimentManager;

    StateListenerAdapter(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onStateChanged(boolean fromCache, ParticipantState userStateSnapshot) {
        experimentManager.reloadExperiments(fromCache, userStateSnapshot);
    }

    @Override
    public void onReset() {
        experimentManager.postExperimentsUpdate();
        experimentManager.notifyExperimentsProcessed();
    }

    @Override
    public void onTransition(ResolvedState oldState, ResolvedState newState, ChangeSource reason) {

        /* Skip reconciliation while the new state has not hydrated,
         * or when the transition has the ignored reason */

        if ((newState != null && !newState.getSnapshot().isHydrated()) || reason == ChangeSource.IGNORED) {
            // A null newState still passes this check and is handed to reconcileStates.
            return;
        }

        experimentManager.reconcileStates(oldState, newState);
    }
}

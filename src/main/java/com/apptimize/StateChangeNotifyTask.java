/*
 * Calls the syncer's listeners in order with the state and with whether the syncer is using its
 * overlay.
 */
package com.apptimize;

// Tells the listeners the participation decided by the last evaluation
class StateChangeNotifyTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final ParticipantState state;

    StateChangeNotifyTask(ConfigSyncer syncer, ParticipantState state) {
        this.syncer = syncer;
        this.state = state;
    }

    @Override
    public void run() {
        boolean fromCache = syncer.isUsingOverlay();
        for (SnapshotListener listener : syncer.listeners) {
            listener.onStateChanged(fromCache, state);
            // When FlowFlags.breakEarly is set, only the first listener is told.
            if (FlowFlags.breakEarly) {
                break;
            }
        }
    }
}

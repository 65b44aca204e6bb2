/*
 * Tells each of the syncer's snapshot listeners, in the list's iteration order, about one move
 * from oldState to newState, along with its source.
 */
package com.apptimize;

class TransitionNotifyTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final ResolvedState oldState;
    final ResolvedState newState;
    final ChangeSource source;

    TransitionNotifyTask(ConfigSyncer syncer, ResolvedState oldState, ResolvedState newState, ChangeSource source) {
        this.syncer = syncer;
        this.oldState = oldState;
        this.newState = newState;
        this.source = source;
    }

    @Override
    public void run() {
        for (SnapshotListener listener : syncer.listeners) {
            listener.onTransition(oldState, newState, source);
            // Checked after each listener, so when breakEarly is set the first listener still runs
            // and the rest are skipped.
            if (FlowFlags.breakEarly) {
                break;
            }
        }
    }
}

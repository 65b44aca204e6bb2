/*
 * Calls onReset on the syncer's snapshot listeners in order. When FlowFlags.breakEarly is set,
 * only the first listener is notified.
 */
package com.apptimize;

class ResetNotifyTask extends ApptimizeTask {
    final ConfigSyncer syncer;

    ResetNotifyTask(ConfigSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public void run() {
        for (SnapshotListener listener : syncer.listeners) {
            listener.onReset();
            if (FlowFlags.breakEarly) {
                break;
            }
        }
    }
}

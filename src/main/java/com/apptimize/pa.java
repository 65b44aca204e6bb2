package com.apptimize;

class pa extends ApptimizeTask {
    final ConfigSyncer syncer;

    pa(ConfigSyncer syncer) {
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

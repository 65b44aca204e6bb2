package com.apptimize;

class ps extends ApptimizeTask {
    final ConfigSyncer syncer;
    final ApptimizeTask callback;

    ps(ConfigSyncer syncer, ApptimizeTask callback) {
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.run();
        }
    }
}

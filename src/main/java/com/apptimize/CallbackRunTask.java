/*
 * Task that runs the wrapped callback on the calling thread and does nothing when it is null; the
 * syncer is only stored.
 */
package com.apptimize;

class CallbackRunTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final ApptimizeTask callback;

    CallbackRunTask(ConfigSyncer syncer, ApptimizeTask callback) {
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

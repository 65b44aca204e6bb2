/*
 * Fires the stored host's callback each time the task runs.
 */
package com.apptimize;

class CallbackTask extends BaseTask {
    final CallbackHost host;

    CallbackTask(CallbackHost host) {
        this.host = host;
    }

    @Override public void run() {
        host.fire();
    }
}

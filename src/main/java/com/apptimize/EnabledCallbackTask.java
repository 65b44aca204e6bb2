/*
 * Fires the refresher's callback only when the config flags report enabled and a callback is set;
 * otherwise the task does nothing.
 */
package com.apptimize;

class EnabledCallbackTask extends BaseTask {
    final ExperimentsRefresher refresher;
    final Config config;

    EnabledCallbackTask(ExperimentsRefresher refresher, Config config) {
        this.refresher = refresher;
        this.config = config;
    }

    @Override public void run() {
        if (!config.getFlags().isEnabled()) { return; }
        if (refresher.callback != null) {
            refresher.callback.fire();
        }
    }
}

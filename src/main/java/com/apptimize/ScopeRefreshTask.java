/*
 * When run, writes its reason to the debug log under the ExperimentManager tag.
 */
package com.apptimize;

class ScopeRefreshTask extends ApptimizeTask {
    final ExperimentManager manager;
    final String reason;

    ScopeRefreshTask(ExperimentManager manager, String reason) {
        this.manager = manager;
        this.reason = reason;
    }

    @Override
    public void run() {
        Logger.debug(ExperimentManager.TAG, reason);
    }
}

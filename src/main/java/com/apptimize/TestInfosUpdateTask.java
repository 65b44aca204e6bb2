/*
 * Logs the keys of the manager's test infos at verbose level, and does nothing once the manager is
 * disposed.
 */
package com.apptimize;

class TestInfosUpdateTask extends ApptimizeTask {
    final ExperimentManager manager;

    TestInfosUpdateTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.disposed) {
            return;
        }
        Logger.verbose(ExperimentManager.TAG, "test infos: " + manager.getTestInfos().keySet());
    }
}

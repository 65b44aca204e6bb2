/*
 * Turns global sync back on when run, as the completion step that ResponseHandlerTask passes along
 * with a tracked response.
 */
package com.apptimize;

class EnableSyncTask extends BaseTask {
    final ResponseHandlerTask task;

    EnableSyncTask(ResponseHandlerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SyncManager.setSyncEnabled(true);
    }
}

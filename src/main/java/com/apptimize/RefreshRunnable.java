/*
 * Runs one sync on the SyncManager, reached through the RefreshTimer that owns the timer task.
 */
package com.apptimize;

class RefreshRunnable implements Runnable {
    final RefreshTimerTask task;

    RefreshRunnable(RefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.manager.sync();
    }
}

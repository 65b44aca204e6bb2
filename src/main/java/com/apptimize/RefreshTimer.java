/*
 * Starts and stops a daemon Timer that runs RefreshTimerTask at a fixed period, first after one
 * full period. A start while the timer is running does nothing, and stop drops the timer so that a
 * later start creates a fresh one.
 */
package com.apptimize;

import java.util.Timer;

class RefreshTimer {
    static String TAG = RefreshTimer.class.getSimpleName();

    final SyncManager manager;
    private final long periodMillis;
    private Timer timer;

    RefreshTimer(SyncManager manager, long periodMillis) {
        this.manager = manager;
        this.periodMillis = periodMillis;
    }

    synchronized void start() {
        if (timer == null) {
            timer = new Timer(TAG, true);
            timer.schedule(new RefreshTimerTask(this), periodMillis, periodMillis);
        }
    }

    synchronized void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, which is why the field is cleared.
            timer.cancel();
            timer = null;
        }
    }
}

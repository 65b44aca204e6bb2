/*
 * On each timer tick, passes a RefreshRunnable bound to this task to Dispatcher.run under
 * RefreshTimer's tag.
 */
package com.apptimize;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final RefreshTimer owner;

    RefreshTimerTask(RefreshTimer timer) {
        this.owner = timer;
    }

    @Override
    public void run() {
        Dispatcher.run(RefreshTimer.TAG, new RefreshRunnable(this));
    }
}

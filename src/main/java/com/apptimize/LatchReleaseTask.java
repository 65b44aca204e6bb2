/*
 * Counts the latch down once while holding the controller's lock, so the release cannot fall in
 * the middle of other code synchronized on that same lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseTask {
    final RefreshController controller;
    final CountDownLatch latch;

    LatchReleaseTask(RefreshController controller, CountDownLatch latch) {
        this.controller = controller;
        this.latch = latch;
    }

    @Override
    public void run() {
        synchronized (RefreshController.getLock(controller)) {
            latch.countDown();
        }
    }
}

/*
 * Runs the controller's readiness check, then waits at most one second for the latch and returns
 * either way.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends BaseTask {
    final RefreshController controller;
    final CountDownLatch latch;

    LatchWaitTask(RefreshController controller, CountDownLatch latch) {
        this.controller = controller;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            RefreshController.checkReady(controller);
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}

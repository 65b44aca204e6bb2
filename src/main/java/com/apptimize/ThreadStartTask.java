/*
 * Starts the daemon SDK thread for the existing TaskRunner.instance, running a ThreadReadyTask
 * with a one-count latch, then blocks on that latch. An interrupt ends the wait early but restores
 * the flag.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

final class ThreadStartTask extends BaseTask {
    final StartupTask startup;

    ThreadStartTask(StartupTask startup) {
        this.startup = startup;
    }

    // Starts the SDK thread of TaskRunner.instance and waits until it is ready
    @Override public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        // TaskRunner.instance must already be set; TaskRunner.start assigns it before running this
        // task.
        Thread thread = new Thread(new ThreadReadyTask(TaskRunner.instance, latch), TaskRunner.THREAD_NAME);
        thread.setDaemon(true);
        thread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

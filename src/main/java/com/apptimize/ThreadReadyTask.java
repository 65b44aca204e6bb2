/*
 * On the runner's thread, records that thread's id, marks the runner ready and releases the latch
 * before draining the queue, so waiters resume without waiting for the queued work to finish.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadReadyTask extends BaseTask {
    final TaskRunner runner;

    final CountDownLatch threadConditionLatch;

    ThreadReadyTask(TaskRunner runner, CountDownLatch threadConditionLatch) {
        this.runner = runner;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override public void run() {
        runner.threadId = Thread.currentThread().getId();
        runner.ready = true;
        this.threadConditionLatch.countDown();
        runner.processQueue();
    }
}

package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedTask {
    private final Runnable task;
    private ScheduledFuture<?> pending;

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    // Runs the task once after the delay; calls made while a run is pending join it.
    public synchronized void schedule(long delayMillis) {
        if (pending != null && !pending.isDone()) {
            return;
        }
        pending = Schedulers.executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}

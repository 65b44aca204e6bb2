package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DelayedTask {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DelayedTask");
            thread.setDaemon(true);
            return thread;
        }
    });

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
        pending = timer.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}

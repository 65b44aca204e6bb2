/*
 * Thin wrapper over an ExecutorService: execute hands off a task with no handle, while submit
 * returns a Future the caller can wait on or cancel.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class BackgroundExecutor {
    private final ExecutorService executor;

    BackgroundExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}

/*
 * Shared executors, all making daemon threads: a cached pool for background work, one timer thread
 * for scheduled jobs, and two separate single-thread executors, each running its tasks one at a
 * time in submission order.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

final class Schedulers {
    static final String CALLBACK = "callback";

    static final ExecutorService background = Executors.newCachedThreadPool(daemon("sdk-background"));
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(daemon("sdk-timer"));
    static final ExecutorService singleThreaded = Executors.newSingleThreadExecutor(daemon("sdk-serial"));
    static final ExecutorService workExecutor = Executors.newSingleThreadExecutor(daemon("sdk-work"));

    /**
     * Every thread a factory makes gets the same name, so the cached pool's threads all share one.
     */
    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}

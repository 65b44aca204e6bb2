/*
 * Builds a new fixed-size thread pool on each call to getValue.
 */
package com.apptimize;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolFactory extends ValueProvider<ThreadPoolExecutor> {

    ThreadPoolFactory() {
    }

    @Override
    public ThreadPoolExecutor getValue() {
        int cpuThreads = Runtime.getRuntime().availableProcessors();
        // With 4 processors, the core and maximum sizes are both 5, and the unbounded queue makes
        // extra tasks wait instead of adding threads.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(cpuThreads + 1, cpuThreads + 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // Lets idle core threads end after 60 seconds. This is skipped on Froyo and older.
            poolExecutor.allowCoreThreadTimeOut(true);
        }
        return poolExecutor;
    }

}

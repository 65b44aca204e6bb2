package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

final class ExecutorCompat {
    static void allowCoreThreadTimeOut(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }
}

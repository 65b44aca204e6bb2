/*
 * Keeps a single static TaskRunner whose FIFO queue is drained by one SDK thread. start creates
 * the instance once under the class lock and runs the given task. get falls back to a StartupTask
 * when no instance exists yet. Callers queue work with execute, or use runAndWait to block until
 * the work completes. processQueue is the loop that runs each task.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

// The SDK's own worker thread and its task queue
final class TaskRunner {
    static final String THREAD_NAME = "sdk-worker";
    private static final String TAG = "TaskRunner";
    static volatile TaskRunner instance;

    /**
     * Stays -1 until it is set, so before that no thread's id matches it.
     */
    volatile long threadId = -1;
    volatile boolean ready;
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    static synchronized void start(ThreadStartTask task) {
        if (instance == null) {
            instance = new TaskRunner();
            task.run();
        }
    }

    private static TaskRunner get() {
        if (instance == null) {
            new StartupTask().run();
        }
        return instance;
    }

    static boolean isOnSdkThread() {
        TaskRunner runner = instance;
        return runner != null && runner.threadId == Thread.currentThread().getId();
    }

    // Runs on the SDK thread until it is interrupted
    void processQueue() {
        while (true) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // runGuarded catches every Throwable, so a failing task is logged and the loop goes on
            // to the next one.
            runGuarded(task);
        }
    }

    private static void runGuarded(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error(TAG, "task failed: " + task, t);
        }
    }

    static void execute(Runnable task) {
        get().queue.add(task);
    }

    // Runs the task on the SDK thread and returns when it is done; inline when already there
    static void runAndWait(final Runnable task) {
        TaskRunner runner = get();
        // Running inline matters here: queueing from the SDK thread and then waiting would block
        // the only thread that could run the task.
        if (runner.threadId == Thread.currentThread().getId()) {
            runGuarded(task);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        runner.queue.add(new Runnable() {
            @Override public void run() {
                try {
                    runGuarded(task);
                } finally {
                    done.countDown();
                }
            }
        });
        // The wait ignores interrupts, so the caller never returns before the task has run; the
        // interrupt flag is restored afterwards.
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}

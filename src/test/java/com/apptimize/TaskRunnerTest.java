/*
 * Checks TaskRunner's SDK thread. runAndWait blocks the caller until its task has run on that
 * thread, and a task queued earlier with execute has already run by then. A runAndWait made on the
 * SDK thread runs inline, and a task that throws is logged while the thread goes on. Logger's
 * level threshold is checked as well.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void blockingCallReturnsTheSdkThreadsResult() throws Exception {
        // The test runs on the main looper's thread, so the blocking calls below come from the
        // main thread.
        assertTrue(Looper.getMainLooper().isCurrentThread());
        // a public getter before setup: its provider blocks on the SDK thread and gives the default
        assertEquals(7, Apptimize.getIntegerValue("missing", 7));

        AtomicReference<String> thread = new AtomicReference<>();
        AtomicBoolean queuedFirst = new AtomicBoolean();
        TaskRunner.execute(() -> queuedFirst.set(true));
        TaskRunner.runAndWait(() -> thread.set(Thread.currentThread().getName()));
        assertEquals(TaskRunner.THREAD_NAME, thread.get());
        assertTrue(queuedFirst.get());

        // a blocking call made on the SDK thread runs inline instead of waiting on itself
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean inline = new AtomicBoolean();
        TaskRunner.execute(() -> {
            // Were this call queued, the SDK thread would wait on itself; the five-second await
            // turns that into a failure instead of a hang.
            TaskRunner.runAndWait(() -> inline.set(TaskRunner.isOnSdkThread()));
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(inline.get());
    }

    @Test
    public void failingTaskIsLoggedAndTheSdkThreadGoesOn() {
        ShadowLog.clear();
        AtomicBoolean after = new AtomicBoolean();
        // The exception is logged on the SDK thread, and runAndWait still returns here.
        TaskRunner.runAndWait(() -> {
            throw new IllegalStateException("boom");
        });
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                l -> l.type == Log.ERROR && l.msg.contains("boom")));

        // A later task still runs, so the failure did not end the SDK thread.
        TaskRunner.runAndWait(() -> after.set(true));
        assertTrue(after.get());

        // the level threshold filters what reaches the log
        ShadowLog.clear();
        Logger.setLevel(ApptimizeOptions.LogLevel.WARN);
        Logger.info("T", "hidden");
        Logger.warn("T", "shown");
        // The level is set through a static call, so it is restored to INFO for the tests that run
        // afterwards.
        Logger.setLevel(ApptimizeOptions.LogLevel.INFO);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("hidden")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("shown")));
    }
}

package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Runs UI tasks while tracking the thread they execute on, and dispatches
 * callbacks to the current activity on its UI thread.
 */
public class ActivityDispatcher {
    static final String TAG;
    private static final String[] strings;
    private final BackgroundExecutor taskQueue = new BackgroundExecutor(
            Schedulers.background);
    Thread runningThread = null;
    private final ActivityTracker activityTracker = new ActivityTracker(this);

    private boolean executing = false;

    private Activity currentActivity = null;

    static {
        String[] encoded = {"Vb5A<j\u007fpL=8lvV nda[e8ntN%zlvI:8lgGiixpW,|", "Vba\u0002,`hvW=qcr\u0002 v~|F,8y}Gi|dfR(ln}G;", "Vba\u0002,`hvW=qcr\u0002 v~|F,8y}Gi|dfR(ln}G;", "[lyN,|-zLilep\u0002>jb{EilegG(|", "[lyN,|-zLilep\u0002>jb{EilegG(|", "Vba\u0002=ph5A<j\u007fpL=8lvV nda[e8daQi{lyN+yn~Qiy\u007fp\u0002'wy5F;yd{G-", "[lyN,|-sM;8y}Gio\u007fzL.8lvV nda[", "[lyN,|-sM;8y}Gio\u007fzL.8lvV nda["};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        TAG = ActivityDispatcher.class.getSimpleName();
    }

    // Strings are stored masked with a repeating five-character XOR key
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public void onActivityResumed(Activity activity) {
        activityTracker.onResumed(activity);
        refreshActivity();
    }

    public void onActivityPaused(Activity a) {
        activityTracker.onPaused(a);
    }

    public void runOnView(View view, ApptimizeTask task) {
        if (AppUtils.isOnMainThread()) {
            // Just run it
            runTracked(task);
            if (!DispatchFlags.flowFlag)
                return;
        }
        // Run as a post on the given view
        view.post(wrapTask(task));
    }

    private ApptimizeTask wrapTask(ApptimizeTask task) {
        // Safe code that will execute the task in the dispatch framework
        return new WrappedTask(this, task);
    }

    /**
     * Run a task on the current thread, marking this thread as the tracked,
     * executing one until the task has finished.
     */
    synchronized public void runTracked(ApptimizeTask task) {
        Thread lastThread = runningThread;
        runningThread = Thread.currentThread();
        boolean lastExecuting = executing;
        executing = true;
        try {
            // We are now on the tracked thread
            Dispatcher.run(TAG, task);
        } finally {
            runningThread = lastThread;
            executing = lastExecuting;
        }
    }

    public void post(ApptimizeTask task) {
        enqueue(new PostTask(this, task));
    }

    public void runSafely(ApptimizeTask task) {
        runTracked(new SafeTask(this, task));
    }

    /**
     * Run a callback with the topmost activity
     */
    public void withActivity(ActivityCallback callback) {
        // If we're already executing on the tracked thread, run it right away
        // with the current activity
        if (executing && runningThread == Thread.currentThread()) {
            try {
                if (PerformanceTracer.instance != null) {
                    PerformanceTracer.instance.traceRecord(callback);
                }
                callback.onActivity(activityTracker.getCurrentActivity());
            } finally {
                if (PerformanceTracer.instance != null) {
                    PerformanceTracer.instance.endSection();
                }
            }
            if (!DispatchFlags.flowFlag)
                return;
        }
        // Otherwise, queue it for the activity
        activityTracker.addCallback(callback);
        refreshActivity();
    }

    /**
     * Post the execution of the pending callbacks to the current activity's
     * UI thread. Does nothing if there is no current activity
     */
    private void refreshActivity() {
        final Activity activity = activityTracker.getCurrentActivity();
        if (activity == null) {
            Logger.debug(TAG, strings[0]);
            return;
        }
        activity.runOnUiThread(new ActivityDrainTask(this, activity));
    }

    /**
     * Execute the pending callbacks for this activity, including callbacks
     * added while executing them
     */
    synchronized void drainActivityTasks(Activity activity) {
        boolean y = DispatchFlags.flowFlag;
        // Make sure the task queue is for this activity
        if (activityTracker.getCurrentActivity() != activity) {
            Logger.warn(TAG, strings[5]);
            return;
        }
        // Mark this thread as the tracked one while draining
        Thread lastThread = runningThread;
        runningThread = Thread.currentThread();
        boolean lastExecuting = executing;
        executing = true;
        Activity lastActivity = currentActivity;
        currentActivity = activity;
        try {
            ActivityCallback callback = activityTracker.nextCallback(activity);
            while (callback != null) {
                // Execute as a regular task
                Dispatcher.run(TAG, new DrainTask(this, callback, activity));
                callback = activityTracker.nextCallback(activity);
                if (y)
                    break;
            }
        } finally {
            runningThread = lastThread;
            executing = lastExecuting;
            currentActivity = lastActivity;
        }
    }

    public void enqueue(ApptimizeTask task) {
        taskQueue.submit(task);
    }

    public void checkThread() {
        // Thread checks are optional
        if (!ThreadChecks.enabled)
            return;

        // Check the thread
        if (runningThread != Thread.currentThread()) {
            Logger.error(TAG, strings[3]);
            throw new IllegalStateException(strings[4]);
        }
    }

    public void checkActivity(Activity activity) {
        // Check the current activity
        if (activityTracker.getCurrentActivity() != activity) {
            Logger.error(TAG, strings[6]);
            throw new IllegalStateException(strings[7]);
        }
    }

    public void checkRunning() {
        checkThread();
        if (!executing) {
            Logger.error(TAG, strings[2]);
            throw new IllegalStateException(strings[1]);
        }
    }

}

/*
 * Runs one callback for the activity, wrapped in a trace section when a PerformanceTracer instance
 * exists; the dispatcher field is kept but not used here.
 */
package com.apptimize;

import android.app.Activity;

// Runs one queued activity callback while the dispatcher drains
class DrainTask extends BaseTask {
    private final ActivityDispatcher dispatcher;
    private final ActivityCallback callback;
    private final Activity activity;

    DrainTask(ActivityDispatcher dispatcher, ActivityCallback callback, Activity activity) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (PerformanceTracer.instance != null) {
            PerformanceTracer.instance.traceRecord(callback);
        }
        // The finally ends the section even when the callback throws, so each traceRecord stays
        // paired with an endSection.
        try {
            callback.onActivity(activity);
        } finally {
            if (PerformanceTracer.instance != null) {
                PerformanceTracer.instance.endSection();
            }
        }
    }
}

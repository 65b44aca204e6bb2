package com.apptimize;

import android.app.Activity;

// Drains the callbacks of an activity on its UI thread
class ActivityDrainTask implements Runnable {
    private final ActivityDispatcher dispatcher;
    private final Activity activity;

    ActivityDrainTask(ActivityDispatcher dispatcher, Activity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        dispatcher.drainActivityTasks(activity);
    }
}

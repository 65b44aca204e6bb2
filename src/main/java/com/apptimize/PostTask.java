/*
 * Runs the wrapped task only after the ActivityDispatcher calls back. run hands this object to the
 * dispatcher, whose onActivity callback then runs the task, and describe passes on the task's own
 * description.
 */
package com.apptimize;

import android.app.Activity;

// Leaves the background queue and runs the task with the current activity
class PostTask extends BaseTask implements ActivityCallback {
    private final ActivityDispatcher dispatcher;
    private final ApptimizeTask task;

    PostTask(ActivityDispatcher dispatcher, ApptimizeTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        dispatcher.withActivity(this);
    }

    @Override
    public void onActivity(Activity activity) {
        // The activity passed in is not used here.
        task.run();
    }

    @Override
    public String describe() {
        return task.describe();
    }
}

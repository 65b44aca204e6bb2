/*
 * Replays an activity's start into the callbacks wrapper: it reports creation with no saved state,
 * then resumption, in that order.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask {
    final ApptimizeManager manager;

    final ActivityCallbacks wrapper;

    final Activity activity;

    ActivityResumeTask(ApptimizeManager manager, ActivityCallbacks wrapper, Activity activity) {
        this.manager = manager;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override public void run() {
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }
}

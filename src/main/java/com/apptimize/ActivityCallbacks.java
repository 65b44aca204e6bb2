/*
 * Reacts to resume and pause events and ignores the other lifecycle events: a resume goes to the
 * manager's onActivity, and a pause goes to the manager's engine when one exists.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// The app's activity lifecycle, handed on to the manager's engine
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private final ApptimizeManager manager;

    ActivityCallbacks(ApptimizeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        manager.onActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // While the engine is null the pause is dropped rather than throwing; resumes, by
        // contrast, always reach the manager.
        if (null != manager.engine) {
            manager.engine.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

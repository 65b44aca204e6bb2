/*
 * Registers itself for activity callbacks when it is built and counts the resumed activities. Each
 * resume and pause is forwarded to every listener added. isInBackground is true while the count is
 * zero, which includes the time before any activity has resumed.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells its listeners when the app's activities resume and pause
final class LifecycleRegistry implements Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so addListener can run while a callback loop iterates, without extra locking.
     */
    private final List<PauseResumeListener> listeners = new CopyOnWriteArrayList<PauseResumeListener>();
    private int resumed;

    LifecycleRegistry(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    void addListener(PauseResumeListener listener) {
        listeners.add(listener);
    }

    synchronized boolean isInBackground() {
        return resumed == 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            // Only the counter is guarded. Listeners are called after the lock is released.
            resumed++;
        }
        for (PauseResumeListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (this) {
            // Clamped at zero, so a pause with no counted resume cannot drive the count negative.
            // One example is an activity that resumed before this registry was registered.
            resumed = Math.max(0, resumed - 1);
        }
        for (PauseResumeListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}

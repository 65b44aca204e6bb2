/*
 * Turns activity lifecycle callbacks into ManagerCallback events. A resume is forwarded at once. A
 * pause is held and forwarded just before the next resume. When no started activity remains, every
 * callback gets onAppBackground. A null application registers nothing, so no events ever arrive.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry implements Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so register can run while events are being delivered.
     */
    private final List<ManagerCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Counts started activities not yet stopped.
     */
    private int started;
    // A pause is told when the next activity resumes; the last one before the app is stopped is told as onAppBackground
    private Activity paused;

    public ListenerRegistry(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    void register(ManagerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The held pause is cleared and then sent before the resume. For example, A paused then B
        // resumed gives paused(A) and then resumed(B) to each callback.
        Activity previous = paused;
        paused = null;
        if (previous != null) {
            for (ManagerCallback callback : callbacks) {
                callback.onActivityPaused(previous);
            }
        }
        for (ManagerCallback callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the latest pause is held. A second pause before any resume replaces the first,
        // which is then never forwarded.
        paused = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard keeps a stop with no counted start from going negative. One
        // example is an activity started before registration.
        if (started > 0 && --started == 0) {
            paused = null;
            for (ManagerCallback callback : callbacks) {
                callback.onAppBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Records the resumed activity and queues callbacks in arrival order, handing them out one at a
 * time only to that same activity; every access is synchronized on the tracker.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;

// Knows the resumed activity and the callbacks waiting for it
class ActivityTracker {
    private Activity currentActivity;
    private final LinkedList<ActivityCallback> callbacks = new LinkedList<>();

    ActivityTracker(ActivityDispatcher dispatcher) {
    }

    synchronized void onResumed(Activity activity) {
        currentActivity = activity;
    }

    synchronized void onPaused(Activity activity) {
        // Clears only when the paused activity is still the current one, so a late pause of an
        // older activity after a newer resume leaves the newer one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    synchronized void addCallback(ActivityCallback callback) {
        callbacks.add(callback);
    }

    synchronized ActivityCallback nextCallback(Activity activity) {
        // A callback goes only to the current activity; after it pauses, callbacks stay queued
        // until a later resume and request.
        if (activity != currentActivity || callbacks.isEmpty()) {
            return null;
        }
        return callbacks.removeFirst();
    }
}

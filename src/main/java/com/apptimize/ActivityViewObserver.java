/*
 * Callbacks that follow a target object through resume, pause and destroy, and link views or
 * activities to it.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ActivityViewObserver {
    void onResume(Object target);

    void onPause(Object target);

    void onDestroy(Object target);

    void trackView(Object target, View view);

    void trackActivity(Object target, Activity activity);
}

/*
 * Declares callbacks that receive an event listener, an Activity or a view observer.
 */
package com.apptimize;

import android.app.Activity;

public interface LifecycleListener {

    void onEvent(ApptimizeListener listener);

    void onActivity(Activity activity);

    void onState(ActivityViewObserver observer);
}

/*
 * Events that ListenerRegistry delivers: the app going to background, an activity resumed and an
 * activity paused.
 */
package com.apptimize;

import android.app.Activity;

interface ManagerCallback {
    void onAppBackground();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}

/*
 * Callbacks that LifecycleRegistry sends on each activity pause and resume.
 */
package com.apptimize;

import android.app.Activity;

interface PauseResumeListener {
    void onPause();

    void onResume(Activity activity);
}

package com.apptimize;

import android.app.Activity;

interface LifecycleListener2 {
    void onPause();

    void onResume(Activity activity);
}

package com.apptimize;

import android.app.Activity;

// A unit of UI work that needs the current activity
public interface ActivityCallback {
    void onActivity(Activity activity);

    String describe();
}

package com.apptimize;

import android.app.Application;

class LifecycleBridge {
    static void register(Application app, ActivityCallbacks callbacks) {
        app.registerActivityLifecycleCallbacks(callbacks);
    }
}

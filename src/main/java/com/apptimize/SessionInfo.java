package com.apptimize;

import android.os.Looper;

// The one looper thread on which the SDK receives the service's messages
final class SessionInfo {
    private static SessionInfo instance;
    private final LooperThread thread;

    private SessionInfo() {
        thread = new LooperThread();
        thread.setName("Apptimize-messages");
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}

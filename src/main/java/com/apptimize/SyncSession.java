package com.apptimize;

// The live session with the dashboard: started when the dashboard says it is ready.
final class SyncSession {
    static long startedAt;

    static synchronized void start() {
        startedAt = System.currentTimeMillis();
    }
}

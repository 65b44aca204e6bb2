package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Time source of the evaluations; keeps the variants decided by the last one
class Clock {
    private static final String TAG = Clock.class.getSimpleName();
    private List<Enrollment> lastDecided = new ArrayList<>();

    long now() {
        return System.currentTimeMillis();
    }

    synchronized void record(List<Enrollment> events) {
        lastDecided = new ArrayList<>(events);
        Logger.verbose(TAG, "decided variants: " + lastDecided.size());
    }
}

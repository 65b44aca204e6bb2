package com.apptimize;

import java.util.Map;

// Forwards the events that the experiment manager tracks to the dashboard.
final class ExperimentListener implements StateListener {
    final DataSyncManager manager;

    ExperimentListener(DataSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTestSeen(long testId) {
    }

    @Override
    public void onEvent(String eventName, EventType eventType, Map<String, Object> attributes) {
        manager.sendTrackedEvent(eventName, eventType, attributes);
    }
}

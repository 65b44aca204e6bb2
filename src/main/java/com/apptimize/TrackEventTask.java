/*
 * Defers one event record: when run, it passes the saved state, event name, value name and flag
 * unchanged to the manager's trackEventWithFlag.
 */
package com.apptimize;

class TrackEventTask extends ApptimizeTask {
    final ExperimentManager manager;
    final ApiResponse state;
    final String eventName;
    final String valueName;
    final boolean flag;

    TrackEventTask(ExperimentManager manager, ApiResponse state, String eventName, String valueName, boolean flag) {
        this.manager = manager;
        this.state = state;
        this.eventName = eventName;
        this.valueName = valueName;
        this.flag = flag;
    }

    @Override
    public void run() {
        manager.trackEventWithFlag(state, eventName, valueName, flag);
    }
}

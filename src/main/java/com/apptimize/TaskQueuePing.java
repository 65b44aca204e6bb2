package com.apptimize;

// Queued on the SDK thread by the watchdog: moves its revision counter
final class TaskQueuePing extends ApptimizeTask {
    final PollingThread watchdog;

    TaskQueuePing(PollingThread watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        watchdog.lastRevision++;
    }
}

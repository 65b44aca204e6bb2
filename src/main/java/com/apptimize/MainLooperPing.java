package com.apptimize;

// Posted to the main looper by the watchdog: moves its version counter
final class MainLooperPing extends ApptimizeTask {
    final PollingThread watchdog;

    MainLooperPing(PollingThread watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        watchdog.lastVersion++;
    }
}

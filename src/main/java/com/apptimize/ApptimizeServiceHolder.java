package com.apptimize;

// Whether the SDK was stopped by the kill switch or a disable.
final class ApptimizeServiceHolder {
    private volatile boolean stopped;

    boolean isStopped() {
        return stopped;
    }

    void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    // Logs the text and returns true when the SDK is stopped.
    boolean logIfStopped(ApptimizeOptions.LogLevel level, String tag, String text) {
        if (!stopped) {
            return false;
        }
        Logger.log(level, tag, text, null);
        return true;
    }
}

package com.apptimize;

import android.os.Looper;

import java.util.HashSet;

// The thread ids listed first in a hang report: the main thread
final class HangTraceRequest extends HashSet<Long> {
    final PollingThread watchdog;

    HangTraceRequest(PollingThread watchdog) {
        this.watchdog = watchdog;
        add(Looper.getMainLooper().getThread().getId());
    }
}

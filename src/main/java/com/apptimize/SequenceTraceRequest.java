package com.apptimize;

import android.os.Looper;

import java.util.HashSet;

// The thread ids listed first in a trace-log sample: the main thread
final class SequenceTraceRequest extends HashSet<Long> {
    final PollingThread watchdog;

    SequenceTraceRequest(PollingThread watchdog) {
        this.watchdog = watchdog;
        add(Looper.getMainLooper().getThread().getId());
    }
}

package com.apptimize;

import java.util.HashMap;

// Per-thread trace state of a PerformanceTracer, by thread id
final class ThreadStateMap extends HashMap<Long, ThreadTraceState> {
    final PerformanceTracer tracer;

    ThreadStateMap(PerformanceTracer tracer) {
        this.tracer = tracer;
    }
}

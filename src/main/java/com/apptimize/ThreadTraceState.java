/*
 * Per-thread trace record: the thread's id and name, a fixed array of pending entries sized by
 * PerformanceTracer.maxDepth at creation, and depth and suspend counters.
 */
package com.apptimize;

final class ThreadTraceState {
    final PerformanceTracer tracer;
    final long threadId;
    final String threadName;
    final PendingEntry[] entries = new PendingEntry[PerformanceTracer.maxDepth];
    int depth;
    int suspendCount;

    ThreadTraceState(PerformanceTracer tracer, Long threadId, String threadName) {
        this.tracer = tracer;
        this.threadId = threadId;
        this.threadName = threadName;
    }
}

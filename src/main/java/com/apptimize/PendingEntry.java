package com.apptimize;

class PendingEntry {
    TraceKind target;
    long timestamp;
    String label;
}

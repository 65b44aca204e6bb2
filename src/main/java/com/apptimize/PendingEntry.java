/*
 * Groups a trace kind, a timestamp and a label as package-visible fields.
 */
package com.apptimize;

class PendingEntry {
    TraceKind kind;
    long timestamp;
    String label;
}

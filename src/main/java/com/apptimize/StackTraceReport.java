/*
 * Holds two strings, a summary and details, fixed at construction.
 */
package com.apptimize;

final class StackTraceReport {
    final String summary;
    final String details;

    StackTraceReport(String summary, String details) {
        this.summary = summary;
        this.details = details;
    }
}

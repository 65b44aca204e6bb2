package com.apptimize;

import java.util.HashMap;

// The payload of a MAIN_THREAD_HANG report: the hang's name and the stack traces
final class HangReport extends HashMap<String, String> {
    final PollingThread watchdog;
    final String name;
    final String trace;

    HangReport(PollingThread watchdog, String name, String trace) {
        this.watchdog = watchdog;
        this.name = name;
        this.trace = trace;
        put("name", name);
        put("trace", trace);
    }
}

package com.apptimize;

// Takes the events of visual changes: a change shown to the user enrolls them in its test
class EventSink {
    void post(String testName) {
        final ApptimizeCore core = Apptimize.getCore();
        if (core != null && testName != null) {
            core.getDataStore().enrollTestByName(testName);
        }
    }
}

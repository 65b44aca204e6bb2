/*
 * Deferred listener call: when run, it reports one test info, and whether this was the first run,
 * to the listener, exactly as they were captured when the task was built.
 */
package com.apptimize;

class TestRunNotifier extends ApptimizeTask {
    final ExperimentManager manager;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunNotifier(ExperimentManager manager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onTestRun(testInfo, firstRun);
    }
}

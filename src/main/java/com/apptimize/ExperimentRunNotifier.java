/*
 * A task that reports one enrollment to an OnExperimentRunListener, passing the test name, the
 * variant name and whether this is the first run.
 */
package com.apptimize;

class ExperimentRunNotifier extends ApptimizeTask {
    final ExperimentManager manager;
    final Apptimize.OnExperimentRunListener listener;
    final Enrollment test;
    final boolean firstRun;

    ExperimentRunNotifier(ExperimentManager manager, Apptimize.OnExperimentRunListener listener, Enrollment test, boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.test = test;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onExperimentRun(test.getTestName(), test.getVariantName(), firstRun);
    }
}

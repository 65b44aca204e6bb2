/*
 * Task holding the experiment manager that, when run, logs a verbose note that attributes were
 * applied.
 */
package com.apptimize;

class AttributesUpdatedTask extends ApptimizeTask {
    final ExperimentManager manager;

    AttributesUpdatedTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.verbose(ExperimentManager.TAG, "attributes applied");
    }
}

/*
 * A task that calls onExperimentsProcessed on each listener in list order, on the thread running
 * it; an exception from one listener stops the rest.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends ApptimizeTask {
    final ExperimentManager manager;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsProcessedNotifier(ExperimentManager manager, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}

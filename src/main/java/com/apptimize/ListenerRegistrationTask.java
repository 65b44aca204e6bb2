/*
 * Holds an experiments-processed listener and, when run, hands itself to a new
 * ListenerNotifyRunnable through TaskRunner.execute.
 */
package com.apptimize;

final class ListenerRegistrationTask extends ApptimizeTask {
    ListenerRegistrationTask(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskRunner.execute(new ListenerNotifyRunnable(this));
    }

    final Apptimize.OnExperimentsProcessedListener listener;
}

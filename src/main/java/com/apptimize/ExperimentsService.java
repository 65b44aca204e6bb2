package com.apptimize;

// Registered once with the core: releases the metadata wait and forwards to the app's listener.
final class ExperimentsService implements Apptimize.OnExperimentsProcessedListener {
    volatile Apptimize.OnExperimentsProcessedListener listener;

    ExperimentsService(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    void setListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onExperimentsProcessed() {
        Apptimize.metaDataLatch.countDown();
        final Apptimize.OnExperimentsProcessedListener current = listener;
        if (current != null) {
            current.onExperimentsProcessed();
        }
    }
}

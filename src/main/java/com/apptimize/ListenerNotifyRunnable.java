/*
 * Takes the listener from its registration task. With no active core, the listener is parked in
 * Apptimize.processedListeners instead. With a core, the listener is registered there, and a
 * direct call is also posted if the metadata latch has already reached zero.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Adds an experiments-processed listener; it is told at once when the metadata was already processed.
final class ListenerNotifyRunnable extends ApptimizeTask {
    final ListenerRegistrationTask task;

    ListenerNotifyRunnable(ListenerRegistrationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final Apptimize.OnExperimentsProcessedListener listener = task.listener;
        final ApptimizeCore core = Apptimize.activeCore();
        if (core == null) {
            Apptimize.processedListeners.add(listener);
            return;
        }
        core.addExperimentsProcessedListener(listener);
        // A count of zero means the metadata was processed before this registration. The immediate
        // call goes through the main looper, not this thread.
        if (Apptimize.metaDataLatch.getCount() <= 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onExperimentsProcessed();
                }
            });
        }
    }
}

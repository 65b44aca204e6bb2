/*
 * Runnable that hands its Settings object, with the app log tag, to Dispatcher.run.
 */
package com.apptimize;

final class ForwardingRunnable implements Runnable {
    final Settings runnable;

    ForwardingRunnable(Settings runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Dispatcher.run(AppUtils.logTag, runnable);
    }
}

/*
 * When run, stores the active core's session id in the shared reference; with no active core the
 * reference keeps whatever it already held.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringFetchTask extends ApptimizeTask {
    final StringFetchProvider provider;
    final AtomicReference<String> result;

    StringFetchTask(StringFetchProvider provider, AtomicReference<String> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null) {
            result.set(core.getSessionId());
        }
    }
}

/*
 * When run, stores the active core's API key in the shared reference; with no active core the
 * reference keeps whatever it already held.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringCacheTask extends ApptimizeTask {
    final StringCacheProvider provider;
    final AtomicReference<String> result;

    StringCacheTask(StringCacheProvider provider, AtomicReference<String> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null) {
            result.set(core.getApiKey());
        }
    }
}

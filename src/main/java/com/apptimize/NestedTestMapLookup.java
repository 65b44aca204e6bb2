/*
 * Task that stores the active core's experiment data, maps keyed by Long id, into a shared
 * AtomicReference. With no active core, the reference is left untouched.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class NestedTestMapLookup extends ApptimizeTask {
    final NestedTestMapProvider provider;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    NestedTestMapLookup(NestedTestMapProvider provider, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null) {
            result.set(core.getExperimentData());
        }
    }
}

/*
 * Runs as a task and stores the active core's test info map in the shared reference. When no core
 * is active, the reference keeps whatever value it held before.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoLookup extends ApptimizeTask {
    final TestInfoMapProvider provider;
    final AtomicReference<Map<String, ApptimizeTestInfo>> result;

    TestInfoLookup(TestInfoMapProvider provider, AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null) {
            result.set(core.getTestInfo());
        }
    }
}

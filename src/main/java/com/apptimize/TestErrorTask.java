package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs a code-block test on the SDK thread; the baseline when the SDK does not run.
final class TestErrorTask extends ApptimizeTask {
    final TestErrorProvider provider;
    final AtomicReference<RuntimeException> result;

    TestErrorTask(TestErrorProvider provider, AtomicReference<RuntimeException> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null) {
            result.set(core.runTest(provider.testName, provider.test));
            return;
        }
        try {
            provider.test.baseline();
        } catch (RuntimeException e) {
            result.set(e);
        }
    }
}

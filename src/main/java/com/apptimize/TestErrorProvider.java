/*
 * Obtains a RuntimeException for a test by running a TestErrorTask, which receives this provider,
 * through TaskRunner.runAndWait and then reading the reference that task filled.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestErrorProvider extends ValueProvider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorProvider(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException getValue() {
        // Starts empty, so null is returned when the task stores no exception.
        final AtomicReference<RuntimeException> result = new AtomicReference<>();

        TaskRunner.runAndWait(new TestErrorTask(this, result));

        return result.get();
    }
}

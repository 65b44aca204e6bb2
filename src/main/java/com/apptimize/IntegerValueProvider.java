/*
 * Produces an int variable's value by running an IntegerValueTask through TaskRunner.runAndWait
 * and then reading the AtomicInteger handed to that task.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerValueProvider extends ValueProvider<Integer> {
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntegerValueProvider(int defaultValue,
                         String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer getValue() {
        // Seeded with defaultValue, so if the task never sets it, the default is returned.
        final AtomicInteger result = new AtomicInteger(defaultValue);

        TaskRunner.runAndWait(new IntegerValueTask(this, result));

        return result.get();
    }
}

/*
 * Produces an object variable's value by running an ObjectValueTask through TaskRunner.runAndWait
 * and then reading the AtomicReference handed to that task.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectValueProvider extends ValueProvider {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    ObjectValueProvider(Object defaultValue, ApptimizeVar apptimizeVar,
                       ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object getValue() {
        // Starts at defaultValue, so if the task stores nothing, the default comes back, even when
        // it is null.
        final AtomicReference<Object> result = new AtomicReference<>(defaultValue);

        TaskRunner.runAndWait(new ObjectValueTask(this, result));

        return result.get();
    }
}

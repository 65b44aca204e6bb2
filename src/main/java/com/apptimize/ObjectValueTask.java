/*
 * Resolves the value of the provider's variable and stores it in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectValueTask extends ApptimizeTask {
    final ObjectValueProvider provider;
    final AtomicReference<Object> result;

    ObjectValueTask(ObjectValueProvider provider, AtomicReference<Object> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeVar<?> var = provider.apptimizeVar;
        // An override for the variable's name and type takes precedence over the core's value.
        final Object override = Apptimize.overrideOf(var.name, var.type);
        if (override != null) {
            result.set(override);
            return;
        }
        final ApptimizeCore core = Apptimize.activeCore();
        // With no active core, the reference keeps whatever it already held.
        if (core == null) {
            return;
        }
        result.set(core.getVariableValue(var));
    }
}

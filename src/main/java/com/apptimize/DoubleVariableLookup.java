/*
 * Resolves a double variable into the shared result. An override for the variable's name wins and
 * is stored as is. Otherwise the active core is asked for the value, with the provider's default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableLookup extends ApptimizeTask {
    final DoubleVariableValue provider;
    final AtomicReference<Double> result;

    DoubleVariableLookup(DoubleVariableValue provider, AtomicReference<Double> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final Object override = Apptimize.overrideOf(provider.varName, ApptimizeVar.TYPE_DOUBLE);
        if (override != null) {
            result.set((Double) override);
            return;
        }
        final ApptimizeCore core = Apptimize.activeCore();
        if (core == null) {
            // With neither an override nor an active core, result keeps whatever it held before.
            return;
        }
        result.set(core.getVariableValue(new ApptimizeVar<Double>(provider.varName, ApptimizeVar.TYPE_DOUBLE, provider.defaultValue, null)));
    }
}

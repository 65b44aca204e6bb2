/*
 * Resolves a string variable into the shared reference: an override for the variable name wins,
 * and otherwise the active core computes the value from a new ApptimizeVar carrying the provider's
 * default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableLookup extends ApptimizeTask {
    final StringVariableValue provider;
    final AtomicReference<String> result;

    StringVariableLookup(StringVariableValue provider, AtomicReference<String> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final Object override = Apptimize.overrideOf(provider.varName, ApptimizeVar.TYPE_STRING);
        if (override != null) {
            result.set((String) override);
            return;
        }
        final ApptimizeCore core = Apptimize.activeCore();
        // With no override and no active core, the reference is left as it was.
        if (core == null) {
            return;
        }
        result.set(core.getVariableValue(new ApptimizeVar<String>(provider.varName, ApptimizeVar.TYPE_STRING, provider.defaultValue, null)));
    }
}

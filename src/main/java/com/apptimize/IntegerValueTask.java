/*
 * Resolves an int variable into the shared AtomicInteger: an override for the name wins; otherwise
 * the active core's value is stored, requested as an int variable with the provider's default.
 * With no override and no core, the result keeps whatever it already held.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerValueTask extends ApptimizeTask {
    final IntegerValueProvider provider;
    final AtomicInteger result;

    IntegerValueTask(IntegerValueProvider provider, AtomicInteger result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final Object override = Apptimize.overrideOf(provider.varName, ApptimizeVar.TYPE_INT);
        if (override != null) {
            result.set((Integer) override);
            return;
        }
        final ApptimizeCore core = Apptimize.activeCore();
        if (core == null) {
            return;
        }
        result.set(core.getVariableValue(new ApptimizeVar<Integer>(provider.varName, ApptimizeVar.TYPE_INT, provider.defaultValue, null)));
    }
}

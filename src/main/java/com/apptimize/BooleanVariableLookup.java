/*
 * Task that reads the feature flag named by the provider from the active core's data store into
 * the shared AtomicBoolean. With no active core, the result is left unchanged. A missing flag and
 * a false flag both store false.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableLookup extends ApptimizeTask {
    final BooleanVariableValue provider;
    final AtomicBoolean result;

    BooleanVariableLookup(BooleanVariableValue provider, AtomicBoolean result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        final ApptimizeCore core = Apptimize.activeCore();
        if (core == null) {
            return;
        }
        final Boolean on = core.getDataStore().getFeatureFlags().get(provider.name);
        result.set(on != null && on);
    }
}

package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Registers a variable and returns the canonical instance; a running SDK sends the variables to the dashboard.
final class VarTask extends ApptimizeTask {
    final VarProvider provider;
    final AtomicReference<ApptimizeVar> result;

    VarTask(VarProvider provider, AtomicReference<ApptimizeVar> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(VariableRegistry.register((ApptimizeVar<?>) provider.apptimizeVar));
        final ApptimizeCore core = Apptimize.activeCore();
        if (core != null && core.getPersister() != null) {
            core.getPersister().sendVariables();
        }
    }
}

/*
 * Resolves an ApptimizeVar by running a VarTask through TaskRunner.runAndWait. The reference
 * starts empty, so null comes back if the task sets nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VarProvider extends ValueProvider {
    final ApptimizeVar apptimizeVar;

    VarProvider(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar getValue() {
        final AtomicReference<ApptimizeVar> result = new AtomicReference<>();

        TaskRunner.runAndWait(new VarTask(this, result));

        return result.get();
    }
}

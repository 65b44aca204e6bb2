/*
 * Builds the ApptimizeManager from the application context and the other context's class loader,
 * then publishes it through the shared atomic reference. appCtx must be an Application, or the
 * cast throws.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerCreateTask extends BaseTask {
    final Context appCtx;

    final Context ctx;

    final AtomicReference managerReference;

    ManagerCreateTask(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override public void run() {
        ApptimizeManager manager = new ApptimizeManager(
                (Application) appCtx, ctx.getClassLoader());
        managerReference.set(manager);
    }
}

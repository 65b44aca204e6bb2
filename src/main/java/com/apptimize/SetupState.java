package com.apptimize;

import android.os.Looper;

// The state of one setup call, shared by the start on the SDK thread and the metadata wait.
final class SetupState {
    final ApptimizeOptions options;
    // Set when the start failed (e.g. a wrong property): setup may then be called again
    volatile boolean refused;
    volatile Exception reason = new ApptimizeException("metadata did not arrive within the timeout");

    SetupState(ApptimizeOptions options) {
        this.options = options;
    }

    // The metadata is handed over on the main thread, so a setup called there cannot wait for it.
    boolean shouldWaitForMetaData() {
        final ApptimizeServiceHolder service = Apptimize.sdkService;
        return Looper.myLooper() != Looper.getMainLooper() && (service == null || !service.isStopped());
    }
}

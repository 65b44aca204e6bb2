package com.apptimize;

// The state of one setup call, shared by the start on the SDK thread and the metadata wait.
final class ApptimizeService2 {
    final ApptimizeOptions options;
    volatile Exception reason = new ApptimizeException("metadata did not arrive within the timeout");

    ApptimizeService2(ApptimizeOptions options) {
        this.options = options;
    }

    ApptimizeService2 getState() {
        return this;
    }

    boolean shouldWaitForMetaData() {
        final ApptimizeServiceHolder service = Apptimize.sdkService;
        return service == null || !service.isStopped();
    }
}

package com.apptimize;

// The start of the SDK on the SDK thread: builds the real classes, reads the properties and starts the download.
final class ApptimizeInitRunnable extends ApptimizeTask {
    final InitTask task;

    ApptimizeInitRunnable(InitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            ApptimizeCore.validateProperties(task.configurableProperties);
        } catch (RuntimeException e) {
            fail(e);
            return;
        } catch (Exception e) {
            fail(e);
            return;
        }
    }

    private void fail(Exception e) {
        Logger.error(Apptimize.logTag, e.getMessage());
        final ApptimizeService2 service = Apptimize.sdk;
        if (service != null) {
            service.reason = e;
        }
        Apptimize.metaDataLatch.countDown();
    }
}

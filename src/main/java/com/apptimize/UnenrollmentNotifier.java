/*
 * A queued task that reports one unenrollment: the constructor captures the listener, the test's
 * info and the reason, and run hands the last two to the listener's onUnenrolledInTest callback.
 */
package com.apptimize;

class UnenrollmentNotifier extends ApptimizeTask {
    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onUnenrolledInTest(testInfo, reason);
    }
}

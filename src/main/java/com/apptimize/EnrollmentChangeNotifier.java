/*
 * Forwards enrollment and unenrollment callbacks unchanged to the ExperimentManager's notify
 * methods, on the caller's thread.
 */
package com.apptimize;

class EnrollmentChangeNotifier implements UnenrollmentListener {
    final ExperimentManager manager;

    EnrollmentChangeNotifier(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnrolled(Enrollment experiment) {
        manager.notifyEnrolled(experiment);
    }

    @Override
    public void onUnenrolled(Enrollment enrollment, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(enrollment, reason);
    }
}

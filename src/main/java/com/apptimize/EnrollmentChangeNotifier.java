package com.apptimize;

class EnrollmentChangeNotifier implements UnenrollmentListener {
    final ExperimentManager manager;

    EnrollmentChangeNotifier(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnrolled(Enrollment experiment) {
        ExperimentManager.access$500(manager, experiment);
    }

    @Override
    public void onUnenrolled(Enrollment enrollment, Apptimize.UnenrollmentReason reason) {
        ExperimentManager.access$600(manager, enrollment, reason);
    }
}

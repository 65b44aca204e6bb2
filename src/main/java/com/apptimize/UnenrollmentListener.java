/*
 * Notified when an enrollment starts and when one ends, along with the reason it ended.
 */
package com.apptimize;

public interface UnenrollmentListener {
    void onEnrolled(Enrollment experiment);

    void onUnenrolled(Enrollment enrollment, Apptimize.UnenrollmentReason reason);
}

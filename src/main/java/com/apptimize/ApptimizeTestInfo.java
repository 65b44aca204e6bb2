/*
 * Immutable record of one test as the current user sees it: names, ids, dates, phases, customer
 * user id and environment. A package-private constructor sets every field once, and getters read
 * them back. Only userHasParticipated derives a value, and it uses just the enrollment date and
 * the participation phase.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    private final Long experimentId;
    private final int testVersion;
    private final String enrolledVariantName;
    private final Long testId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final int runCount;
    private final long enrolledVariantId;
    private final int currentPhase;
    /**
     * Boxed so that it can be null, which userHasParticipated treats the same as zero.
     */
    private final Integer participationPhase;
    private final String customerUserId;
    private final String environment;

    /**
     * Package-private, so only code in com.apptimize builds these. Every argument is stored as
     * given, nulls included for the boxed and object fields.
     */
    ApptimizeTestInfo(String testName, Long experimentId, int testVersion, String enrolledVariantName, Long testId, Date testStartedDate, Date testEnrolledDate, int runCount, long enrolledVariantId, int currentPhase, Integer participationPhase, String customerUserId, String environment) {
        this.testName = testName;
        this.experimentId = experimentId;
        this.testVersion = testVersion;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.runCount = runCount;
        this.enrolledVariantId = enrolledVariantId;
        this.currentPhase = currentPhase;
        this.participationPhase = participationPhase;
        this.customerUserId = customerUserId;
        this.environment = environment;
    }

    public String getTestName() { return testName; }

    public Long getExperimentId() { return experimentId; }

    public int getTestVersion() { return testVersion; }

    public String getEnrolledVariantName() { return enrolledVariantName; }

    public Long getTestId() { return testId; }

    public Date getTestStartedDate() { return testStartedDate; }

    public Date getTestEnrolledDate() { return testEnrolledDate; }

    public int getRunCount() { return runCount; }

    public long getEnrolledVariantId() { return enrolledVariantId; }

    public int getCurrentPhase() { return currentPhase; }

    public Integer getParticipationPhase() { return participationPhase; }

    public String getCustomerUserId() { return customerUserId; }

    public String getEnvironment() { return environment; }

    /**
     * True when an enrollment date is set or the participation phase is above zero. For example,
     * with no enrollment date, phase 2 gives true, while phase 0 or null gives false.
     */
    public boolean userHasParticipated() {
        return testEnrolledDate != null || (participationPhase != null && participationPhase > 0);
    }
}

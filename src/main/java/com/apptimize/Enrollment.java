package com.apptimize;

import java.util.List;

public class Enrollment {
    private final ExperimentGroup group;
    private final long variantId;
    private final String variantName;
    private final List<int[]> ranges;
    private final TestVariant variant;

    Enrollment(ExperimentGroup group, long variantId, String variantName, List<int[]> ranges, TestVariant variant) {
        this.group = group;
        this.variantId = variantId;
        this.variantName = variantName;
        this.ranges = ranges;
        this.variant = variant;
    }

    public ExperimentGroup getGroup() {
        return group;
    }

    public Long getExperimentId() {
        return group.getId();
    }

    public Long getTestId() {
        return group.getTestId();
    }

    public String getTestName() {
        return group.getName();
    }

    public String getKey() {
        return group.getKey();
    }

    public int getTestVersion() {
        return group.getTestVersion();
    }

    public int getPhase() {
        return group.getPhase();
    }

    public Long getStartTime() {
        return group.getStartTime();
    }

    public long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public List<int[]> getRanges() {
        return ranges;
    }

    public TestVariant getVariant() {
        return variant;
    }
}

/*
 * Describes one chosen variant of an ExperimentGroup. The test-level facts (ids, name, key,
 * version, phase, start time, seed) are read from the group on each call. The variant id and name,
 * ranges, targeting conditions and variant are held here. ContextFilter reads the conditions, and
 * getVariants lets code that iterates a group's variants treat an enrollment the same way.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

public class Enrollment implements RangeSource {
    private final ExperimentGroup group;
    private final long variantId;
    private final String variantName;
    private final List<Range> ranges;
    /**
     * May be null, which ContextFilter treats as having no conditions to check.
     */
    private final List<TargetingRule> conditions;
    private final TestVariant variant;

    Enrollment(ExperimentGroup group, long variantId, String variantName, List<Range> ranges,
               List<TargetingRule> conditions, TestVariant variant) {
        this.group = group;
        this.variantId = variantId;
        this.variantName = variantName;
        this.ranges = ranges;
        this.conditions = conditions;
        this.variant = variant;
    }

    /**
     * Gives the group's id, which is distinct from the test id that getTestId returns.
     */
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

    public long getSeed() {
        return group.getSeed();
    }

    public long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    @Override
    public List<Range> getRanges() {
        return ranges;
    }

    public List<TargetingRule> getConditions() {
        return conditions;
    }

    public TestVariant getVariant() {
        return variant;
    }

    public List<TestVariant> getVariants() {
        // Always a one-element list that cannot be modified; if variant is null, that one element
        // is null.
        return Collections.singletonList(variant);
    }
}

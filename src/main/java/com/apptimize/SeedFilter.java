package com.apptimize;

// The decision for one variant: selected, or in the audience with the user's bucket in its ranges
class SeedFilter extends TypedHandler<Enrollment, Boolean> {
    RangeMatcher rangeMatcher;
    ContextFilter contextFilter;
    TestIdFilter idFilter;

    SeedFilter() {
        super(Enrollment.class, true);
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        if (idFilter != null && idFilter.isSelected(enrollment)) {
            return true;
        }
        if (contextFilter != null && Boolean.FALSE.equals(contextFilter.handle(enrollment))) {
            return false;
        }
        return rangeMatcher == null || !Boolean.FALSE.equals(rangeMatcher.handle(enrollment));
    }
}

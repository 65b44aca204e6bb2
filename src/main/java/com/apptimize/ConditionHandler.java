package com.apptimize;

// First link of the chain: lets a chosen variant through only if its decision holds
class ConditionHandler extends TypedHandler<Enrollment, Boolean> {
    ContextFilter contextFilter;
    TestIdFilter idFilter;
    SeedFilter seedFilter;

    ConditionHandler(Boolean value) {
        super(Enrollment.class, value);
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        if (idFilter != null && idFilter.isSelected(enrollment)) {
            return true;
        }
        return seedFilter == null || !Boolean.FALSE.equals(seedFilter.handle(enrollment));
    }
}

package com.apptimize;

// A winner's entry that only says "use the default" gives nothing to apply
class DefaultsFilter extends TypedHandler<TestVariant, Boolean> {
    DefaultsFilter() {
        super(TestVariant.class, true);
    }

    @Override
    protected Boolean apply(TestVariant variant) {
        return !variant.usesDefault();
    }
}

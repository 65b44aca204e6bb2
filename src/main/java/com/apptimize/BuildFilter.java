package com.apptimize;

// Keeps the variant entries that can be looked up: those with a name
class BuildFilter extends TypedHandler<TestVariant, Boolean> {
    BuildFilter() {
        super(TestVariant.class, true);
    }

    @Override
    protected Boolean apply(TestVariant variant) {
        return variant.getName() != null;
    }
}

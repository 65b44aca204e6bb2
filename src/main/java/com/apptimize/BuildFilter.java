package com.apptimize;

// Keeps the variant entries this SDK can run: code blocks and dynamic variables
class BuildFilter extends TypedHandler<TestVariant, Boolean> {
    BuildFilter() {
        super(TestVariant.class, true);
    }

    @Override
    protected Boolean apply(TestVariant variant) {
        return variant instanceof MethodVariant || variant instanceof DynamicVariant;
    }
}

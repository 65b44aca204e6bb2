package com.apptimize;

// Keeps a group's winner: the variant whose metadata says "winner": true applies to everyone
class DefaultsFilter extends TypedHandler<TestVariant, Boolean> {
    DefaultsFilter() {
        super(TestVariant.class, true);
    }

    @Override
    protected Boolean apply(TestVariant variant) {
        return variant.getJson().optBoolean("winner", false);
    }
}

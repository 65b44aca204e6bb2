package com.apptimize;

final class ApptimizeVarAccessor {
    private ApptimizeVarAccessor() {
    }

    static String getKey(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getQualifier(ApptimizeVar<?> var) {
        return var.variantName;
    }
}

package com.apptimize;

final class VariableUtils {
    private VariableUtils() {
    }

    static String getTypeName(ApptimizeVar var) {
        return VarAccessor.getType(var);
    }

    static Object getValue(ApptimizeVar var) {
        return VarAccessor.getDefaultValue(var);
    }
}

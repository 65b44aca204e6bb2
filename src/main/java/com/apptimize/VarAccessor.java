/*
 * Static getters that read an ApptimizeVar's default value, name, type and variant name; the
 * private constructor keeps the class from being instantiated.
 */
package com.apptimize;

final class VarAccessor {
    private VarAccessor() {
    }

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    static <T> String getName(ApptimizeVar<T> var) {
        return var.name;
    }

    static <T> String getType(ApptimizeVar<T> var) {
        return var.type;
    }

    static <T> String getVariantName(ApptimizeVar<T> var) {
        return var.variantName;
    }
}

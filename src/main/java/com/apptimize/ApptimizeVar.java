/*
 * Typed handle on one dynamic variable, holding its name, type tag, default value and variant
 * name; value() asks Apptimize for the current value.
 */
package com.apptimize;

public final class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INT = "int";
    static final String TYPE_DOUBLE = "double";
    static final String TYPE_BOOLEAN = "boolean";

    final String name;
    final String type;
    final T defaultValue;
    final String variantName;

    ApptimizeVar(String name, String type, T defaultValue, String variantName) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.variantName = variantName;
    }

    /**
     * Integer, Double and Boolean each get their own tag, and anything else, null included, falls
     * through to the string tag.
     */
    static String typeOf(Object value) {
        if (value instanceof Integer) {
            return TYPE_INT;
        }
        if (value instanceof Double) {
            return TYPE_DOUBLE;
        }
        if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        return TYPE_STRING;
    }

    /**
     * The cast is unchecked because of erasure, so a value of the wrong type fails only where the
     * caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    public T value() {
        return (T) Apptimize.getVariableValue(this);
    }
}

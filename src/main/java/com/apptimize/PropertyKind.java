package com.apptimize;

// The JSON kind of a view property's value
enum PropertyKind {
    INTEGER,
    FLOAT;

    Object fromJson(Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        return this == INTEGER ? (Object) ((Number) value).intValue() : (Object) ((Number) value).floatValue();
    }
}

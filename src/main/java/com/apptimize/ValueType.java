/*
 * Enumerates value shapes, from scalar and collections to presence and an unsupported marker.
 */
package com.apptimize;

public enum ValueType {
    SCALAR,
    LIST,
    SET,
    MAP,
    COMPOUND,
    PRESENCE,
    UNSUPPORTED
}

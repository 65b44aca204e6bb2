/*
 * Attribute layers; ConfigStore keeps one map per scope and merges them in this order.
 */
package com.apptimize;

public enum AttributeScope {
    USER,
    SCOPED,
    SETTINGS,
    PARTICIPATION,
    CUSTOMER,
    PROFILE,
    SESSION,
    APP
}

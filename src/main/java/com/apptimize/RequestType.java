/*
 * Request kinds, each with the label string that getLabel returns. Some labels differ from the
 * constant's name, for example EVENT_IDS has the label enrolled.
 */
package com.apptimize;

public enum RequestType {
    ACTION("action"),
    EMPTY("empty"),
    COUNTERS("counters"),
    LIMITED("limited"),
    EVENT_IDS("enrolled"),
    ITEM("participated"),
    NAMED("named"),
    NOOP("noop"),
    VARIANTS("variants");

    private final String label;

    RequestType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Lists the event categories, each with a key string and a prefix string; getKey and getLabel both
 * return the same key.
 */
package com.apptimize;

public enum EventType {
    CUSTOM("custom", ""),
    SYSTEM("system", "sys."),
    LIFECYCLE("lifecycle", "lc."),
    TRANSACTION("transaction", "tx."),
    COMMERCE("commerce", "com.");

    private final String key;
    private final String v3Prefix;

    EventType(String key, String v3Prefix) {
        this.key = key;
        this.v3Prefix = v3Prefix;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return key;
    }

    public String getV3Prefix() {
        return v3Prefix;
    }
}

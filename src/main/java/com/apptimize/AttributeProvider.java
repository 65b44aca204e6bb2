/*
 * Read-only lookup of attribute values by key, with a presence test.
 */
package com.apptimize;

public interface AttributeProvider {
    Object get(String key);

    boolean contains(String key);
}

/*
 * Declares a store of keyed values that also acts as an AttributeProvider.
 */
package com.apptimize;

import java.util.Map;

public interface KeyValueStore extends AttributeProvider {
    Map<String, Object> getAll();

    Object get(String key);

    boolean contains(String key);

    boolean isOverridden(String key);
}

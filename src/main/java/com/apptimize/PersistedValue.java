/*
 * Base for a value saved and loaded under a key. isLoadOnly is false unless a subclass overrides
 * it.
 */
package com.apptimize;

import org.json.JSONException;

public abstract class PersistedValue<T> {
    public abstract String getKey();

    public abstract T save() throws JSONException;

    public abstract void load(T value);

    public boolean isLoadOnly() {
        return false;
    }
}

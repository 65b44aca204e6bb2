/*
 * Attribute store that keeps one map per AttributeScope, each created up front so that scopes.get
 * never returns null. Writers merge into or clear one scope. Readers always get new maps: one
 * scope, the USER, SCOPED and CUSTOMER view, every scope flattened, a filtered flattening, or a
 * per-scope snapshot for upload. Every method locks the store, so no reader sees a merge half
 * done.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    /**
     * EnumMap iterates in AttributeScope declaration order, and getAllAttributes relies on that
     * for which scope wins.
     */
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<>(AttributeScope.class);

    public ConfigStore() {
        for (AttributeScope scope : AttributeScope.values()) {
            scopes.put(scope, new HashMap<String, Object>());
        }
    }

    /** Merges the given attributes into the scope; a null value removes its key. Returns whether anything changed. */
    public synchronized boolean setScopeAttributes(AttributeScope scope, Map<String, Object> attributes) {
        // Null input does nothing and reports no change.
        if (attributes == null) {
            return false;
        }
        Map<String, Object> current = scopes.get(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            // A removal counts as a change only if the key was present: {a:null} over {a:1} gives
            // true, and over {} gives false.
            if (value == null) {
                changed |= current.containsKey(entry.getKey());
                current.remove(entry.getKey());
            } else if (!value.equals(current.put(entry.getKey(), value))) {
                changed = true;
            }
        }
        return changed;
    }

    public synchronized void clearScope(AttributeScope scope) {
        scopes.get(scope).clear();
    }

    public synchronized Object getAttribute(AttributeScope scope, String key) {
        return scopes.get(scope).get(key);
    }

    /**
     * Returns a copy, so callers cannot alter the scope through it.
     */
    public synchronized Map<String, Object> getScopeAttributes(AttributeScope scope) {
        return new HashMap<>(scopes.get(scope));
    }

    /** The developer's attributes: USER, then SCOPED and CUSTOMER on top. */
    public synchronized Map<String, Object> getAttributes() {
        // Later putAll calls overwrite earlier ones, so a key present in both USER and CUSTOMER
        // yields the CUSTOMER value.
        Map<String, Object> result = new HashMap<>(scopes.get(AttributeScope.USER));
        result.putAll(scopes.get(AttributeScope.SCOPED));
        result.putAll(scopes.get(AttributeScope.CUSTOMER));
        return result;
    }

    /** Every scope merged, in the order of AttributeScope (later scopes win). */
    public synchronized Map<String, Object> getAllAttributes() {
        // A key present in both USER and APP yields APP's value, because APP comes last in the
        // enum.
        Map<String, Object> result = new HashMap<>();
        for (Map<String, Object> values : scopes.values()) {
            result.putAll(values);
        }
        return result;
    }

    /**
     * Filters the merged map, so an entry hidden by a later scope is never offered to the filter.
     */
    public synchronized Map<String, Object> getFilteredAttributes(EntryFilter filter) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getAllAttributes().entrySet()) {
            if (filter.accept(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /** Every non-empty scope, keyed by the lower-case scope name, for the results upload. */
    public synchronized Map<String, Object> getPendingAttributes() {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<AttributeScope, Map<String, Object>> entry : scopes.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                // Keys are the scope names in lower case, such as "participation"; each value is a
                // copy of that scope's map.
                result.put(entry.getKey().name().toLowerCase(), new HashMap<>(entry.getValue()));
            }
        }
        return result;
    }
}

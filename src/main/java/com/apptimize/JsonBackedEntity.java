/*
 * Keeps a map of extra fields for subclasses and copies them into a JSON object being written. A
 * key the object already has is never overwritten.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// An entity that keeps the JSON fields its converter does not know and writes them back
public abstract class JsonBackedEntity {
    private Map<String, Object> extras = new HashMap<String, Object>();

    public void setExtras(Map<String, Object> extras) {
        // A null map becomes an empty one, so extras is never null and writeExtras can iterate it
        // without a check.
        this.extras = extras == null ? new HashMap<String, Object>() : extras;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void writeExtras(JSONObject json) {
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            // Fields the subclass already wrote win. A put that fails only logs a warning, and the
            // rest of the extras are still written.
            if (!json.has(entry.getKey())) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (org.json.JSONException e) {
                    Logger.warn(JsonBackedEntity.class.getSimpleName(), "extra not written: " + entry.getKey());
                }
            }
        }
    }
}

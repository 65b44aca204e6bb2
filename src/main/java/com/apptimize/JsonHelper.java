/*
 * Copies each top-level key of a JSON object into a new HashMap with its value as stored. Nested
 * objects and arrays stay org.json types, and JSONObject.NULL stays as it is.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class JsonHelper {
    private JsonHelper() {
    }

    // Every top-level field of the object, as plain values
    static Map<String, Object> readExtras(JSONObject json) {
        Map<String, Object> extras = new HashMap<String, Object>();
        // A null object yields an empty map, not null.
        if (json == null) {
            return extras;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            extras.put(key, json.opt(key));
        }
        return extras;
    }
}

/*
 * Each tracked key becomes a JSON entry with the current time and an optional payload string;
 * getEntries returns a copy, and drain returns a copy and then empties the list, all under the
 * same lock.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Collects tracking keys and error reports until the results upload takes them
class SdkStore {
    private final List<JSONObject> entries = new ArrayList<JSONObject>();

    public void track(String key) {
        track(key, null);
    }

    public synchronized void track(String key, Object payload) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("key", key);
            entry.put("time", System.currentTimeMillis());
            if (payload != null) {
                // A Throwable payload is stored as its class name and message, e.g.
                // "java.io.IOException: timeout"; any other payload goes through String.valueOf.
                entry.put("payload", payload instanceof Throwable
                        ? payload.getClass().getName() + ": " + ((Throwable) payload).getMessage()
                        : String.valueOf(payload));
            }
        } catch (JSONException e) {
            // An entry that cannot be built is dropped without being recorded.
            return;
        }
        entries.add(entry);
    }

    public synchronized List<JSONObject> getEntries() {
        return new ArrayList<JSONObject>(entries);
    }

    // Returns the collected entries and empties the store
    public synchronized List<JSONObject> drain() {
        List<JSONObject> taken = new ArrayList<JSONObject>(entries);
        entries.clear();
        return taken;
    }
}

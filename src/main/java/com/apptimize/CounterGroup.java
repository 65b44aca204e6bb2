/*
 * Serializes a counter of type "group": Counters.toJson writes the type, count and sum, then calls
 * writeJson here, which adds each GroupEntry's JSON in list order under "entries".
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterGroup extends Counters {
    private final List<GroupEntry> entries;

    public CounterGroup(long count, double sum, List<GroupEntry> entries) {
        super(count, sum);
        this.entries = entries;
    }

    public List<GroupEntry> getEntries() {
        return entries;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        // An empty list still writes an empty "entries" array.
        for (GroupEntry entry : entries) {
            array.put(entry.toJson());
        }
        json.put("entries", array);
    }

    @Override
    protected String eventType() {
        return "group";
    }
}

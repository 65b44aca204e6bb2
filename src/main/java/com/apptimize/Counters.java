/*
 * Base class for counted events, each holding a count and a sum; toJson writes the shared fields
 * first and then lets the subclass add its own. fromJson picks the subclass from the JSON's shape.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Counters {
    static int loopGuard;
    static int value;

    protected final long count;
    protected final double sum;

    protected Counters(long count, double sum) {
        this.count = count;
        this.sum = sum;
    }

    protected abstract void writeJson(JSONObject json) throws JSONException;

    protected abstract String eventType();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", eventType());
        json.put("count", count);
        json.put("sum", sum);
        writeJson(json);
        return json;
    }

    public static Counters fromJson(JSONObject json, RuleContext context) throws JSONException {
        // A missing count or sum reads as zero.
        long count = json.optLong("count", 0L);
        double sum = json.optDouble("sum", 0d);
        // Any "text" key selects a StringValueEvent and ignores "entries"; for example
        // {"count":3,"sum":1.5,"text":"a"} gives StringValueEvent(3, 1.5, "a").
        if (json.has("text")) {
            return new StringValueEvent(count, sum, json.getString("text"));
        }
        List<GroupEntry> entries = new ArrayList<>();
        JSONArray array = json.optJSONArray("entries");
        // A missing "entries" array gives a CounterGroup with no entries.
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(GroupEntry.fromJson(array.getJSONObject(i)));
        }
        return new CounterGroup(count, sum, entries);
    }
}

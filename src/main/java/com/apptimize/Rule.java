/*
 * Holds a rule's optional single counter and its list of counters, and converts them to and from
 * JSON through Counters.fromJson and toJson. fromJson reads the "counter" object when present and
 * each element of the "counters" array, passing the same context to every one; toJson writes them
 * back under the same keys.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    private final Counters counter;
    private final List<Counters> counterList;

    Rule(Counters counter, List<Counters> counterList) {
        this.counter = counter;
        this.counterList = counterList;
    }

    public static Rule fromJson(JSONObject json, RuleContext context) throws JSONException {
        Counters counter = json.has("counter") ? Counters.fromJson(json.getJSONObject("counter"), context) : null;
        List<Counters> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("counters");
        // A missing "counters" array leaves the list empty rather than failing, so toJson later
        // writes an empty array.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(Counters.fromJson(array.getJSONObject(i), context));
        }
        return new Rule(counter, list);
    }

    public Counters getCounter() {
        return counter;
    }

    public List<Counters> getCounterList() {
        return counterList;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (counter != null) {
            json.put("counter", counter.toJson());
        }
        JSONArray array = new JSONArray();
        for (Counters c : counterList) {
            array.put(c.toJson());
        }
        json.put("counters", array);
        return json;
    }
}

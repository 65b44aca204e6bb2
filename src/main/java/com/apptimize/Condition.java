/*
 * Condition read from JSON. It keeps the object exactly as given, for toJson, together with the
 * tests listed under requires, as parsed by ActiveTest.fromJsonArray.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    final List<ActiveTest> requiredTests;
    private final JSONObject json;

    Condition(JSONObject json, List<ActiveTest> requiredTests) {
        this.json = json;
        this.requiredTests = requiredTests;
    }

    public static Condition fromJson(JSONObject json) throws JSONException {
        // requires may be absent or not an array, in which case optJSONArray passes null along.
        return new Condition(json, ActiveTest.fromJsonArray(json.optJSONArray("requires")));
    }

    public JSONObject toJson() {
        return json;
    }
}

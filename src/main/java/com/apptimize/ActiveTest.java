/*
 * Holds a test's id and optional name and converts it to and from JSON, singly or as arrays. Two
 * tests are equal when their ids match, whatever their names.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveTest {
    static int state;

    private final long id;
    private final String name;

    public ActiveTest(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ActiveTest fromJson(JSONObject json) throws JSONException {
        // "id" is required and getLong throws when it is absent; a missing "name" becomes null.
        return new ActiveTest(json.getLong("id"), json.optString("name", null));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        return json;
    }

    public static List<ActiveTest> fromJsonArray(JSONArray array) throws JSONException {
        List<ActiveTest> result = new ArrayList<>();
        // A null array yields an empty list instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(fromJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static JSONArray toJsonArray(List<ActiveTest> tests) throws JSONException {
        JSONArray array = new JSONArray();
        for (ActiveTest test : tests) {
            array.put(test.toJson());
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActiveTest && ((ActiveTest) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves, in line with equals,
        // which compares only ids; e.g. id 4294967297 has high half 1 and low half 1, so it hashes
        // to 0.
        return (int) (id ^ (id >>> 32));
    }
}

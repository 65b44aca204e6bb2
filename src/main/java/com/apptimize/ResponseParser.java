/*
 * parse takes the configs array from a response, or an empty array when that entry is missing or
 * is not an array. handle keeps the latest response, and isDone reports that response's done flag,
 * which defaults to false.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

class ResponseParser {
    private JSONObject last;

    static JSONArray parse(JSONObject response) {
        JSONArray configs = response.optJSONArray("configs");
        return configs != null ? configs : new JSONArray();
    }

    void handle(JSONObject response) {
        last = response;
    }

    boolean isDone() {
        // Before the first handle call there is no response, so this returns false.
        return last != null && last.optBoolean("done", false);
    }
}

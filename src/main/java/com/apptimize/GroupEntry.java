/*
 * Wraps the list of required ActiveTests stored under the requires key; when the key is missing,
 * optJSONArray hands ActiveTest.fromJsonArray a null.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEntry {
    final List<ActiveTest> activeTests;

    GroupEntry(List<ActiveTest> activeTests) {
        this.activeTests = activeTests;
    }

    static GroupEntry fromJson(JSONObject json) throws JSONException {
        return new GroupEntry(ActiveTest.fromJsonArray(json.optJSONArray("requires")));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("requires", ActiveTest.toJsonArray(activeTests));
    }
}

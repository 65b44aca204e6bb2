/*
 * Parses the JSON, reads its state object through ExperimentState.fromJson, and wraps the result
 * in a ResolvedState whose maps, sets and list all start empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

// Reads a resolved state kept as {"state": <ExperimentState JSON>}; null when there is none
class SnapshotReader {
    private static final String TAG = SnapshotReader.class.getSimpleName();

    static ResolvedState read(String json, Config config) {
        if (json == null) {
            return null;
        }
        try {
            ExperimentState state = ExperimentState.fromJson(new JSONObject(json).getJSONObject("state"), config);
            return new ResolvedState(state, new HashMap<String, TestVariant>(), new HashMap<String, TestVariant>(),
                    new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<ActiveTest>());
        } catch (Exception e) {
            Logger.warn(TAG, "unreadable snapshot", e);
            return null;
        }
    }
}

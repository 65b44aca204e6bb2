/*
 * Builds its JSON at construction from the given id rather than the snapshot's own, plus the
 * snapshot's content, adding the timestamp in epoch milliseconds only when one is set.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One config snapshot as the dashboard lists it.
final class SnapshotJson extends JSONObject {
    SnapshotJson(DataSyncManager manager, Long id, Snapshot snapshot, EvalContext context) throws JSONException {
        put("id", id);
        put("content", snapshot.getContent());
        if (snapshot.getTimestamp() != null) {
            put("timestamp", snapshot.getTimestamp().getTime());
        }
    }
}

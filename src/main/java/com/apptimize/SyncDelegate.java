/*
 * Seven callbacks: reload takes no argument, and each of the other six receives a JSON message.
 */
package com.apptimize;

import org.json.JSONObject;

public interface SyncDelegate {
    void reload();

    void refresh(JSONObject message);

    void replace(JSONObject message);

    void clear(JSONObject message);

    void applyChanges(JSONObject message);

    void update(JSONObject message);

    void finish(JSONObject message);
}

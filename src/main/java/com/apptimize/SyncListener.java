/*
 * Observer for sync results: changed or removed variables, updated experiment events, and response
 * events.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface SyncListener extends Observer {
    void onValueUpdated(String key, String value);

    void onKeyRemoved(String key);

    void onExperimentsUpdated(List<TrackedEvent> trackedEvents);

    void onEventsReceived(List<JSONObject> response);
}

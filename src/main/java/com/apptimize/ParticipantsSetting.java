/*
 * Persists the store's participant state as JSON under the key "participant_state". save
 * serializes the current state. load parses a saved object and swaps it into the store.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ParticipantsSetting extends PersistedValue<JSONObject> {
    final ExperimentStore store;
    final Config config;

    ParticipantsSetting(ExperimentStore store, Config config) {
        this.store = store;
        this.config = config;
    }

    @Override
    public String getKey() {
        return "participant_state";
    }

    @Override
    public JSONObject save() throws JSONException {
        return store.getState().toJson();
    }

    @Override
    public void load(JSONObject data) {
        // When nothing was saved, the current state stays in place.
        if (data == null) {
            return;
        }
        // Parsing happens outside the lock, and only the swap holds the store's monitor. A parse
        // failure is logged and the old state is kept.
        try {
            ParticipantState loaded = ParticipantState.fromJson(data, config);
            synchronized (store) {
                store.state = loaded;
            }
        } catch (JSONException e) {
            Logger.warn(ExperimentStore.logTag, "cannot load participant state", e);
        }
    }
}

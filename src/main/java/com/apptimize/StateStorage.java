package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StateStorage {
    static final String TAG = StateStorage.class.getSimpleName();

    private final PersistentStore store;
    private final Config config;
    private final boolean overlay;
    ExperimentState state;

    public StateStorage(PersistentStore store, Config config, boolean overlay) {
        this.store = store;
        this.config = config;
        this.overlay = overlay;
        load();
    }

    private void load() {
        Object saved = store.load();
        try {
            if (saved instanceof JSONObject) {
                state = ExperimentState.fromJson((JSONObject) saved, config);
            } else if (saved instanceof String && ((String) saved).length() > 0) {
                state = ExperimentState.fromJson(new JSONObject((String) saved), config);
            }
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "could not load the stored metadata state", e);
        }
    }

    public synchronized ExperimentState getState() {
        return state;
    }

    public ExperimentState getSavedState() {
        return getState();
    }

    public synchronized void setState(ExperimentState newState) {
        state = newState;
        persist();
    }

    public void saveState(ExperimentState newState) {
        setState(newState);
    }

    public synchronized void persist() {
        try {
            store.save(state == null ? null : state.getJson());
        } catch (JSONException e) {
            Logger.warn(TAG, "could not store the metadata state", e);
        }
    }

    public synchronized void touch() {
        if (overlay) {
            store.save(null);
        }
    }
}

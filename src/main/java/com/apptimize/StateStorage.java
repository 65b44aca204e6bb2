/*
 * Keeps one ExperimentState in memory and mirrors it as JSON in a PersistentStore: the constructor
 * loads it, setState replaces and writes it, and persist writes the current one.
 */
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
        String saved = store.load();
        try {
            if (saved != null) {
                state = ExperimentState.fromJson(new JSONObject(saved), config);
            }
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "could not load the stored metadata state", e);
        }
    }

    public synchronized ExperimentState getState() {
        return state;
    }

    public synchronized void setState(ExperimentState newState) {
        state = newState;
        persist();
    }

    public synchronized void persist() {
        try {
            // A null state is written to the store as null.
            store.store(state == null ? null : state.getJson().toString());
        } catch (JSONException e) {
            Logger.warn(TAG, "could not store the metadata state", e);
        }
    }

    public synchronized void touch() {
        // Only an overlay storage clears its stored copy here; the in-memory state is kept.
        if (overlay) {
            store.store(null);
        }
    }
}

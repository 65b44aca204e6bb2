/*
 * Persists the ExperimentStore's enrollment records under the key participant_records, as a JSON
 * object that holds a records array. save serializes each record with toJson. load parses each
 * record back using the Config, then installs a new ParticipantState that keeps the current
 * participants and version and replaces only the records.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordsSetting extends PersistedValue<JSONObject> {
    final ExperimentStore store;
    final Config config;

    RecordsSetting(ExperimentStore store, Config config) {
        this.store = store;
        this.config = config;
    }

    @Override
    public String getKey() {
        return "participant_records";
    }

    @Override
    public JSONObject save() throws JSONException {
        JSONArray array = new JSONArray();
        for (EnrollmentRecord record : store.getState().getRecords()) {
            array.put(record.toJson());
        }
        return new JSONObject().put("records", array);
    }

    @Override
    public void load(JSONObject data) {
        // When nothing is stored, the store's state is left as it is.
        if (data == null) {
            return;
        }
        try {
            JSONArray array = data.getJSONArray("records");
            List<EnrollmentRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A JSONException from any element ends the load before the state is replaced, so
                // a partly parsed list is never installed.
                records.add(EnrollmentRecord.fromJson(array.getJSONObject(i), config));
            }
            // Holding the store's lock makes reading the participants and version and assigning
            // the new state a single step for other code that locks the store.
            synchronized (store) {
                store.state = new ParticipantState(store.state.getParticipants(), records, store.state.getVersion());
            }
        } catch (JSONException e) {
            Logger.warn(ExperimentStore.logTag, "cannot load participant records", e);
        }
    }
}

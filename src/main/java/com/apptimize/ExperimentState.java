/*
 * An immutable snapshot of one device's experiment state: device and user ids, an attributes blob,
 * the parsed experiment, the selected test ids, a timestamp and an applied flag. getJson writes it
 * out and the JSONObject fromJson reads it back, with the legacy flag choosing ExperimentConfig or
 * ApiResponse as the experiment parser. The JSONArray fromJson builds a bare state from the first
 * config only. The with methods return changed copies instead of mutating.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentState {
    private final String deviceId;
    private final String userId;
    private final String attributesBlob;
    private final long createdAt;
    private final Experiment experiment;
    private final Set<Long> selectedTestIds;
    private final Long timestamp;
    private final boolean applied;

    public ExperimentState(String deviceId, String userId, String attributesBlob, long createdAt,
                           Experiment experiment, Set<Long> selectedTestIds, long timestamp, boolean applied) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.attributesBlob = attributesBlob;
        this.createdAt = createdAt;
        this.experiment = experiment;
        // Null becomes an empty set; otherwise the ids are copied and wrapped, so later changes to
        // the caller's set do not show here.
        this.selectedTestIds = selectedTestIds == null ? Collections.<Long>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(selectedTestIds));
        this.timestamp = timestamp;
        this.applied = applied;
    }

    public static ExperimentState fromJson(JSONObject json, Config config) throws JSONException {
        JSONObject data = json.getJSONObject("experiment");
        // Legacy parses with ExperimentConfig and no rule context, otherwise ApiResponse with the
        // config; getJson sets legacy for any experiment that is not an ApiResponse, so the two
        // methods round-trip.
        Experiment experiment = json.optBoolean("legacy", false)
                ? ExperimentConfig.fromJson(data, null) : ApiResponse.fromJson(data, config);
        Set<Long> selected = new HashSet<>();
        JSONArray ids = json.optJSONArray("selectedTestIds");
        // A missing selectedTestIds array yields an empty set.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            selected.add(ids.getLong(i));
        }
        // Missing strings become null, missing numbers 0 and a missing applied flag false.
        return new ExperimentState(json.optString("deviceId", null), json.optString("userId", null),
                json.optString("attributes", null), json.optLong("createdAt", 0L), experiment, selected,
                json.optLong("timestamp", 0L), json.optBoolean("applied", false));
    }

    public static ExperimentState fromJson(JSONArray configs, RuleContext context) throws RuleException {
        try {
            // An empty array returns null rather than a state; only index 0 is read and any later
            // entries are ignored.
            if (configs.length() == 0) {
                return null;
            }
            ExperimentConfig experiment = ExperimentConfig.fromJson(configs.getJSONObject(0), context);
            return new ExperimentState(null, null, null, 0L, experiment, null, 0L, false);
        } catch (JSONException e) {
            // JSON errors are rethrown as RuleException carrying only the message; the original
            // exception is not attached.
            throw new RuleException(e.getMessage());
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("userId", userId);
        json.put("attributes", attributesBlob);
        json.put("createdAt", createdAt);
        // The constructor takes a primitive long, so the boxed timestamp is never null here.
        json.put("timestamp", timestamp);
        json.put("applied", applied);
        json.put("legacy", !(experiment instanceof ApiResponse));
        json.put("experiment", experiment.toJson());
        JSONArray ids = new JSONArray();
        for (Long id : selectedTestIds) {
            ids.put(id.longValue());
        }
        json.put("selectedTestIds", ids);
        return json;
    }

    public ExperimentState withSelectedTestIds(Set<Long> ids) {
        return new ExperimentState(deviceId, userId, attributesBlob, createdAt, experiment, ids, timestamp, applied);
    }

    public ExperimentState withUserId(String id) {
        return new ExperimentState(deviceId, id, attributesBlob, createdAt, experiment, selectedTestIds, timestamp, applied);
    }

    public String getUserId() {
        return userId;
    }

    public String getAttributes() {
        // Gives "" for a null blob, while getAttributesBlob returns the field unchanged, null
        // included.
        return attributesBlob == null ? "" : attributesBlob;
    }

    public String getAttributesBlob() {
        return attributesBlob;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public Set<Long> getSelectedTestIds() {
        // Returns a new mutable copy on each call; changing it does not change this state.
        return new HashSet<>(selectedTestIds);
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isHydrated() {
        return applied;
    }
}

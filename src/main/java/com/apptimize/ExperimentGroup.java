/*
 * Parses one test group from JSON into its metadata, its variants and one Enrollment per variant.
 * Each variant object becomes a MethodVariant, NamedVariant or DynamicVariant depending on the
 * group's type. Each Enrollment gets the variant's bucket ranges plus the group's conditions
 * followed by the variant's own. Both lists are filled only in the constructor and handed out
 * read-only.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentGroup {
    private final Long id;
    private final Long testId;
    private final String name;
    private final String key;
    private final String type;
    private final int testVersion;
    private final int phase;
    private final Long startTime;
    private final long seed;
    private final List<TargetingRule> conditions;
    private final List<Enrollment> enrollments = new ArrayList<>();
    private final List<TestVariant> variants = new ArrayList<>();

    /**
     * Throws JSONException when id, name, type or variants is missing, or when any variant lacks
     * id or name.
     */
    ExperimentGroup(JSONObject json, RuleContext context) throws JSONException {
        id = json.getLong("id");
        // A missing testId falls back to the group id; each variant and enrollment built below
        // carries this testId.
        testId = json.has("testId") ? json.getLong("testId") : id;
        name = json.getString("name");
        key = json.optString("key", name);
        type = json.getString("type");
        testVersion = json.optInt("version", 1);
        phase = json.optInt("phase", 0);
        // Stays null when startTime is absent, which is why the field is a Long.
        startTime = json.has("startTime") ? Long.valueOf(json.getLong("startTime")) : null;
        seed = json.optLong("seed", id);
        conditions = ApiResponse.rules(json.optJSONArray("conditions"), context);
        JSONArray array = json.getJSONArray("variants");
        // Method-type groups look their variants up under MethodVariant.TYPE, a dot and the group
        // name; for a group named checkout that is TYPE + ".checkout". Other types use the bare
        // name.
        String lookupName = MethodVariant.TYPE.equals(type) ? MethodVariant.TYPE + "." + name : name;
        for (int i = 0; i < array.length(); i++) {
            JSONObject v = array.getJSONObject(i);
            long variantId = v.getLong("id");
            String variantName = v.getString("name");
            boolean usesDefault = v.optBoolean("default", false);
            TestVariant variant;
            if (MethodVariant.TYPE.equals(type)) {
                // The method name falls back to the variant's name when the JSON has no method
                // key.
                variant = new MethodVariant(lookupName, v.optString("method", variantName), usesDefault, testId, variantId);
            } else if (ConfigModel.NAMED.equals(type)) {
                variant = new NamedVariant(type, lookupName, variantName, v.opt("value"), usesDefault, testId, variantId);
            } else {
                // Every other type gets its raw value converted by TestVariant.typed for this
                // group's type.
                variant = new DynamicVariant(type, lookupName, variantName, TestVariant.typed(type, v.opt("value")),
                        usesDefault, testId, variantId);
            }
            variant.source = v;
            List<Range> ranges = new ArrayList<>();
            JSONArray r = v.optJSONArray("ranges");
            // No ranges array leaves the list empty; each range is a two-element array, so
            // [[0,50],[70,80]] gives Range(0,50) and Range(70,80).
            for (int j = 0; r != null && j < r.length(); j++) {
                JSONArray range = r.getJSONArray(j);
                ranges.add(new Range(range.getInt(0), range.getInt(1)));
            }
            // A fresh copy for each variant, so adding this variant's conditions never changes the
            // group-level list seen by the other variants; group rules come first.
            List<TargetingRule> all = new ArrayList<>(conditions);
            all.addAll(ApiResponse.rules(v.optJSONArray("conditions"), context));
            variants.add(variant);
            enrollments.add(new Enrollment(this, variantId, variantName, Collections.unmodifiableList(ranges),
                    Collections.unmodifiableList(all), variant));
        }
    }

    public Long getId() {
        return id;
    }

    public Long getTestId() {
        return testId;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getTestVersion() {
        return testVersion;
    }

    public int getPhase() {
        return phase;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getSeed() {
        return seed;
    }

    public List<TargetingRule> getConditions() {
        return conditions;
    }

    public List<Enrollment> getEnrollments() {
        return Collections.unmodifiableList(enrollments);
    }

    public List<TestVariant> getVariants() {
        return Collections.unmodifiableList(variants);
    }
}

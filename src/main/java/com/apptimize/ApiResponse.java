/*
 * Parses a metadata JSON object once, in the constructor, into its version, upload URLs, top-level
 * conditions, enabled feature flags, activation rules, experiment groups with their enrollments
 * gathered into one list, and snapshots. It keeps the original JSON for toJson. Every section's
 * targeting rules are built by the shared rules() helper with the same RuleContext. Getters hand
 * out read-only views. getEnrollment looks up an enrollment by variant id through a
 * VariantIdMatcher, and collectRequirements lists each activation rule's test.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends Experiment {
    private final JSONObject json;
    private final int version;
    private final List<String> uploadUrls = new ArrayList<>();
    private final List<TargetingRule> conditions;
    private final Map<String, List<TargetingRule>> featureFlags = new LinkedHashMap<>();
    private final List<ActivationRule> rules = new ArrayList<>();
    private final List<ExperimentGroup> groups = new ArrayList<>();
    private final List<Enrollment> enrollments = new ArrayList<>();
    private final List<Snapshot> snapshots = new ArrayList<>();

    ApiResponse(JSONObject json, RuleContext context) throws JSONException {
        this.json = json;
        // Both keys are required; if either is missing, ApiException is thrown before any field is
        // parsed.
        if (!json.has("version") || !json.has("experiments")) {
            throw new ApiException("metadata without version or experiments");
        }
        version = json.getInt("version");
        JSONArray urls = json.optJSONArray("uploadUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            uploadUrls.add(urls.getString(i));
        }
        // A missing "conditions" array yields an empty list.
        conditions = rules(json.optJSONArray("conditions"), context);
        JSONArray flags = json.optJSONArray("featureFlags");
        for (int i = 0; flags != null && i < flags.length(); i++) {
            JSONObject flag = flags.getJSONObject(i);
            // A flag with "enabled" false is skipped, and one without the key counts as enabled. A
            // repeated name replaces the earlier rules but keeps the first position: flags A, B, A
            // give map order A, B, with A's rules from the third entry.
            if (flag.optBoolean("enabled", true)) {
                featureFlags.put(flag.getString("name"), rules(flag.optJSONArray("conditions"), context));
            }
        }
        JSONArray array = json.optJSONArray("rules");
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(new ActivationRule(array.getJSONObject(i), context));
        }
        // The earlier check guarantees "experiments" exists. Each group's enrollments are appended
        // in group order, so enrollments holds every group's enrollments.
        array = json.getJSONArray("experiments");
        for (int i = 0; i < array.length(); i++) {
            ExperimentGroup group = new ExperimentGroup(array.getJSONObject(i), context);
            groups.add(group);
            enrollments.addAll(group.getEnrollments());
        }
        array = json.optJSONArray("snapshots");
        for (int i = 0; array != null && i < array.length(); i++) {
            snapshots.add(Snapshot.fromJson(array.getJSONObject(i)));
        }
    }

    public static ApiResponse fromJson(JSONObject json, Config config) throws JSONException {
        // A Config that is not a RuleContext makes every rule parse with a null context.
        return new ApiResponse(json, config instanceof RuleContext ? (RuleContext) config : null);
    }

    static List<TargetingRule> rules(JSONArray array, RuleContext context) throws JSONException {
        List<TargetingRule> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(TargetingRule.fromJson(array.getJSONObject(i), context));
        }
        // A null array yields an empty list, which is how optional keys such as ActivationRule's
        // "any" end up empty; the list is unmodifiable.
        return Collections.unmodifiableList(result);
    }

    public void accept(Selector visitor) {
        visitor.visit(this);
    }

    /**
     * Both this and toJson return the stored object itself, so changes a caller makes to it show
     * in later calls.
     */
    public JSONObject getJson() throws JSONException {
        return json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<String> getUploadUrls() {
        // The lists are filled only in the constructor, so these read-only views never change
        // after construction.
        return Collections.unmodifiableList(uploadUrls);
    }

    public List<TargetingRule> getConditions() {
        return conditions;
    }

    public Map<String, List<TargetingRule>> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlags);
    }

    public List<ActivationRule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    public List<ExperimentGroup> getExperimentGroups() {
        return Collections.unmodifiableList(groups);
    }

    public List<Enrollment> getEnrollments() {
        return Collections.unmodifiableList(enrollments);
    }

    /**
     * Stops at the first enrollment the matcher accepts. The result is whatever the matcher stored
     * in found, or null if it stored nothing.
     */
    public Enrollment getEnrollment(long variantId) {
        AtomicReference<Enrollment> found = new AtomicReference<>();
        VariantIdMatcher matcher = new VariantIdMatcher(this, variantId, found);
        for (Enrollment enrollment : enrollments) {
            if (matcher.matches(enrollment)) {
                break;
            }
        }
        return found.get();
    }

    public List<Snapshot> getSnapshots() {
        return Collections.unmodifiableList(snapshots);
    }

    @Override
    public List<ActiveTest> collectRequirements() {
        // One entry per activation rule in rule order; a test shared by two rules appears twice.
        List<ActiveTest> result = new ArrayList<>();
        for (ActivationRule rule : rules) {
            result.add(rule.getActiveTest());
        }
        return result;
    }

    @Override
    public List<String> getTags() {
        return Collections.emptyList();
    }

    @Override
    public int getWeight() {
        return 0;
    }
}

/*
 * Parses one activation rule from JSON into its "any" conditions, optional "all" conditions and
 * the test it activates, and exposes them through getters.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationRule {
    private final List<TargetingRule> anyConditions;
    private final List<TargetingRule> allConditions;
    private final ActiveTest activeTest;

    ActivationRule(JSONObject json, RuleContext context) throws JSONException {
        anyConditions = ApiResponse.rules(json.optJSONArray("any"), context);
        // A missing "all" key leaves null here, while a missing "any" array gives an empty list,
        // because rules() treats a null array as empty.
        allConditions = json.has("all") ? ApiResponse.rules(json.getJSONArray("all"), context) : null;
        // "test" is required: getJSONObject throws JSONException when it is absent, so the whole
        // rule fails to parse.
        activeTest = ActiveTest.fromJson(json.getJSONObject("test"));
    }

    public List<TargetingRule> getAnyConditions() {
        return anyConditions;
    }

    public List<TargetingRule> getAllConditions() {
        return allConditions;
    }

    public ActiveTest getActiveTest() {
        return activeTest;
    }
}

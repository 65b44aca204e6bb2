/*
 * Wraps a list of targeting rules; fromJson builds it from the optional "rules" array, passing
 * null as the second argument.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Targeting {
    private final List<TargetingRule> rules;

    Targeting(List<TargetingRule> rules) {
        this.rules = rules;
    }

    public static Targeting fromJson(JSONObject json) throws JSONException {
        return new Targeting(ApiResponse.rules(json.optJSONArray("rules"), null));
    }
}

/*
 * Builds a TestVariant from JSON, where type and name are required and variant, default, testId
 * and variantId are optional. MethodVariant's type gives a MethodVariant and "visual" gives a
 * NamedVariant with the raw value. Any other type gives a DynamicVariant whose value is converted
 * by TestVariant.typed. The source JSON is kept on the result.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigModel {
    static final String NAMED = "visual";

    private ConfigModel() {
    }

    public static TestVariant fromJson(JSONObject json, Config config) throws JSONException {
        // getString throws JSONException when type or name is missing.
        String type = json.getString("type");
        String name = json.getString("name");
        String variant = json.optString("variant", null);
        boolean usesDefault = json.optBoolean("default", false);
        // Ids stay null when absent instead of defaulting to zero.
        Long testId = json.has("testId") ? Long.valueOf(json.getLong("testId")) : null;
        Long variantId = json.has("variantId") ? Long.valueOf(json.getLong("variantId")) : null;
        TestVariant result;
        if (MethodVariant.TYPE.equals(type)) {
            result = new MethodVariant(name, variant, usesDefault, testId, variantId);
        } else if (NAMED.equals(type)) {
            result = new NamedVariant(type, name, variant, json.opt("value"), usesDefault, testId, variantId);
        } else {
            result = new DynamicVariant(type, name, variant, TestVariant.typed(type, json.opt("value")), usesDefault,
                    testId, variantId);
        }
        result.source = json;
        return result;
    }
}

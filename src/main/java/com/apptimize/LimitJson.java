/*
 * Tracked event that carries one int limit, copied from a LimitedBuilder at construction;
 * writeSpecific emits it as a single JSON field, while writeTo writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LimitJson extends TrackedEvent {
    private int limit;

    protected LimitJson(LimitedBuilder<?> builder) {
        super(builder);
        limit = LimitedBuilder.getLimit(builder);
    }

    /**
     * Uses RequestType.LIMITED; the limit stays 0 unless setLimit is called before build.
     */
    public static LimitedBuilder<?> createDefaultBuilder() {
        return new DefaultLimitedBuilder(RequestType.LIMITED);
    }

    @Override
    protected void writeSpecific(JSONObject json) throws JSONException {
        json.put("limit", limit);
    }

    @Override
    protected void writeTo(JSONObject json) {}
}

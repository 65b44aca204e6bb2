/*
 * Holds a stored name along with test, variant and phase ids read from JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class StoredEntry {
    final String name;
    final long testId;
    final long variantId;
    final long phase;

    private StoredEntry(String name, long testId, long variantId, long phase) {
        this.name = name;
        this.testId = testId;
        this.variantId = variantId;
        this.phase = phase;
    }

    static StoredEntry fromJson(JSONObject json) {
        // Missing fields do not throw: the name becomes null and each id becomes -1.
        return new StoredEntry(json.optString("name", null), json.optLong("testId", -1L), json.optLong("variantId", -1L), json.optLong("phase", -1L));
    }
}

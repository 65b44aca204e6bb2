/*
 * Holds one user's assignment to a test variant in a phase, plus a participated flag and named
 * metric totals. It round-trips through toJson and fromJson. Metric updates go through the
 * synchronized Values holder, so toJson can take a consistent snapshot while other threads add to
 * it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentRecord {
    final Ids enrollment;
    /**
     * Refers to the same Ids object as enrollment.
     */
    final Ids experiment;
    final Values values;
    private final long testId;
    private final long variantId;
    private final long phase;
    private boolean participated;

    public EnrollmentRecord(long testId, long variantId, long phase) {
        this.testId = testId;
        this.variantId = variantId;
        this.phase = phase;
        this.enrollment = new Ids(testId, variantId);
        this.experiment = enrollment;
        this.values = new Values();
    }

    public static EnrollmentRecord fromJson(JSONObject json, Config config) throws JSONException {
        // testId and variantId are required, and getLong throws JSONException when either is
        // missing; phase defaults to -1.
        EnrollmentRecord record = new EnrollmentRecord(json.getLong("testId"), json.getLong("variantId"), json.optLong("phase", -1L));
        // Reads false when the key is absent.
        record.participated = json.optBoolean("participated");
        JSONObject metrics = json.optJSONObject("metrics");
        if (metrics != null) {
            for (Iterator<String> it = metrics.keys(); it.hasNext(); ) {
                String key = it.next();
                // Any metric value that cannot be read as a number throws JSONException and fails
                // the whole parse.
                record.values.set(key, metrics.getDouble(key));
            }
        }
        return record;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("testId", testId);
        json.put("variantId", variantId);
        json.put("phase", phase);
        json.put("participated", participated);
        // Writes a copy of the metrics, so later updates to values do not change this JSON.
        json.put("metrics", new JSONObject(values.snapshot()));
        return json;
    }

    public long getExperimentId() {
        return testId;
    }

    public long getVariantId() {
        return variantId;
    }

    /**
     * Sets the participated flag; nothing in this class clears it again.
     */
    public synchronized void markRemoved() {
        participated = true;
    }

    static final class Ids {
        private final long testId;
        private final long variantId;

        Ids(long testId, long variantId) {
            this.testId = testId;
            this.variantId = variantId;
        }

        /**
         * Gives the variant id, not the test id.
         */
        long getId() {
            return variantId;
        }

        long getVariantId() {
            return variantId;
        }

        String getName() {
            // Joins both ids, so test 12 and variant 34 give "12/34".
            return testId + "/" + variantId;
        }
    }

    static final class Values {
        private final Map<String, Double> map = new HashMap<>();

        /**
         * Overwrites any earlier value for the key.
         */
        synchronized void set(String key, double value) {
            map.put(key, value);
        }

        synchronized void add(String key, double value) {
            Double old = map.get(key);
            // Accumulates: add("x", 2) twice on an empty map leaves 4.0, and an absent key starts
            // at the value added.
            map.put(key, old == null ? value : old + value);
        }

        synchronized Map<String, Double> snapshot() {
            return new HashMap<>(map);
        }
    }
}

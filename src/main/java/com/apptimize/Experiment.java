/*
 * An abstract experiment configuration that serializes itself to JSON and reports its
 * requirements, tags and weight; by default it has no upload URLs and version 0.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Experiment {
    protected Experiment() {
    }

    public abstract JSONObject toJson() throws JSONException;

    public abstract List<ActiveTest> collectRequirements();

    public abstract List<String> getTags();

    public abstract int getWeight();

    public List getUploadUrls() {
        return Collections.emptyList();
    }

    public int getVersion() {
        return 0;
    }
}

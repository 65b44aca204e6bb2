package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;

// A node of the tracked view tree, or its root
public interface ViewConfig {
    void collectDescendants(Set<ViewConfig> set);

    List<PathSegment> getPath();

    ViewState getState();

    void restoreValues(boolean force, Set<ViewConfig> set);

    JSONObject toJson() throws JSONException;
}

/*
 * Works out, node by node down the view tree, which view changes apply there. root holds the raw
 * change list with an empty path; each resolve call builds a child state whose path is one segment
 * longer, then keeps every change whose path selector matches the end of that path and whose
 * property name the tag set resolves for the view. Child states share the root's change list and
 * version, while each has its own values and effects.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The view changes that reach one node of the view tree, and those it sets itself
public class ViewState {
    /**
     * Shared state with no changes, no path and no version; resolve never writes into it, only
     * into the new state it builds.
     */
    private static final ViewState EMPTY = new ViewState(Collections.<JSONObject>emptyList(),
            Collections.<PathSegment>emptyList(), null);

    private final List<JSONObject> changes;
    private final List<PathSegment> path;
    private final Integer version;
    private final Map<ViewProperty, Object> values = new LinkedHashMap<>();
    private final List<ViewEffect> effects = new ArrayList<>();

    private ViewState(List<JSONObject> changes, List<PathSegment> path, Integer version) {
        this.changes = changes;
        this.path = path;
        this.version = version;
    }

    public static ViewState empty() {
        return EMPTY;
    }

    // Each change: {"path": [segments, last the view's own], "property": name, "value": json, "test": name}
    static ViewState root(List<JSONObject> changes, Integer version) {
        return new ViewState(changes, Collections.<PathSegment>emptyList(), version);
    }

    public ViewState resolve(PathSegment segment, PropertyContext context) {
        // Copied so the parent's path is left unchanged and sibling nodes never see each other's
        // segments.
        List<PathSegment> childPath = new ArrayList<>(path);
        childPath.add(segment);
        ViewState state = new ViewState(changes, childPath, version);
        for (JSONObject change : changes) {
            if (!matches(change.optJSONArray("path"), childPath)) {
                continue;
            }
            // A property name that the tags don't know for this view is skipped, so a change never
            // aborts the whole resolve.
            ViewProperty property = context.tags.getProperty(context.view, change.optString("property"));
            if (null == property) {
                continue;
            }
            Object value = change.opt("value");
            // A later change for the same property replaces the value, but both changes stay in
            // effects; the LinkedHashMap keeps each property's first insertion order.
            state.values.put(property, value);
            // A change without a test field gives an effect whose event is null.
            state.effects.add(new ViewEffect(change.optString("test", null), property, value));
        }
        return state;
    }

    // The selector names the last segments of the path
    private static boolean matches(JSONArray selector, List<PathSegment> path) {
        // A missing or empty selector never matches, nor one with more segments than the path.
        if (null == selector || selector.length() == 0 || selector.length() > path.size()) {
            return false;
        }
        // With path [a, b, c] and selector [b, c] the offset is 1, so b is matched against the
        // second segment and c against the third; selector [c] checks only the last segment.
        int offset = path.size() - selector.length();
        for (int i = 0; i < selector.length(); i++) {
            if (!path.get(offset + i).matches(selector.optString(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when there are no changes at all, not when this node got none.
     */
    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public List<ViewEffect> getEffects() {
        return effects;
    }

    /**
     * A fresh empty list on each call; no bindings are produced.
     */
    public List<ViewBinding> getBindings() {
        return new ArrayList<>();
    }

    public Integer getVersion() {
        return version;
    }

    Map<ViewProperty, Object> getValues() {
        return values;
    }
}

/*
 * Keeps properties in the order they were added and scans them linearly, filtering by appliesTo.
 * When two properties share a name for the same view, the first one added wins. getProperties
 * reports, for every matching property, its name and current value as a JSON array.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The view properties the visual engine knows, by view class
public class LogTag {
    /**
     * Copy-on-write, so properties can be added while a lookup iterates.
     */
    private final List<ViewProperty<?, ?, ?>> properties = new CopyOnWriteArrayList<>();

    public void add(ViewProperty<?, ?, ?> property) {
        properties.add(property);
    }

    public ViewProperty getProperty(View view, String name) {
        for (ViewProperty<?, ?, ?> property : properties) {
            // Returns the first property that applies to the view and has that name, or null if
            // none does.
            if (property.appliesTo(view) && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    // Each property of the view with its current value
    public JSONArray getProperties(View view) throws JSONException {
        JSONArray array = new JSONArray();
        for (ViewProperty<?, ?, ?> property : properties) {
            if (!property.appliesTo(view)) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("name", property.getName());
            // A property whose read fails is listed with a JSON null value instead of aborting the
            // whole array. Other JSON errors still propagate to the caller.
            try {
                json.put("value", property.get(view));
            } catch (PropertyAccessException e) {
                json.put("value", JSONObject.NULL);
            }
            array.put(json);
        }
        return array;
    }
}

/*
 * Builds a JSON object from the target state's values, keyed by property name. The view argument
 * is not read.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

// The values that the view's state sets, by property name
class PropertyValuesJson extends JSONObject {
    PropertyValuesJson(ViewTargetBase target, View view) {
        for (Map.Entry<ViewProperty, Object> entry : target.state.getValues().entrySet()) {
            try {
                put(entry.getKey().getName(), entry.getValue());
            } catch (JSONException e) {
                // A value that JSON rejects, such as a non-finite double, is logged and skipped,
                // and the other properties are still written.
                Logger.error(ViewTargetBase.TAG, "Bad value for " + entry.getKey().getName(), e);
            }
        }
    }
}

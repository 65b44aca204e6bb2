/*
 * Reads the target state's values and writes each one to the view through its ViewProperty.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

import java.util.Map;

// Sets the values of a view's state, keeping the originals, and restores the rest
class StateApplyTask extends BaseTask {
    private final ViewTargetBase target;
    private final View view;

    StateApplyTask(ViewTargetBase target, View view) {
        this.target = target;
        this.view = view;
    }

    @Override
    public void run() {
        Map<ViewProperty, Object> changes = target.state.getValues();
        target.scheduleReset(changes.keySet());
        // The updating flag is raised while the view changes and restored in finally, even after
        // an error, so a nested run keeps an outer true.
        boolean wasUpdating = target.updating;
        target.updating = true;
        try {
            for (Map.Entry<ViewProperty, Object> entry : changes.entrySet()) {
                ViewProperty property = entry.getKey();
                // Only the first original of a property is kept, so a repeated apply does not
                // replace the pre-change value with an applied one.
                if (!target.values.containsKey(property)) {
                    target.values.put(property, property.get(view));
                }
                property.set(view, entry.getValue());
            }
        } catch (PropertyAccessException | JSONException e) {
            Logger.error(ViewTargetBase.TAG, "Cannot apply view state", e);
        } finally {
            target.updating = wasUpdating;
        }
    }
}

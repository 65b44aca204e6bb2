package com.apptimize;

import android.view.View;

import org.json.JSONException;

// The app set a changed property itself: keep its value as the one to restore
class PropertyCaptureTask extends BaseTask {
    private final ViewTargetBase target;
    private final ViewProperty property;
    private final View view;

    PropertyCaptureTask(ViewTargetBase target, ViewProperty property, View view) {
        this.target = target;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            target.values.put(property, property.get(view));
        } catch (PropertyAccessException | JSONException e) {
            Logger.error(ViewTargetBase.TAG, "Cannot read " + property.getName(), e);
        }
    }
}

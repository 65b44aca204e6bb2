package com.apptimize;

import android.view.View;

import java.util.Map;

// What a view's state is resolved against: its properties and the values kept for them
class PropertyContext {
    final LogTag tags;
    final View view;
    final Map<ViewProperty<?, ?, ?>, Object> values;

    PropertyContext(LogTag tags, View view, Map<ViewProperty<?, ?, ?>, Object> values) {
        this.tags = tags;
        this.view = view;
        this.values = values;
    }
}

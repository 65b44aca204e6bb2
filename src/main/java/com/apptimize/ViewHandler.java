/*
 * Holds the log tags, activity dispatcher and event sink that tracked view nodes share, and builds
 * the node for each view. Adapter-backed groups get a ViewChildCollector and every other view a
 * ViewTargetBase; both receive this handler, so they reach the shared objects through its getters.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

// Makes the tree's nodes and hands them what they share
public class ViewHandler {
    static boolean shortCircuit;
    static boolean flowFlag;

    private final LogTag tags;
    private final ActivityDispatcher dispatcher;
    private final EventSink sink;

    ViewHandler(LogTag tags, ActivityDispatcher dispatcher, EventSink sink) {
        this.tags = tags;
        this.dispatcher = dispatcher;
        this.sink = sink;
    }

    LogTag getTags() {
        return tags;
    }

    ActivityDispatcher getDispatcher() {
        return dispatcher;
    }

    EventSink getSink() {
        return sink;
    }

    /**
     * Every non-null view counts as tracked.
     */
    boolean isTracked(View view) {
        return null != view;
    }

    MetricsSink createTarget(View view, ViewConfig parent, Integer position) {
        // Only groups that ViewUtils.isSupported accepts, list-style and adapter-animator groups,
        // get a child collector; any other ViewGroup, such as a plain layout, gets the base target
        // like a single view.
        if (view instanceof ViewGroup && ViewUtils.isSupported((ViewGroup) view)) {
            return new ViewChildCollector((ViewGroup) view, parent, position, this);
        }
        return new ViewTargetBase(view, parent, position, this);
    }
}

/*
 * Callbacks for a test being seen and for an event with its type and attributes.
 */
package com.apptimize;

import java.util.Map;

public interface StateListener {
    void onTestSeen(long testId);

    void onEvent(String eventName, EventType eventType, Map<String, Object> attributes);
}

// Stand-in for the outside analytics library that ExperimentManager.initReflection finds by reflection
// (class name and the two static methods it looks up); it only records what it receives.
package com.outside.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Analytics {
    public static final List<String> calls = new ArrayList<>();

    private Analytics() {
    }

    public static synchronized void logEvent(String event, Map<String, Object> properties) {
        calls.add("logEvent " + event + " " + properties);
    }

    public static synchronized void setUserPropertyList(String name, String[] values) {
        calls.add("setUserPropertyList " + name + " " + Arrays.toString(values));
    }
}

/*
 * Holds device properties as a read-only copy made at construction, so later changes to the
 * caller's map are not seen.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Device properties that targeting can refer to
class DeviceInfo {
    private final Map<String, Object> properties;

    DeviceInfo(Map<String, Object> properties) {
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
    }

    Map<String, Object> getProperties() {
        return properties;
    }
}

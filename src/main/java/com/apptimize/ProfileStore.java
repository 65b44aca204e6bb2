/*
 * Holds the DeviceInfo and a volatile map from names to sets of numeric ids, and getProfileSets
 * turns those ids into strings for targeting. A ProfileChangeListener can be set while holding
 * this object's lock. getCacheLayer returns a new pipeline step whose enter and exit do nothing.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The device profile and the named id sets (deviceInfo) that targeting can refer to. */
public class ProfileStore {
    static final String TAG = ProfileStore.class.getSimpleName();

    /**
     * The map starts as the immutable empty map, so an update has to assign a new map, and
     * volatile makes that assignment visible to other threads.
     */
    volatile Map<String, Set<Long>> idsByName = Collections.emptyMap();
    private final DeviceInfo deviceInfo;
    private ProfileChangeListener listener;

    public ProfileStore(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    synchronized void setListener(ProfileChangeListener listener) {
        this.listener = listener;
    }

    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    PipelineStep getCacheLayer() {
        return new PipelineStep() {
            @Override
            public void enter(Experiment experiment) {
            }

            @Override
            public void exit(Experiment experiment) {
            }
        };
    }

    /**
     * Builds a fresh map on every call, so callers can change the result without touching the
     * store. For example, {"beta": {12, 7}} becomes {"beta": {"12", "7"}}. idsByName is read only
     * once, in the loop header, so a concurrent replacement cannot mix two maps.
     */
    Map<String, Set<String>> getProfileSets() {
        Map<String, Set<String>> result = new HashMap<>();
        for (Map.Entry<String, Set<Long>> entry : idsByName.entrySet()) {
            Set<String> ids = new HashSet<>();
            for (Long id : entry.getValue()) {
                ids.add(String.valueOf(id));
            }
            result.put(entry.getKey(), ids);
        }
        return result;
    }
}

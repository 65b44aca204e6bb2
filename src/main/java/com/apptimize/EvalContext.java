/*
 * The constructor replaces each null collection with an empty one, so the ValueSource lookups that
 * read flags, profile sets and records need no null checks. deviceProperties and config are
 * assigned after construction. getClientInfo merges device properties and all attributes into a
 * new map.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// What targeting rules are evaluated against: attributes, feature flags, data records, profile sets.
public class EvalContext {
    final KeyValueStore attributeSource;
    final Map<String, Object> attributes;
    final Map<String, Object> allAttributes;
    final Map<String, Boolean> flags;
    final List<Map<String, Object>> records;
    final Map<String, Set<String>> profileSets;
    final long now;
    final int version;
    /**
     * Starts empty, so getClientInfo and lookups work before any properties are assigned.
     */
    Map<String, ?> deviceProperties = Collections.emptyMap();
    /**
     * Stays null until assigned, and getConfig returns it as is.
     */
    Config config;

    public EvalContext(KeyValueStore attributeSource, Map<String, Object> attributes, Map<String, Object> allAttributes,
                       Map<String, Boolean> flags, List<Map<String, Object>> records, Map<String, Set<String>> profileSets,
                       long now, int version) {
        this.attributeSource = attributeSource;
        // The empty defaults cannot be modified, so code that writes into an unset map would
        // throw.
        this.attributes = attributes != null ? attributes : Collections.<String, Object>emptyMap();
        this.allAttributes = allAttributes != null ? allAttributes : Collections.<String, Object>emptyMap();
        this.flags = flags != null ? flags : Collections.<String, Boolean>emptyMap();
        this.records = records != null ? records : Collections.<Map<String, Object>>emptyList();
        this.profileSets = profileSets != null ? profileSets : Collections.<String, Set<String>>emptyMap();
        this.now = now;
        this.version = version;
    }

    public AttributeProvider getAttributeProvider() {
        return attributeSource;
    }

    public Config getConfig() {
        return config;
    }

    // values that URL templates may name: device properties, then attributes
    public Map<String, Object> getClientInfo() {
        // An attribute replaces a device property of the same name: device "os"="android" and
        // attribute "os"="x" give "x".
        Map<String, Object> info = new HashMap<String, Object>(deviceProperties);
        info.putAll(allAttributes);
        return info;
    }

    /**
     * Returns the version value passed to the constructor.
     */
    public int getDeviceId() {
        return version;
    }
}

package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// A map of strings that another map matches when it holds all of its entries.
public class VersionComparator {
    private final Map<String, String> values;

    public VersionComparator(Map<String, String> values) {
        this.values = values != null ? new HashMap<String, String>(values) : Collections.<String, String>emptyMap();
    }

    // 0 when other holds every entry of this map, else -1
    public int compare(VersionComparator other, ComparisonOptions options) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = other.values.get(entry.getKey());
            if (value == null || (options.ignoreCase ? !value.equalsIgnoreCase(entry.getValue()) : !value.equals(entry.getValue()))) {
                return -1;
            }
        }
        return 0;
    }

    public static JSONArray toJson(List<VersionComparator> items) {
        JSONArray array = new JSONArray();
        for (VersionComparator item : items) {
            array.put(new JSONObject(item.values));
        }
        return array;
    }
}

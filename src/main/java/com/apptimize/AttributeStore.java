/*
 * Thread-safe list of attribute records; getRecords copies the list but not the maps inside it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttributeStore {
    private final List<Map<String, Object>> records = new ArrayList<>();

    public synchronized List<Map<String, Object>> getRecords() {
        return new ArrayList<>(records);
    }
}

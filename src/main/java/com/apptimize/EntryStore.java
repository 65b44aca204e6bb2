/*
 * Holds pending entries in a synchronized list, oldest first, and hands out copies of it. Removal
 * is by object identity, so only the JSONObjects returned by getEntries can be removed, not equal
 * copies of them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The pending (not yet uploaded) event entries, oldest first. */
class EntryStore {
    private final List<JSONObject> entries = new ArrayList<>();

    synchronized void add(JSONObject entry) {
        entries.add(entry);
    }

    synchronized List<JSONObject> getEntries() {
        return new ArrayList<>(entries);
    }

    synchronized void removeAll(List<?> uploaded) {
        for (Object entry : uploaded) {
            for (int i = 0; i < entries.size(); i++) {
                // Compares by identity, and each uploaded object removes at most one occurrence;
                // an entry with equal content but a different object stays.
                if (entries.get(i) == entry) {
                    entries.remove(i);
                    break;
                }
            }
        }
    }

    synchronized boolean isEmpty() {
        return entries.isEmpty();
    }
}

/*
 * Declares a single test that accepts or rejects a map entry keyed by a string.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    public boolean accept(Map.Entry<String, Object> entry);
}

/*
 * A hash map created holding one key and value, which also keeps a reference to an
 * ExperimentManager.
 */
package com.apptimize;

import java.util.HashMap;

class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentManager manager;

    SingleAttributeMap(ExperimentManager manager, String key, Object value) {
        this.manager = manager;
        put(key, value);
    }
}

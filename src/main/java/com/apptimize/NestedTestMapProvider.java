/*
 * Fetches a map from long keys to string-keyed maps by running a NestedTestMapLookup through
 * TaskRunner.runAndWait. The result starts as null, so null is returned if the lookup stores
 * nothing.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class NestedTestMapProvider extends ValueProvider<Map<Long,Map<String,Object>>>{

    final ApptimizeOptions options;

    NestedTestMapProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> getValue() {
        final AtomicReference<Map<Long, Map<String, Object>>> result =
                new AtomicReference<Map<Long, Map<String, Object>>>(null);
        TaskRunner.runAndWait(new NestedTestMapLookup(this, result));
        return result.get();
    }

}

/*
 * Fetches test info keyed by string by running a TestInfoLookup through TaskRunner.runAndWait. The
 * AtomicReference starts as null, so null comes back if the lookup stores no map.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapProvider extends ValueProvider<Map<String, ApptimizeTestInfo>> {

    final ApptimizeOptions options;

    TestInfoMapProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> getValue() {
        final AtomicReference<Map<String, ApptimizeTestInfo>> result =
                new AtomicReference<Map<String, ApptimizeTestInfo>>(null);
        TaskRunner.runAndWait(new TestInfoLookup(this, result));
        return result.get();
    }

}

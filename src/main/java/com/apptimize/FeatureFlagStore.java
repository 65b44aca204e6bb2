/*
 * Evaluates each named flag's rules against a request context and keeps the resulting on/off map,
 * replacing it whole on each update.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Feature flags by name: on when every condition of the flag holds in the context
class FeatureFlagStore {
    private Map<String, Boolean> flags = new HashMap<>();

    synchronized void update(Map<String, List<TargetingRule>> definitions, RequestContext context) {
        Map<String, Boolean> result = new HashMap<>();
        if (definitions != null) {
            for (Map.Entry<String, List<TargetingRule>> entry : definitions.entrySet()) {
                // A flag starts on; a null or empty rule list leaves it on, a rule returning null
                // counts as false, and the first false stops evaluating the rest.
                boolean on = true;
                if (entry.getValue() != null) {
                    for (TargetingRule rule : entry.getValue()) {
                        Boolean value = rule.evaluate(context);
                        if (value == null || !value.booleanValue()) {
                            on = false;
                            break;
                        }
                    }
                }
                result.put(entry.getKey(), on);
            }
        }
        // The old map is swapped out rather than changed, so a map returned by getFlags earlier
        // never changes after the swap.
        flags = result;
    }

    synchronized Map<String, Boolean> getFlags() {
        return flags;
    }
}

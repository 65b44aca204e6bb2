/*
 * Fills the shared values map with each variant of the groups it handles, keyed by variant name.
 * An optional DefaultsFilter can veto a variant only by answering FALSE. The other fields are kept
 * but not read by apply.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Puts the entries of the groups whose winner applies to everyone under their names
class DefaultsCollector extends TypedHandler<ExperimentGroup, Boolean> {
    private final Map<String, TestVariant> values;
    private final Map<String, Long> keys;
    private final List<ActiveTest> activeTests;
    private final Config config;
    ContextFilter contextFilter;
    DefaultsFilter defaultsFilter;

    DefaultsCollector(Map<String, TestVariant> values, Map<String, Long> keys,
                      List<ActiveTest> activeTests, Config config) {
        super(ExperimentGroup.class, true);
        this.values = values;
        this.keys = keys;
        this.activeTests = activeTests;
        this.config = config;
    }

    @Override
    protected Boolean apply(ExperimentGroup group) {
        // A group with no variant list adds nothing and reports false.
        if (group.getVariants() == null) {
            return false;
        }
        for (TestVariant variant : group.getVariants()) {
            // With no filter every variant is kept, and so is any variant for which the filter
            // returns null.
            if (defaultsFilter == null || !Boolean.FALSE.equals(defaultsFilter.handle(variant))) {
                // A later variant with the same name overwrites an earlier one; if two groups both
                // have "color", the last one handled wins.
                values.put(variant.getName(), variant);
            }
        }
        return getValue();
    }
}

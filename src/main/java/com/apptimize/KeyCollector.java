/*
 * Gathers into a set the non-null keys of each enrollment it is handed, and returns the handler's
 * current value after each one.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector extends TypedHandler<Enrollment, Boolean> {
    ContextFilter contextFilter;
    TestIdFilter idFilter;
    Set<String> keys = new HashSet<>();

    KeyCollector() {
        super(Enrollment.class, true);
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        // Duplicate keys collapse into one set entry. Enrollments without a key are skipped.
        if (enrollment.getKey() != null) {
            keys.add(enrollment.getKey());
        }
        return getValue();
    }
}

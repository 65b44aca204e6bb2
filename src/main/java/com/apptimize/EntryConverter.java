/*
 * Turns a StoredEntry into an EnrollmentRecord and marks existing participant records from stored
 * entries.
 */
package com.apptimize;

import java.util.Map;

class EntryConverter {
    static EnrollmentRecord convert(StoredEntry entry) {
        // -1 in either id means the entry holds no enrollment, so no record is built.
        if (entry.testId == -1L || entry.variantId == -1L) {
            return null;
        }
        return new EnrollmentRecord(entry.testId, entry.variantId, entry.phase);
    }

    static void apply(StoredEntry entry, Map<Long, EnrollmentRecord> participants) {
        // The participants map is looked up by variant id, not test id; an entry with no record
        // does nothing.
        EnrollmentRecord record = participants.get(entry.variantId);
        if (record != null) {
            record.markRemoved();
        }
    }
}

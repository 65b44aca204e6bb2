/*
 * Collects every data record in the context that has the field, each converted by stringMap.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The data records that carry the field, as maps of strings.
public class EventFieldSource extends ValueSource {
    public EventFieldSource(String field) {
        super(field);
    }

    @Override
    String key() {
        return "event";
    }

    @Override
    Object lookup(EvalContext context) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, Object> record : context.records) {
            // Null records are skipped, and a record qualifies by having the key, even if the
            // value under it is null.
            if (record != null && record.containsKey(field)) {
                found.add(stringMap(record));
            }
        }
        // Returns null rather than an empty list when no record has the field; two matching
        // records give a list of two maps.
        return found.isEmpty() ? null : found;
    }
}

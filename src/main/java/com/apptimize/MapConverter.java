package com.apptimize;

import java.util.HashMap;
import java.util.Map;

final class MapConverter {
    private MapConverter() {
    }

    // copies the entries whose value has the given type, converting the others to strings when the type is String
    static <K, V> Map<K, V> castValues(Map<K, ?> map, Class<V> type) {
        Map<K, V> result = new HashMap<K, V>();
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (type.isInstance(value)) {
                result.put(entry.getKey(), type.cast(value));
            } else if (value != null && type == String.class) {
                result.put(entry.getKey(), type.cast(value.toString()));
            }
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}

/*
 * toMap and toList walk a parsed tree recursively through fromJsonValue: nested objects become
 * HashMaps, arrays become ArrayLists and JSON null becomes Java null. toJsonObject and toJsonArray
 * walk the other way through toJsonValue, where Java null becomes JSONObject.NULL and Object
 * arrays become JSON arrays. fromJson only maps a JSONObject. valuesEqual compares values from
 * either side without regard to their boxed number types. Every entry point returns an empty
 * container on null input instead of null.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Converts between org.json values and plain maps and lists
final class JsonMapper {
    private JsonMapper() {
    }

    static <K> Map<K, Object> toMap(JSONObject json) {
        Map<K, Object> map = new HashMap<K, Object>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The cast is unchecked and erased, so nothing is checked here: the keys are always
            // Strings, whatever K the caller names.
            @SuppressWarnings("unchecked") K k = (K) key;
            map.put(k, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            Object value = fromJsonValue(array.opt(i));
            // Integers inside arrays are widened to Long, so [1, 2.5] becomes [1L, 2.5]. Map
            // values and nested lists keep their own types; a nested list is widened by its own
            // toList call.
            list.add(value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return list;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Checked after the container cases, so a JSON null value becomes a Java null entry in the
        // map or list.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // Keys are stringified with String.valueOf, so a null key becomes "null". A value
                // that put rejects, such as a non-finite double, is logged and skipped, and the
                // other entries are still mapped.
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                Logger.warn(JsonMapper.class.getSimpleName(), "value not mapped: " + entry.getKey(), e);
            }
        }
        return json;
    }

    static JSONArray toJsonArray(Collection<?> list) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (Object value : list) {
            array.put(toJsonValue(value));
        }
        return array;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return toJsonArray((Collection<?>) value);
        }
        // An Object array is copied into a list so it is written as a JSON array. Primitive arrays
        // are not Object[], so they fall through and are returned unchanged.
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Object[]) value) {
                list.add(item);
            }
            return toJsonArray(list);
        }
        return value;
    }

    @SuppressWarnings("rawtypes")
    static Map fromJson(Object json) {
        // Anything but a JSONObject, including null or a JSONArray, gives a new empty HashMap.
        return json instanceof JSONObject ? toMap((JSONObject) json) : new HashMap<String, Object>();
    }

    // Equal values, numbers compared by value whatever their boxed type
    static boolean valuesEqual(Object a, Object b) {
        // Two nulls are equal. A null against a value is not.
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            // If either side is floating point, both are compared as doubles, so Integer 1 equals
            // Double 1.0. Otherwise both are compared as longs, so Integer 3 equals Long 3.
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        // CharSequences compare by content, so a StringBuilder holding "ab" equals the String
        // "ab".
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return a.toString().equals(b.toString());
        }
        return a.equals(b);
    }
}

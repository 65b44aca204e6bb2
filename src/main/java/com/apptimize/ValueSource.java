package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// Where a targeting rule takes its value from; the JSON key names the kind, its value the field.
public abstract class ValueSource {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    final String field;

    ValueSource(String field) {
        this.field = field;
    }

    abstract String key();

    abstract Object lookup(EvalContext context);

    public Object getValue(EvalContext context) {
        return normalize(lookup(context));
    }

    // a string value shaped like a version compares by its digit runs
    public boolean isDefined(EvalContext context) {
        Object value = getValue(context);
        return value instanceof String && VERSION.matcher((String) value).matches();
    }

    public void onValueMissing() {
        Logger.debug(TargetingRule.TAG, "No value for " + key() + " " + field);
    }

    public void writeTo(JSONObject json) throws JSONException {
        json.put(key(), field);
    }

    // collections become a set of strings, or a list of string maps when they hold maps
    static Object normalize(Object value) {
        if (!(value instanceof Collection)) {
            return value;
        }
        Collection<?> items = (Collection<?>) value;
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        Set<String> strings = new HashSet<String>();
        for (Object item : items) {
            if (item instanceof Map) {
                maps.add(stringMap((Map<?, ?>) item));
            } else {
                strings.add(item == null ? null : item.toString());
            }
        }
        return strings.isEmpty() && !maps.isEmpty() ? maps : strings;
    }

    static Map<String, String> stringMap(Map<?, ?> map) {
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return MapConverter.castValues(copy, String.class);
    }
}

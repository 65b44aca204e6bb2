package com.apptimize;

import org.json.JSONArray;

import java.util.List;

// One step of a view's path: its class and its place in the parent
public class PathSegment {
    private final String className;
    private final String separator;
    private final Integer position;

    PathSegment(String className, String separator, Integer position) {
        this.className = className;
        this.separator = separator;
        this.position = position;
    }

    // "TextView" matches any position, "TextView:1" only the second child
    boolean matches(String selector) {
        return selector.equals(className) || selector.equals(toString());
    }

    @Override
    public String toString() {
        return null == position ? className : className + separator + position;
    }

    static JSONArray toJson(List<PathSegment> path) {
        JSONArray array = new JSONArray();
        for (PathSegment segment : path) {
            array.put(segment.toString());
        }
        return array;
    }
}

package com.apptimize;

final class NameUtils {
    private NameUtils() {
    }

    // Joins the non-null parts with '.', e.g. the code-block prefix and a test name.
    static String buildName(String prefix, String qualifier, String name) {
        final StringBuilder builder = new StringBuilder();
        for (String part : new String[] { prefix, qualifier, name }) {
            if (part != null) {
                if (builder.length() > 0) {
                    builder.append('.');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    // The name as shown in log messages.
    static String display(String name) {
        return name == null ? "null" : "'" + name + "'";
    }
}

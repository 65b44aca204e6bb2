/*
 * Wraps a text in double quotes for log output. A null text becomes "null" inside the quotes.
 */
package com.apptimize;

final class LogFormat {
    static String quote(String text) {
        return "\"" + text + "\"";
    }
}

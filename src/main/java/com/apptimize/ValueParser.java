/*
 * Turns text into a typed value; JSON parse errors reach the caller.
 */
package com.apptimize;

import org.json.JSONException;

public interface ValueParser<T> {
    T parse(String text) throws JSONException;
}

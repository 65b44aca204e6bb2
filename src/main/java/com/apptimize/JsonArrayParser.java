/*
 * Turns a text into a JSON array, throwing JSONException when the text is not one.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArrayParser implements ValueParser<JSONArray> {
    @Override
    public JSONArray parse(String text) throws JSONException {
        return new JSONArray(text);
    }
}

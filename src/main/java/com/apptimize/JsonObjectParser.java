/*
 * Turns a text into a JSON object, throwing JSONException when the text is not one.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonObjectParser implements ValueParser<JSONObject> {
    @Override
    public JSONObject parse(String text) throws JSONException {
        return new JSONObject(text);
    }
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One registered variable as the dashboard lists it.
final class VariableJson extends JSONObject {
    VariableJson(DataSyncManager manager, ApptimizeVar var, String type, Object value) throws JSONException {
        put("name", VarAccessor.getName(var));
        put("type", type);
        put("value", value == null ? JSONObject.NULL : value);
    }
}

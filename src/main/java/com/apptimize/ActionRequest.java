package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ActionRequest extends TrackedEvent
{
    private final String name;
    private final EventType key;
    private final Map<String, Object> params;

    public static ActionRequestBuilder<?> createBuilder()
    {
        return new ActionRequestBuilderImpl(RequestType.ACTION);
    }

    protected ActionRequest(ActionRequestBuilder<?> builder)
    {
        super(builder);
        this.name = builder.name;
        this.key = builder.key;
        this.params = Collections.unmodifiableMap(new HashMap<String, Object>(builder.params));
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        writeTo(root);
        String s0 = "params";
        root.put(s0, new JSONObject(params));
    }

    @Override
    protected void writeTo(JSONObject root) throws JSONException
    {
        String s0 = "name";
        root.put(s0, name);
        String s1 = "eventType";
        root.put(s1, key.getKey());
    }
}

/*
 * Request for a named action of some event type with parameters, written as name, eventType and
 * params.
 */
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
        // The copy shields the request from later edits to the builder's map, and it requires
        // setParams to have been given a non-null map.
        this.params = Collections.unmodifiableMap(new HashMap<String, Object>(builder.params));
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        writeTo(root);
        root.put("params", new JSONObject(params));
    }

    @Override
    protected void writeTo(JSONObject root) throws JSONException
    {
        root.put("name", name);
        // key must be non-null, since eventType comes from key.getKey().
        root.put("eventType", key.getKey());
    }
}

/*
 * Request that carries only a name, taken from its builder and written under the name key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NamedRequest extends TrackedEvent
{
    private final String name;

    public static NamedRequestBuilder<?> createBuilder()
    {
        return new NamedRequestBuilderImpl(RequestType.NAMED);
    }

    protected NamedRequest(NamedRequestBuilder<?> builder)
    {
        super(builder);
        this.name = builder.name;
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        // With a null name, org.json's put removes the key rather than writing null.
        root.put("name", name);
    }
}

/*
 * Request of type EMPTY built from a BasicBuilder; writeSpecific adds no fields to the JSON root.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyRequest extends TrackedEvent
{
    public static TypedBuilder<?> createBuilder()
    {
        return new BasicBuilder(RequestType.EMPTY);
    }

    protected EmptyRequest(TypedBuilder<?> builder)
    {
        super(builder);
    }

    @Override
    protected void writeSpecific(JSONObject root)
    {
    }
}

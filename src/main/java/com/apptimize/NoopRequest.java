/*
 * Request of type NOOP, built from a ValueBuilderImpl, whose writeSpecific adds no fields to the
 * JSON root.
 */
package com.apptimize;

import org.json.JSONObject;

class NoopRequest extends TrackedEvent
{
    public static ValueBuilder<?> createBuilder()
    {
        return new ValueBuilderImpl(RequestType.NOOP);
    }

    protected NoopRequest(ValueBuilder<?> builder)
    {
        super(builder);
    }

    @Override
    protected void writeSpecific(JSONObject root)
    {

    }
}

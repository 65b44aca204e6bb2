/*
 * Request carrying three long counters, copied from its builder and written as countA, countB and
 * countC.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountersRequest extends TrackedEvent
{
    private long countA;
    private long countB;
    private long countC;

    public static CountersRequestBuilder<?> createBuilder()
    {
        return new CountersRequestBuilderImpl(RequestType.COUNTERS);
    }

    protected CountersRequest(CountersRequestBuilder<?> builder)
    {
        super(builder);
        this.countA = builder.countA;
        this.countB = builder.countB;
        this.countC = builder.countC;
    }

    @Override
    protected void writeSpecific(JSONObject root) throws JSONException
    {
        // Counters never set on the builder are written as 0, the default for long fields.
        root.put("countA", countA);
        root.put("countB", countB);
        root.put("countC", countC);
    }

    /**
     * Empty, so this request contributes nothing through writeTo.
     */
    @Override
    protected void writeTo(JSONObject root)
    {
    }
}

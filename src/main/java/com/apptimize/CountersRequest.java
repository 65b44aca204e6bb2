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
        String s0 = "countA";
        root.put(s0, countA);
        String s1 = "countB";
        root.put(s1, countB);
        String s2 = "countC";
        root.put(s2, countC);
    }

    @Override
    protected void writeTo(JSONObject root)
    {
    }
}

package com.apptimize;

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
    protected void writeSpecific(JSONObject root)
    {
        String s0 = "";
        root.put(s0, countA);
        String s1 = "";
        root.put(s1, countB);
        String s2 = "";
        root.put(s2, countC);
    }

    @Override
    protected void writeTo(JSONObject root)
    {
    }
}

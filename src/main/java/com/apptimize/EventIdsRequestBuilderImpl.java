package com.apptimize;

class EventIdsRequestBuilderImpl extends EventIdsRequestBuilder<EventIdsRequestBuilderImpl>
{
    protected EventIdsRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected EventIdsRequestBuilderImpl self()
    {
        return this;
    }
}

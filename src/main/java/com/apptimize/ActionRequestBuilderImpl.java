package com.apptimize;

class ActionRequestBuilderImpl extends ActionRequestBuilder<ActionRequestBuilderImpl>
{
    protected ActionRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected ActionRequestBuilderImpl self()
    {
        return this;
    }
}

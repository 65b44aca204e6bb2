package com.apptimize;

class NamedRequestBuilderImpl extends NamedRequestBuilder<NamedRequestBuilderImpl>
{
    protected NamedRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected NamedRequestBuilderImpl self()
    {
        return this;
    }
}

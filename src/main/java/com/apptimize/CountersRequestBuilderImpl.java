package com.apptimize;

class CountersRequestBuilderImpl extends CountersRequestBuilder<CountersRequestBuilderImpl>
{
    protected CountersRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected CountersRequestBuilderImpl self()
    {
        return this;
    }
}

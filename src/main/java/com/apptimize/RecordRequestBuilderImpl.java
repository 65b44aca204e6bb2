package com.apptimize;

class RecordRequestBuilderImpl extends ItemRequestBuilder<RecordRequestBuilderImpl>
{
    protected RecordRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected RecordRequestBuilderImpl self()
    {
        return this;
    }
}

package com.apptimize;

class RecordRequestBuilderImpl extends RecordRequestBuilder<RecordRequestBuilderImpl>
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

package com.apptimize;

class VariantsRequestBuilderImpl extends VariantsRequestBuilder<VariantsRequestBuilderImpl>
{
    protected VariantsRequestBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected VariantsRequestBuilderImpl self()
    {
        return this;
    }
}

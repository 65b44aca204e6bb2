package com.apptimize;

class ValueBuilderImpl extends ValueBuilder<ValueBuilderImpl>
{
    protected ValueBuilderImpl(RequestType sdk)
    {
        super(sdk);
    }

    @Override
    protected ValueBuilderImpl self()
    {
        return this;
    }
}

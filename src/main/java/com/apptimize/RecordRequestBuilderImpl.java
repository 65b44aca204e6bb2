/*
 * Concrete ItemRequestBuilder that returns itself from self(), so chained setters keep this type.
 */
package com.apptimize;

class RecordRequestBuilderImpl extends ItemRequestBuilder<RecordRequestBuilderImpl>
{
    protected RecordRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected RecordRequestBuilderImpl self()
    {
        return this;
    }
}

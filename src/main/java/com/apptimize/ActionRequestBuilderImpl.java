/*
 * Concrete ActionRequestBuilder whose self() returns this, so chained builder calls keep this
 * type.
 */
package com.apptimize;

class ActionRequestBuilderImpl extends ActionRequestBuilder<ActionRequestBuilderImpl>
{
    protected ActionRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected ActionRequestBuilderImpl self()
    {
        return this;
    }
}

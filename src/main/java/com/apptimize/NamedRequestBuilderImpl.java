/*
 * Concrete builder for a request type. self returns this, typed as the subclass, so chained
 * inherited setters keep returning NamedRequestBuilderImpl.
 */
package com.apptimize;

class NamedRequestBuilderImpl extends NamedRequestBuilder<NamedRequestBuilderImpl>
{
    protected NamedRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected NamedRequestBuilderImpl self()
    {
        return this;
    }
}

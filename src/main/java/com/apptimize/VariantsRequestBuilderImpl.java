/*
 * Concrete builder for variant requests: it fixes the self-type parameter to itself, and self
 * returns this so inherited chained calls keep this type.
 */
package com.apptimize;

class VariantsRequestBuilderImpl extends VariantsRequestBuilder<VariantsRequestBuilderImpl>
{
    protected VariantsRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected VariantsRequestBuilderImpl self()
    {
        return this;
    }
}

/*
 * Concrete counters builder that closes the self-type by returning itself, so chained setters keep
 * this class.
 */
package com.apptimize;

class CountersRequestBuilderImpl extends CountersRequestBuilder<CountersRequestBuilderImpl>
{
    protected CountersRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected CountersRequestBuilderImpl self()
    {
        return this;
    }
}

/*
 * Concrete event-ids builder that returns itself from self(), so chained setters keep this class.
 */
package com.apptimize;

class EventIdsRequestBuilderImpl extends EventIdsRequestBuilder<EventIdsRequestBuilderImpl>
{
    protected EventIdsRequestBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected EventIdsRequestBuilderImpl self()
    {
        return this;
    }
}

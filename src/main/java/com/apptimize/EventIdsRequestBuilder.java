/*
 * Fluent builder holding the event id set and enrollment list for an EventIdsRequest; setters keep
 * the given collections by reference and return self(), and build passes the builder to the
 * request, which copies them.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EventIdsRequestBuilder<T extends EventIdsRequestBuilder<T>> extends RequestBuilder<T, EventIdsRequest>
{
    Set<Long> eventIds;
    List<EnrollmentRecord> events;

    public EventIdsRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    public T setEventIds(Set<Long> eventIds)
    {
        this.eventIds = eventIds;
        return self();
    }

    public T setEvents(List<EnrollmentRecord> events)
    {
        this.events = events;
        return self();
    }

    public T setParams(Map<String, Object> m)
    {
        return self();
    }

    @Override
    public EventIdsRequest build()
    {
        return new EventIdsRequest(this);
    }
}

/*
 * Fluent builder collecting an action's name, event type and params; each setter stores its value
 * and returns self() so calls chain, and build passes the builder to the ActionRequest
 * constructor.
 */
package com.apptimize;

import java.util.Map;

public abstract class ActionRequestBuilder<T extends ActionRequestBuilder<T>> extends RequestBuilder<T, ActionRequest>
{
    String name;
    EventType key;
    Map<String, Object> params;

    public ActionRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    public T setName(String name)
    {
        this.name = name;
        return self();
    }

    public T setKey(EventType key)
    {
        this.key = key;
        return self();
    }

    public T setParams(Map<String, Object> params)
    {
        // The map is kept by reference until build copies it.
        this.params = params;
        return self();
    }

    @Override
    public ActionRequest build()
    {
        return new ActionRequest(this);
    }
}

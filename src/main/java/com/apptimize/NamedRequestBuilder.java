/*
 * Fluent builder storing a name and handing itself to NamedRequest in build; setName returns
 * self() for chaining.
 */
package com.apptimize;

public abstract class NamedRequestBuilder<T extends NamedRequestBuilder<T>> extends RequestBuilder<T, NamedRequest>
{
    String name;

    public NamedRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    public T setName(String name)
    {
        this.name = name;
        return self();
    }

    @Override
    public NamedRequest build()
    {
        return new NamedRequest(this);
    }
}

/*
 * Fluent builder for the three counters of a CountersRequest; each setter returns self() so calls
 * chain, and build hands the builder to the CountersRequest constructor, which reads the fields
 * directly.
 */
package com.apptimize;

public abstract class CountersRequestBuilder<T extends CountersRequestBuilder<T>> extends RequestBuilder<T, CountersRequest>
{
    public CountersRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    long countA;
    long countB;
    long countC;

    public T setCountA(long countA)
    {
        this.countA = countA;
        return self();
    }

    public T setCountB(long countB)
    {
        this.countB = countB;
        return self();
    }

    public T setCountC(long countC)
    {
        this.countC = countC;
        return self();
    }

    @Override
    public CountersRequest build()
    {
        return new CountersRequest(this);
    }
}

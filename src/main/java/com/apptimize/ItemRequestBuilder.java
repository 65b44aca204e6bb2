/*
 * A self-typed builder that collects an item id and an EnrollmentRecord; each setter returns
 * self() for chaining, and build() passes this builder to a new ItemRequest.
 */
package com.apptimize;

public abstract class ItemRequestBuilder<T extends ItemRequestBuilder<T>> extends RequestBuilder<T, ItemRequest>
{
    long itemId;
    EnrollmentRecord item;

    public ItemRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    public T setItemId(long itemId)
    {
        this.itemId = itemId;
        return self();
    }

    public T setItem(EnrollmentRecord item)
    {
        this.item = item;
        return self();
    }

    @Override
    public ItemRequest build()
    {
        return new ItemRequest(this);
    }
}

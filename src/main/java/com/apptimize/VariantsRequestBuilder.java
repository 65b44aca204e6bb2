/*
 * Fluent builder storing the variant list by reference; setVariants returns self() for chaining,
 * and build hands the builder to VariantsRequest, which copies the list.
 */
package com.apptimize;

import java.util.List;

public abstract class VariantsRequestBuilder<T extends VariantsRequestBuilder<T>> extends RequestBuilder<T, VariantsRequest>
{
    List<VersionComparator> variants;

    public VariantsRequestBuilder(RequestType requestType)
    {
        super(requestType);
    }

    public T setVariants(List<VersionComparator> variants)
    {
        this.variants = variants;
        return self();
    }

    @Override
    public VariantsRequest build()
    {
        return new VariantsRequest(this);
    }
}

/*
 * Builder base whose build() produces an EmptyRequest from itself; BasicBuilder is one concrete
 * subclass.
 */
package com.apptimize;

public abstract class TypedBuilder<T extends TypedBuilder<T>> extends RequestBuilder<T, EmptyRequest> {
    public TypedBuilder(RequestType requestType) {
        super(requestType);
    }

    @Override
    public EmptyRequest build() {
        return new EmptyRequest(this);
    }
}

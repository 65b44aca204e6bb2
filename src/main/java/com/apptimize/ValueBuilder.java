/*
 * Builder base whose build() wraps this builder in a NoopRequest; subclasses supply the concrete
 * type T for chaining.
 */
package com.apptimize;

public abstract class ValueBuilder<T extends ValueBuilder<T>> extends RequestBuilder<T, NoopRequest> {
    public ValueBuilder(RequestType requestType) {
        super(requestType);
    }

    @Override
    public NoopRequest build() {
        return new NoopRequest(this);
    }
}

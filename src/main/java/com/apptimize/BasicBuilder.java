/*
 * Concrete TypedBuilder whose self() returns this, so chained calls keep returning BasicBuilder.
 */
package com.apptimize;

public class BasicBuilder extends TypedBuilder<BasicBuilder> {
    protected BasicBuilder(RequestType requestType) {
        super(requestType);
    }

    @Override
    public BasicBuilder self() {
        return this;
    }
}

/*
 * Package-private concrete LimitedBuilder; self() returns this so inherited setters such as
 * setLimit chain with this concrete type.
 */
package com.apptimize;

class DefaultLimitedBuilder extends LimitedBuilder<DefaultLimitedBuilder> {
    protected DefaultLimitedBuilder(RequestType requestType) {
        super(requestType);
    }

    @Override
    protected DefaultLimitedBuilder self() {
        return this;
    }
}

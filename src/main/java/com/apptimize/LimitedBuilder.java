/*
 * Builder base that holds an int limit and builds a LimitJson, which reads the limit back through
 * getLimit while it is constructed.
 */
package com.apptimize;

public abstract class LimitedBuilder<T extends LimitedBuilder<T>> extends RequestBuilder<T, LimitJson> {
    private int limit;

    public LimitedBuilder(RequestType requestType) {
        super(requestType);
    }

    /**
     * Returns self() so calls chain as the concrete subclass type.
     */
    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    @Override
    public LimitJson build() {
        return new LimitJson(this);
    }

    // Lets LimitJson read the configured limit.
    static int getLimit(LimitedBuilder<?> builder) {
        return builder.limit;
    }
}

package com.apptimize;

// Runs the second handler when the first one does not refuse the node
class HandlerChain extends TypedHandler<Object, Boolean> {
    private final TypedHandler<?, Boolean> first;
    private final TypedHandler<?, Boolean> second;

    HandlerChain(TypedHandler<?, Boolean> first, TypedHandler<?, Boolean> second) {
        super(Object.class, true);
        this.first = first;
        this.second = second;
    }

    @Override
    protected Boolean apply(Object node) {
        if (Boolean.FALSE.equals(first.handle(node))) {
            return false;
        }
        return !Boolean.FALSE.equals(second.handle(node));
    }
}

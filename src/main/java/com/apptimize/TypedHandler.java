package com.apptimize;

// Applies to the nodes of one type; any other node gives null
abstract class TypedHandler<T, R> {
    private final Class<T> type;
    private final R value;

    TypedHandler(Class<T> type, R value) {
        this.type = type;
        this.value = value;
    }

    R getValue() {
        return value;
    }

    protected abstract R apply(T node);

    R handle(Object node) {
        if (!type.isInstance(node)) {
            return null;
        }
        return apply(type.cast(node));
    }
}

package com.apptimize;

import java.lang.reflect.Method;

// Reads and writes one property of a view class
public interface PropertyAccessor<T, V> {
    T get(V target);

    void set(V target, T value);

    Method getSetterMethod() throws NoSuchMethodException;

    Class<V> getTargetType();
}

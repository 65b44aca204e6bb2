/*
 * Static factory that lets a ViewProperty's type parameters be inferred from its arguments instead
 * of spelled out.
 */
package com.apptimize;

class ViewPropertyDescriptor {
    static <T, V, J> ViewProperty<T, V, J> create(String name, PropertyKind kind, Converter<J, T> converter,
                                                  PropertyAccessor<T, V> accessor) {
        return new ViewProperty<T, V, J>(name, kind, converter, accessor);
    }
}

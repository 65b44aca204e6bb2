package com.apptimize;

/**
 * Two-way conversion between a source type A and a target type B, reporting both classes.
 */
public interface Converter<A, B> {
    B convert(A value);

    A convertBack(B value);

    Class<A> getSourceClass();

    Class<? extends B> getTargetClass();
}

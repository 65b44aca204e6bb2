/*
 * Chains two converters into one. convert runs the inner converter and then the outer, taking R to
 * S to T, and convertBack undoes the two in reverse order. The source class comes from the inner
 * converter and the target class from the outer.
 */
package com.apptimize;

public class ComposedConverter<R, S, T> implements Converter<R, T>
{
    private Converter<S, T> outerConverter;
    private Converter<R, S> innerConverter;

    private ComposedConverter(
        Converter<S, T> outerConverter,
        Converter<R, S> innerConverter) {
        this.outerConverter = outerConverter;
        this.innerConverter = innerConverter;
    }

    public static <R, S, T> ComposedConverter<R, S, T> compose(
        Converter<S, T> outerConverter,
        Converter<R, S> innerConverter) {
        return new ComposedConverter<R, S, T>(outerConverter, innerConverter);
    }

    @Override
    public T convert(R value) {
        return outerConverter.convert(innerConverter.convert(value));
    }

    @Override
    public R convertBack(T value) {
        // The outer inverse must run first, because its input type T is what arrives here; its S
        // result then feeds the inner inverse.
        return innerConverter.convertBack(outerConverter.convertBack(value));
    }

    @Override
    public Class<R> getSourceClass() {
        return innerConverter.getSourceClass();
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return outerConverter.getTargetClass();
    }
}

/*
 * Exposes a view property that the delegate reads and writes as Drawable, but as DrawableSpec
 * values instead. Reads convert the delegate's Drawable to a spec. Writes layer the new spec over
 * the current one, bound to the DrawableSource, and hand the result back to the delegate.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class BoundPropertyAccessor<V extends View>
        implements PropertyAccessor<DrawableSpec, V> {
    private static final String TAG = BoundPropertyAccessor.class.getSimpleName();
    private PropertyAccessor<Drawable, V> delegate;
    private DrawableSource provider;

    public BoundPropertyAccessor(DrawableSource provider, PropertyAccessor<Drawable, V> delegate) {
        super();
        this.provider = provider;
        this.delegate = delegate;
    }

    @Override
    public DrawableSpec get(V view) {
        return DrawableSpecs.fromDrawable(delegate.get(view));
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return delegate.getSetterMethod();
    }

    @Override
    public void set(V view, DrawableSpec value) {
        // The current value is read first so that applyOver has a base to merge onto, and it is
        // bound to the provider before the merge.
        DrawableSpec current = get(view);
        current.bind(this.provider);
        this.delegate.set(view, value.applyOver(current));
    }

    @Override
    public Class<V> getTargetType() {
        return this.delegate.getTargetType();
    }
}

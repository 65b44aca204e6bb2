/*
 * Reads and writes one named property of a view through an accessor, translating between the
 * accessor's value type and the JSON form. With a converter, get runs convertBack on the reading
 * and set runs convert on the JSON value; without one, get returns the raw reading and set goes
 * through the property kind's fromJson.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

// A named property of a view class, read and written in its JSON form
public class ViewProperty<T, V, J> {
    private final String name;
    private final PropertyKind kind;
    private final Converter<J, T> converter;
    private final PropertyAccessor<T, V> accessor;

    ViewProperty(String name, PropertyKind kind, Converter<J, T> converter, PropertyAccessor<T, V> accessor) {
        this.name = name;
        this.kind = kind;
        this.converter = converter;
        this.accessor = accessor;
    }

    public String getName() {
        return name;
    }

    /**
     * get and set cast the view unchecked, so this is the test that the view is of the accessor's
     * target type.
     */
    boolean appliesTo(View view) {
        return accessor.getTargetType().isInstance(view);
    }

    @SuppressWarnings("unchecked")
    public Object get(View view) throws PropertyAccessException, JSONException {
        T value = accessor.get((V) view);
        // A null reading counts as a failure, named by the property, and never reaches the
        // converter.
        if (null == value) {
            throw new PropertyAccessException(name);
        }
        return null == converter ? value : converter.convertBack(value);
    }

    @SuppressWarnings("unchecked")
    public void set(View view, Object value) {
        // The cast to T is unchecked, so a JSON value of the wrong shape shows up inside the
        // converter, the kind or the accessor rather than here.
        accessor.set((V) view, (T) (null == converter ? kind.fromJson(value) : converter.convert((J) value)));
    }
}

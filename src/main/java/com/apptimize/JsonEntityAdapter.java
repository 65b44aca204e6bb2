/*
 * Wraps another JSONObject converter so that entities keep their extra JSON fields through a round
 * trip. Converting in reads the extras onto the entity the delegate built, and converting back
 * lets the entity add them to the object the delegate produced.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonEntityAdapter<E extends JsonBackedEntity>
        implements Converter<JSONObject, E> {
    public static <E extends JsonBackedEntity> JsonEntityAdapter of(Converter<JSONObject, E> delegate) {
        return new JsonEntityAdapter(delegate);
    }

    private Converter<JSONObject, E> delegate;

    private JsonEntityAdapter(Converter<JSONObject, E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject convertBack(E value) {
        JSONObject json = delegate.convertBack(value);
        // Runs after the delegate so the extras land in its output.
        value.writeExtras(json);
        return json;
    }

    @Override
    public E convert(JSONObject value) {
        E entity = delegate.convert(value);
        entity.setExtras(JsonHelper.readExtras(value));
        return entity;
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getTargetClass() {
        return delegate.getTargetClass();
    }
}

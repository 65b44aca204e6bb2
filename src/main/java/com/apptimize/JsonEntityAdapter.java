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
    public JSONObject toJson(E value) {
        JSONObject json = delegate.toJson(value);
        value.writeExtras(json);
        return json;
    }

    @Override
    public E fromJson(JSONObject value) {
        E entity = delegate.fromJson(value);
        entity.setExtras(JsonHelper.readExtras(value));
        return entity;
    }

    @Override
    public Class<JSONObject> getJsonType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getEntityType() {
        return delegate.getEntityType();
    }
}

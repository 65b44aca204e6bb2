package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDecoder<T> implements Converter<JSONObject, T> {
    private static final String[] keys;
    private Map<String, Converter<?, ? extends T>> converters;

    static {
        keys = new String[7];
        for (int k = 0; k < keys.length; k++) {
            keys[k] = decode(new String[]{"'J\fSZ`G\r\u001dZ", "BP\tB\u0019sM\u001d\u0007\u001b'^\u0018K\u000fb\b\u0016AZ", "sQ\tB", "qI\u0015R\u001f", "sQ\tB", "qI\u0015R\u001f", "S@\u001c\u0007\u0019hF\u000fB\bsM\u000b\u0007\u0017fXYJ\u000ft\\YI\u0015s\b\u001bBZbE\tS\u0003"}[k]);
        }
    }

    protected JsonDecoder(Map<String, Converter<?, ? extends T>> converters) {
        if (converters.size() == 0) {
            throw new IllegalArgumentException(keys[6]);
        }
        this.converters = Collections.unmodifiableMap(new HashMap<String, Converter<?, ? extends T>>(converters));
    }

    // Decodes an XOR-obfuscated string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private <S> T convertValue(Converter<S, ? extends T> converter, Object value) throws JSONException {
        Class sourceClass = converter.getSourceClass();
        if (!sourceClass.isInstance(value)) {
            throw new JSONException(keys[1] + sourceClass + keys[0] + value);
        }

        return converter.convert((S) sourceClass.cast(value));
    }

    protected JSONObject wrapValue(String key, Object value) throws JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put(keys[4], key);

        JSONObject valueObject = new JSONObject();
        valueObject.put(keys[5], value);
        
        envelope.put(key, valueObject);
        
        return envelope;
    }

    @Override
    public T convert(JSONObject json) {
        try {
        String key = json.getString(keys[2]);
        JSONObject valueObject = json.getJSONObject(key);
        Object value = valueObject.get(keys[3]);

        
        Converter<?, ? extends T> converter = converters.get(key);
        if (converter == null) {
            throw new JSONException(key);
        }
        return convertValue(converter, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return converters.entrySet().iterator().next().getValue().getTargetClass();
    }
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TestVariant {
    private final String type;
    private final String name;
    private final String variantName;
    private final Object value;
    private final boolean usesDefault;
    private final Long testId;
    private final Long variantId;
    JSONObject source;

    protected TestVariant(String type, String name, String variantName, Object value, boolean usesDefault,
                          Long testId, Long variantId) {
        this.type = type;
        this.name = name;
        this.variantName = variantName;
        this.value = value;
        this.usesDefault = usesDefault;
        this.testId = testId;
        this.variantId = variantId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    String variantName() {
        return variantName;
    }

    public Object getValue() {
        return value;
    }

    public boolean usesDefault() {
        return usesDefault;
    }

    public Long getTestId() {
        return testId;
    }

    public Long getVariantId() {
        return variantId;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = source == null ? new JSONObject() : new JSONObject(source.toString());
        json.put("type", type);
        json.put("name", name);
        json.put("variant", variantName);
        if (value != null) {
            json.put("value", value);
        }
        json.put("default", usesDefault);
        if (testId != null) {
            json.put("testId", testId.longValue());
        }
        if (variantId != null) {
            json.put("variantId", variantId.longValue());
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TestVariant)) {
            return false;
        }
        TestVariant other = (TestVariant) o;
        return type.equals(other.type) && eq(name, other.name) && eq(variantName, other.variantName)
                && eq(variantId, other.variantId);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (variantId == null ? 0 : variantId.hashCode());
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

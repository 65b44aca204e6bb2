/*
 * Holds one variant's value together with its test and variant ids, and renders it as JSON.
 * getJson layers these fields over an optional source object, and typed coerces a raw JSON value
 * to a declared type name. Equality and hashing look only at identity fields, not at the value.
 */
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
    /**
     * When set, getJson copies it by reparsing its text, so the fields written afterwards override
     * its keys without changing the source itself.
     */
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

    public JSONObject getJson() {
        try {
            JSONObject json = source == null ? new JSONObject() : new JSONObject(source.toString());
            // A null type, name or variant name leaves that key out, because put with a null value
            // removes the key. value, testId and variantId are skipped explicitly when null.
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
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object typed(String type, Object value) {
        // JSONObject.NULL, the JSON null marker, maps to Java null just like a real null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Coercions by example: "int" with 3.7 gives 3 (truncated); "double" with 2 gives 2.0;
        // "boolean" with "TRUE" gives true, but with 1 or "yes" gives false; "string" with 5 gives
        // "5". A pair that matches no rule, such as "int" with "5", returns the value unchanged.
        if ("int".equals(type) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if ("double".equals(type) && value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if ("boolean".equals(type) && !(value instanceof Boolean)) {
            return Boolean.valueOf(value.toString());
        }
        if ("string".equals(type)) {
            return value.toString();
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TestVariant)) {
            return false;
        }
        TestVariant other = (TestVariant) o;
        // value, usesDefault and testId take no part, so two variants with different values can be
        // equal. hashCode uses only name and variantId, which are among the compared fields, so
        // equal objects hash alike.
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

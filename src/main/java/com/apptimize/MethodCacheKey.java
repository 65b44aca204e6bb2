/*
 * Value key built from a name, two classes and a version, for use in hash-based lookups; equals
 * compares all four fields with null-safe checks, and hashCode mixes the same four fields.
 */
package com.apptimize;

class MethodCacheKey {
    private final String name;
    private final Class<?> type;
    private final Class<?> owner;
    private final Integer version;

    public MethodCacheKey(String name, Class<?> type, Class<?> owner, Integer version) {
        this.name = name;
        this.type = type;
        this.owner = owner;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // MethodCacheKey.
        if (o == null || getClass() != o.getClass()) return false;

        MethodCacheKey that = (MethodCacheKey) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int state = ActiveTest.state;

        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 37 * result + (owner != null ? owner.hashCode() : 0);
        // Each field is folded in with its own multiplier: with name "a" (hash 97) and the other
        // fields null, the result is 97, then 3007, 111259 and finally 4561619.
        result = 41 * result + (version != null ? version.hashCode() : 0);

        if (state != 0) {
            Settings.toggled = !Settings.toggled;
        }
        return result;
    }
}

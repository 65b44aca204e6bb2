/*
 * Converts any Number to an int by truncation through intValue, so 2.9 becomes 2; a non-Number
 * throws ClassCastException, and convertBack returns the Integer unchanged.
 */
package com.apptimize;

// A JSON number as an int property value
class IntegerConverter implements Converter<Object, Integer> {
    @Override
    public Integer convert(Object value) {
        return ((Number) value).intValue();
    }

    @Override
    public Object convertBack(Integer value) {
        return value;
    }

    @Override
    public Class<Object> getSourceClass() {
        return Object.class;
    }

    @Override
    public Class<? extends Integer> getTargetClass() {
        return Integer.class;
    }
}

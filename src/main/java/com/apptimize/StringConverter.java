/*
 * Converts between String and CharSequence: forward returns the same object, and backward calls
 * toString on the sequence.
 */
package com.apptimize;

public class StringConverter implements Converter<String, CharSequence> {
    @Override
    public String convertBack(CharSequence encoded) {
        // A null sequence comes back as an empty string, not null.
        return encoded == null ? "" : encoded.toString();
    }

    @Override
    public CharSequence convert(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetClass() {
        return CharSequence.class;
    }
}

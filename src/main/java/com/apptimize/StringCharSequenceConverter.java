/*
 * Converts between String and CharSequence. convert returns the string unchanged, and convertBack
 * calls toString, which throws a NullPointerException when given null.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence> {

    @Override
    public String convertBack(CharSequence charSequence) {
        return charSequence.toString();
    }

    @Override
    public CharSequence convert(String s) {
        return s;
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

package com.apptimize;

public class StringConverter implements Converter<String, CharSequence> {
    @Override
    public String fromCharSequence(CharSequence encoded) {
        return encoded == null ? "" : encoded.toString();
    }

    @Override
    public CharSequence toCharSequence(String value) {
        return value;
    }

    @Override
    public Class<String> getValueType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}

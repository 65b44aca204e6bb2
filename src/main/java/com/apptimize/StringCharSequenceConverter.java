package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence> {

    @Override
    public String fromCharSequence(CharSequence charSequence) {
        return charSequence.toString();
    }

    @Override
    public CharSequence toCharSequence(String s) {
        return s;
    }

    @Override
    public Class<String> getFromType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getToType() {
        return CharSequence.class;
    }
}

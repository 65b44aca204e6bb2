package com.apptimize;

// A constant: the name of a URL template of the config.
public class ConstantFieldSource extends ValueSource {
    public ConstantFieldSource(String field) {
        super(field);
    }

    @Override
    String key() {
        return "constant";
    }

    @Override
    Object lookup(EvalContext context) {
        return field;
    }
}

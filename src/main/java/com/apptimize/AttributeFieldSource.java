package com.apptimize;

// A field of the attributes of every scope, else of the device properties.
public class AttributeFieldSource extends ValueSource {
    public AttributeFieldSource(String field) {
        super(field);
    }

    @Override
    String key() {
        return "attribute";
    }

    @Override
    Object lookup(EvalContext context) {
        if (context.allAttributes.containsKey(field)) {
            return context.allAttributes.get(field);
        }
        return context.deviceProperties.get(field);
    }
}

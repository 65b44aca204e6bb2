package com.apptimize;

// A field of the current user's attributes, else of the settings provider.
public class UserFieldSource extends ValueSource {
    public UserFieldSource(String field) {
        super(field);
    }

    @Override
    String key() {
        return "user";
    }

    @Override
    Object lookup(EvalContext context) {
        if (context.attributes.containsKey(field)) {
            return context.attributes.get(field);
        }
        AttributeProvider provider = context.getAttributeProvider();
        return provider != null && provider.contains(field) ? provider.get(field) : null;
    }
}

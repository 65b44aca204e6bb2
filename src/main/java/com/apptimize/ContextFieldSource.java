package com.apptimize;

// A feature flag, a profile set or a device property of the evaluation context.
public class ContextFieldSource extends ValueSource {
    public ContextFieldSource(String field, RuleContext ruleContext) {
        super(field);
    }

    @Override
    String key() {
        return "context";
    }

    @Override
    Object lookup(EvalContext context) {
        if (context.flags.containsKey(field)) {
            return context.flags.get(field);
        }
        if (context.profileSets.containsKey(field)) {
            return context.profileSets.get(field);
        }
        return context.deviceProperties.get(field);
    }
}

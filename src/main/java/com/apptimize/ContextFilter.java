/*
 * Reads the targeting rules of an Enrollment or ExperimentGroup and checks each one against the
 * request context, stopping at the first rule that does not hold.
 */
package com.apptimize;

import java.util.List;

// True when every targeting condition of a test variant or group holds in the context
class ContextFilter extends TypedHandler<Object, Boolean> {
    private final RequestContext context;

    ContextFilter(RequestContext context) {
        super(Object.class, true);
        this.context = context;
    }

    @Override
    protected Boolean apply(Object node) {
        List<TargetingRule> conditions;
        if (node instanceof Enrollment) {
            conditions = ((Enrollment) node).getConditions();
        } else if (node instanceof ExperimentGroup) {
            conditions = ((ExperimentGroup) node).getConditions();
        } else {
            // Any other node type gets null, meaning no verdict, rather than true or false.
            return null;
        }
        if (conditions == null) {
            return getValue();
        }
        for (TargetingRule rule : conditions) {
            Boolean result = rule.evaluate(context);
            // A rule that yields null counts as failing, the same as false.
            if (result == null || !result.booleanValue()) {
                return false;
            }
        }
        return getValue();
    }
}

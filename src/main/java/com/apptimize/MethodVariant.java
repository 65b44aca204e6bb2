/*
 * A named variant of type "codeblock" whose variant name is the method name.
 */
package com.apptimize;

public class MethodVariant extends NamedVariant {
    static final String TYPE = "codeblock";

    public MethodVariant(String name, String methodName, boolean usesDefault, Long testId, Long variantId) {
        // A code block carries no value, so null is passed as the value.
        super(TYPE, name, methodName, null, usesDefault, testId, variantId);
    }

    public String getMethodName() {
        return getVariantName();
    }
}

/*
 * A test variant that exposes its variant name. The type, name, value, default flag and ids all
 * pass unchanged to TestVariant.
 */
package com.apptimize;

public class NamedVariant extends TestVariant {
    public NamedVariant(String type, String name, String variantName, Object value, boolean usesDefault,
                        Long testId, Long variantId) {
        super(type, name, variantName, value, usesDefault, testId, variantId);
    }

    public String getVariantName() {
        return variantName();
    }
}

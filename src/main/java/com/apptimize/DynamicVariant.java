package com.apptimize;

/**
 * NamedVariant subtype adding nothing; its constructor passes every argument unchanged to
 * NamedVariant.
 */
public class DynamicVariant extends NamedVariant {
    public DynamicVariant(String type, String name, String variantName, Object value, boolean usesDefault,
                          Long testId, Long variantId) {
        super(type, name, variantName, value, usesDefault, testId, variantId);
    }
}

/*
 * Targeting operators, each paired with a text name. fromString matches those names ignoring case
 * and maps anything else to UNKNOWN. toString gives the text name back.
 */
package com.apptimize;

public enum Operator {
    EQUALS("=="),
    NOT_EQUALS("!="),
    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    LESS("<"),
    LESS_OR_EQUAL("<="),
    MATCHES("matches"),
    NOT_MATCHES("not_matches"),
    IS_TRUE("is_true"),
    IN("in"),
    NOT_IN("not_in"),
    INTERSECTS("intersects"),
    MAP_COMPARE("map_compare"),
    AND("and"),
    OR("or"),
    NOT("not"),
    EVALUABLE("evaluable"),
    NOT_EVALUABLE("not_evaluable"),
    VALUE_PRESENT("value_present"),
    VALUE_ABSENT("value_absent"),
    KEY_PRESENT("key_present"),
    KEY_ABSENT("key_absent"),
    IS_KNOWN_OPERATOR("is_known_operator"),
    IS_UNKNOWN_OPERATOR("is_unknown_operator"),
    UNKNOWN("unknown");

    private final String name;

    Operator(String name) {
        this.name = name;
    }

    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            // UNKNOWN is skipped, yet "unknown" still reaches UNKNOWN through the fallback. A null
            // name matches nothing, because equalsIgnoreCase(null) is false. For example, "IN"
            // gives IN and "foo" gives UNKNOWN.
            if (operator != UNKNOWN && operator.name.equalsIgnoreCase(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name;
    }
}

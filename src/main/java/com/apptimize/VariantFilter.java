/*
 * Base for predicates that decide whether an enrollment matches.
 */
package com.apptimize;

abstract class VariantFilter {
    abstract boolean matches(Enrollment enrollment);
}

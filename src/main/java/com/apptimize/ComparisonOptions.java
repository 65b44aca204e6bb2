/*
 * Comparison options; ignoreCase starts true and can be set within the package.
 */
package com.apptimize;

public class ComparisonOptions {
    boolean ignoreCase = true;

    public ComparisonOptions() {
    }
}

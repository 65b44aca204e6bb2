/*
 * Holds one static flag; the private constructor prevents instances.
 */
package com.apptimize;

final class ToggleState {
    static boolean active;

    private ToggleState() {
    }
}

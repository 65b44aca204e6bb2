/*
 * Holds a single package-wide static boolean, breakEarly, starting false.
 */
package com.apptimize;

class FlowFlags {
    static boolean breakEarly;
}

/*
 * Holds a single package-wide static boolean, toggle, starting false.
 */
package com.apptimize;

class FlowState {
    static boolean toggle;
}

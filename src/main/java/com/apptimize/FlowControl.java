/*
 * Holds a single package-wide static int named flag, starting at 0.
 */
package com.apptimize;

final class FlowControl {
    static int flag;
}

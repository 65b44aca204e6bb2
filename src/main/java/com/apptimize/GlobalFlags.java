/*
 * Holds the package-wide diagnosticLogEnabled switch, false until set.
 */
package com.apptimize;

final class GlobalFlags {
    static boolean diagnosticLogEnabled;
}

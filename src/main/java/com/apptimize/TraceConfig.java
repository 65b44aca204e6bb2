/*
 * Holds one static enabled flag, false until some code sets it.
 */
package com.apptimize;

final class TraceConfig {
    static boolean enabled;
}

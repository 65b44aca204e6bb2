package com.apptimize;

/**
 * One process-wide static flag, traceProperties, false by default.
 */
class DebugFlags {
    static boolean traceProperties;
}

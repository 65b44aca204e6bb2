package com.apptimize;

/**
 * One process-wide static flag, false unless code sets it.
 */
final class DebugConfig {
    static boolean enabled;
}

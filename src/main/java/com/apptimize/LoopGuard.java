/*
 * Holds one static boolean switch, enabled, which stays false until some code sets it.
 */
package com.apptimize;

final class LoopGuard {
    static boolean enabled;
}

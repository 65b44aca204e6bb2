/*
 * Holds a single static flag, false until some code sets it.
 */
package com.apptimize;

class ThreadChecks {
    static boolean enabled;
}

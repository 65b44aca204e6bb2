package com.apptimize;

/**
 * One process-wide static flag, flowFlag, false by default.
 */
class DispatchFlags {
    static boolean flowFlag;
}

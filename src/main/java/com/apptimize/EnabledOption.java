package com.apptimize;

/**
 * Two-state option: ENABLED or DISABLED.
 */
enum EnabledOption {
    ENABLED, DISABLED
}

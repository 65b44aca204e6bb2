/*
 * Twelve string constants, each equal to its own constant name in lower case; for example,
 * MAIN_THREAD_HANG is "main_thread_hang". Using the constants keeps every use of a label spelled
 * the same.
 */
package com.apptimize;

final class TrackingKeys {
    static final String CACHE = "cache";
    static final String CHECKSUM_MISMATCH = "checksum_mismatch";
    static final String DEBUG_CERTIFICATE = "debug_certificate";
    static final String JSON_FAILED = "json_failed";
    static final String LOCAL_SNAPSHOT = "local_snapshot";
    static final String MAIN_THREAD_HANG = "main_thread_hang";
    static final String PARSE_ERROR = "parse_error";
    static final String SAVE_FAILED = "save_failed";
    static final String SERVICE_CHECK_FAILED = "service_check_failed";
    static final String STORAGE_FAILED = "storage_failed";
    static final String VALUE_MISMATCH = "value_mismatch";
    static final String VARIABLE_MISMATCH = "variable_mismatch";
}

/*
 * Forwards debug, warn and error calls unchanged to Logger, and turns an exception's stack trace
 * into a string with Android's Log.getStackTraceString.
 */
package com.apptimize;

import android.util.Log;

// The tracer's log facade over Logger
final class SdkLog {
    static final String TAG = "Sdk";

    static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    static void error(String tag, String msg, Exception e) {
        Logger.error(tag, msg, e);
    }

    static void warn(String tag, String msg, Exception e) {
        Logger.warn(tag, msg, e);
    }

    static String stackTraceOf(Exception e) {
        return Log.getStackTraceString(e);
    }
}

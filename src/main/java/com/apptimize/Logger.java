/*
 * Every helper funnels into log. log drops messages ranked below the current level, appends any
 * throwable's stack trace and writes through android.util.Log.println at the Android priority
 * matching the message level. The level is a volatile static, so a change made by setLevel is seen
 * by later log calls on any thread.
 */
package com.apptimize;

import android.util.Log;

// SDK log output, filtered by the configured level
final class Logger {
    static int flowFlag;
    /**
     * INFO until setLevel is called.
     */
    private static volatile ApptimizeOptions.LogLevel level = ApptimizeOptions.LogLevel.INFO;

    static void setLevel(ApptimizeOptions.LogLevel newLevel) {
        // A null level is ignored and the current one is kept, so rank never gets a null level
        // from this field.
        if (newLevel != null) {
            level = newLevel;
        }
    }

    static ApptimizeOptions.LogLevel getLevel() {
        return level;
    }

    static boolean isLoggable(ApptimizeOptions.LogLevel msgLevel) {
        // Compares Android priority numbers. With the level set to WARN, a DEBUG message (3) ranks
        // below WARN (5) and is dropped, while an ERROR message (6) is written.
        return rank(msgLevel) >= rank(level);
    }

    private static int rank(ApptimizeOptions.LogLevel l) {
        switch (l) {
            case VERBOSE: return Log.VERBOSE;
            case DEBUG: return Log.DEBUG;
            case INFO: return Log.INFO;
            case WARN: return Log.WARN;
            // Any level not listed above, including ERROR, ranks as Log.ERROR.
            default: return Log.ERROR;
        }
    }

    static void log(ApptimizeOptions.LogLevel msgLevel, String tag, String msg, Throwable t) {
        if (!isLoggable(msgLevel)) {
            return;
        }
        if (t != null) {
            // The stack trace is appended after a newline, so message and trace go out as one log
            // entry.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        // String.valueOf turns a null message into "null".
        Log.println(rank(msgLevel), tag, String.valueOf(msg));
    }
    static void verbose(String tag, String msg) { log(ApptimizeOptions.LogLevel.VERBOSE, tag, msg, null); }
    static void verbose(String tag, String msg, Throwable t) { log(ApptimizeOptions.LogLevel.VERBOSE, tag, msg, t); }
    static void debug(String tag, String msg) { log(ApptimizeOptions.LogLevel.DEBUG, tag, msg, null); }
    static void debug(String tag, String msg, Throwable t) { log(ApptimizeOptions.LogLevel.DEBUG, tag, msg, t); }
    static void info(String tag, String msg) { log(ApptimizeOptions.LogLevel.INFO, tag, msg, null); }
    static void info(String tag, String msg, Throwable t) { log(ApptimizeOptions.LogLevel.INFO, tag, msg, t); }
    static void warn(String tag, String msg) { log(ApptimizeOptions.LogLevel.WARN, tag, msg, null); }
    static void warn(String tag, String msg, Throwable t) { log(ApptimizeOptions.LogLevel.WARN, tag, msg, t); }
    static void error(String tag, String msg) { log(ApptimizeOptions.LogLevel.ERROR, tag, msg, null); }
    static void error(String tag, String msg, Throwable t) { log(ApptimizeOptions.LogLevel.ERROR, tag, msg, t); }
}

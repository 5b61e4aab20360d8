/*
 * Gates android.util.Log so that every method writes only while release is false. All but
 * logVerbose log under the fixed tag "AppLog", with the caller's tags folded into a
 * "[logTag][tag]" prefix. The short-named methods only forward to log, logDebug or logInfo, so the
 * gate and the format sit in a handful of methods.
 */
package com.syrilio.android.client.utils;

import android.util.Log;

import com.syrilio.android.client.app.BaseApplication;

public class LogUtils {
    /**
     * Logging happens only while this is false. It takes the inverse of BaseApplication.debug once,
     * and later changes to that field do not reach it.
     */
    public static final boolean release = !BaseApplication.debug;

    public static void logVerbose(String aTag, String aMessage) {
        if (!release) {
            // Unlike the others, aTag goes straight to Log as the tag, with no prefix.
            Log.v(aTag, aMessage);
        }
    }

    public static void logInfo(String aLogTag, String aTag, String aMessage) {
        if (!release) {
            // Formatting happens inside the gate, so release builds never build the string.
            String out = String.format("[%s][%s]%s", aLogTag, aTag, aMessage);
            Log.i("AppLog", out);
        }
    }

    public static void logDebug(String aLogTag, String aMessage) {
        if (!release) {
            String out = String.format("[%s]%s", aLogTag, aMessage);
            // This two-argument logDebug writes at verbose level, while the three-argument
            // logDebug goes through log at debug level.
            Log.v("AppLog", out);
        }
    }

    public static void logError(String aLogTag, String aTag, String aMessage) {
        if (!release) {
            String out = String.format("[%s][%s]%s", aLogTag, aTag, aMessage);
            Log.e("AppLog", out);
        }
    }

    public static void logIntError(String aLogTag, String aTag, int aInt) {
        if (!release) {
            // %s prints the boxed int, so 42 gives "[a][b]42".
            String out = String.format("[%s][%s]%s", aLogTag, aTag, aInt);
            Log.e("AppLog", out);
        }
    }

    public static void logBooleanError(String aLogTag, String aTag,
                                       boolean aBoolean) {
        if (!release) {
            String out = String.format("[%s][%s]%s", aLogTag, aTag, aBoolean ? "true"
                    : "false");
            Log.e("AppLog", out);
        }
    }

    /** Shorter names the screens use; each logs "[tag][key]value" at debug level. */
    public static void log(String aLogTag, String aTag, Object aValue) {
        if (!release) {
            // %s uses String.valueOf, so a null aValue prints "null" instead of throwing.
            Log.d("AppLog", String.format("[%s][%s]%s", aLogTag, aTag, aValue));
        }
    }

    public static void logDebug(String aLogTag, String aTag, String aMessage) {
        log(aLogTag, aTag, aMessage);
    }

    public static void logInfo(String aLogTag, String aMessage) {
        if (!release) {
            Log.i("AppLog", String.format("[%s]%s", aLogTag, aMessage));
        }
    }

    public static void debug(String aLogTag, String aMessage) {
        // This lands in the two-argument logDebug, so it writes at verbose level despite its name.
        logDebug(aLogTag, aMessage);
    }

    public static void debug(String aLogTag, String aTag, Object aValue) {
        log(aLogTag, aTag, aValue);
    }

    public static void d(String aLogTag, String aTag, Object aValue) {
        log(aLogTag, aTag, aValue);
    }

    public static void debugInt(String aLogTag, String aTag, int aInt) {
        log(aLogTag, aTag, aInt);
    }

    public static void info(String aLogTag, String aTag, Object aValue) {
        // String.valueOf converts aValue first, so the three-argument logInfo taking a String is
        // chosen, at info level.
        logInfo(aLogTag, aTag, String.valueOf(aValue));
    }

    public static void logBoolean(String aLogTag, String aTag, boolean aBoolean) {
        log(aLogTag, aTag, aBoolean);
    }

    public static void logKeyValue(String aLogTag, String aTag, Object aValue) {
        log(aLogTag, aTag, aValue);
    }

    public static void logMessage(String aLogTag, String aTag, Object aValue) {
        log(aLogTag, aTag, aValue);
    }

    public static void logValue(String aLogTag, String aTag, Object aValue) {
        log(aLogTag, aTag, aValue);
    }
}

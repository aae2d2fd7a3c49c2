/*
 * Forwards each log call to both Android's Log and LogRecorder.record at the matching priority;
 * both are gated by isDebug, and a null message becomes the text "null" through String.valueOf.
 */
package com.lanvaria.normalwifi.util;

import android.util.Log;

/**
 * Log wrapper; set isDebug to false to silence every level.
 */
public class Dbug {
    /**
     * Public and non-final, so turning it off at run time also stops messages from reaching a
     * running LogRecorder.
     */
    public static boolean isDebug = true;

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
        // LogRecorder keeps the message only while a recorder runs and the priority and tag pass
        // its filters.
        if (isDebug) LogRecorder.record(Log.VERBOSE, tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
        if (isDebug) LogRecorder.record(Log.DEBUG, tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
        if (isDebug) LogRecorder.record(Log.INFO, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
        if (isDebug) LogRecorder.record(Log.WARN, tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
        if (isDebug) LogRecorder.record(Log.ERROR, tag, String.valueOf(msg));
    }
}

package com.sec.vsf.hybrid.util;

import android.util.Log;

/**
 * Log lines of this package and its users, written to logcat. It needs no Context, so it can be
 * used from static initialisers.
 */
public class SVoiceLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

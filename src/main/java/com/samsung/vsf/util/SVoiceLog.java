package com.samsung.vsf.util;

import android.util.Log;

/**
 * Log lines of this package and its users, written to logcat. It needs no Context, so it can be
 * used from static initialisers.
 */
public class SVoiceLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

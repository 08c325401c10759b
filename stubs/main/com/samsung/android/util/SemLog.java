/*
 * Stand-in for the device vendor's com.samsung.android.util.SemLog (part of the phone's system
 * image, not available here). It writes to android.util.Log.
 */
package com.samsung.android.util;

import android.util.Log;

public class SemLog {

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }
}

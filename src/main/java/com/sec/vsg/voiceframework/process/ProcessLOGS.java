package com.sec.vsg.voiceframework.process;

import android.util.Log;

/**
 * Log helper of the audio processors.
 */
public class ProcessLOGS {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

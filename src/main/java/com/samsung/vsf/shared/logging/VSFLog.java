package com.samsung.vsf.shared.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.util.SVoiceLogWriter;

/**
 * Logging of the service: every line goes to logcat. Service log lines (saveLogIntoDB) also go to
 * the log database once DB logging is turned on, and QA test case lines are collected per
 * utterance and saved as one row. The database work runs on the SVoiceLogWriter thread, which
 * SessionRuntime starts; until then nothing is queued.
 */
public class VSFLog {

    private static final String ENABLE_DEBUG = "enable_debug";

    private static final String QA_TC_ID_PREF = "qa_tc_id_pref";

    /**
     * Debug logging flag. DebugMenuHelper sets it from the default preference "enable_debug", and
     * isDebugLoggingEnabled refreshes it from the same preference.
     */
    public static boolean enableLogging = false;

    private static boolean isDBLoggingEnabled = false;

    private static final StringBuilder serverQATCSTTAndSystemResp = new StringBuilder();

    private static final StringBuilder embeddedQATCSTTAndSystemResp = new StringBuilder();

    private static boolean isEmbeddedAccepted = false;

    private static long serverProcessStartedTime = 0;

    private static long embeddedProcessStartedTime = 0;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The stored preference wins; while it is unset the current flag is kept.
     */
    public static boolean isDebugLoggingEnabled() {
        Context context = VoiceFrameworkService.getSerivceContext();
        if (context != null) {
            enableLogging = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(ENABLE_DEBUG, enableLogging);
        }
        return enableLogging;
    }

    public static void setQAandDBLogging(boolean enable) {
        isDBLoggingEnabled = enable;
    }

    public static void saveLogIntoDB(String tag, String msg) {
        if (isDBLoggingEnabled) {
            Bundle data = new Bundle();
            data.putString("tag", tag);
            data.putString("logs", msg);
            sendToWriter(SVoiceLogWriter.SAVE_LOGS_TO_DATABASE, data);
        }
    }

    /**
     * Saves one QA test case row with the current time, then moves the test case on: the QA lines
     * collected so far are cleared, and the sub id and the running count each go up by one.
     */
    public static void saveQALogIntoDB(String data, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("time", VSFServiceUtils.getFormattedDate());
        bundle.putString("log_data", data);
        sendToWriter(SVoiceLogWriter.SAVE_QA_LOGS_TO_DB, bundle);
        resetQATCSTTAndSystemRespData();
        if (context != null) {
            SharedPreferences prefs = getQATCSharedPrefs(context);
            prefs.edit().putInt("tc_sub_id", prefs.getInt("tc_sub_id", 0) + 1)
                    .putLong("running_count", prefs.getLong("running_count", 0) + 1).apply();
        }
    }

    /**
     * The bundle holds "folder" (under external storage) and "fileName".
     */
    public static void exportQATcsLogtoFile(Bundle data) {
        sendToWriter(SVoiceLogWriter.SAVE_QA_LOGS_TO_FILE, data);
    }

    public static void clearQATcsLogData() {
        sendToWriter(SVoiceLogWriter.CLEAR_QA_LOGS, null);
    }

    public static SharedPreferences getQATCSharedPrefs(Context context) {
        return context.getSharedPreferences(QA_TC_ID_PREF, 0);
    }

    public static synchronized void appendServerQATCSTTAndSystemResp(String resp) {
        serverQATCSTTAndSystemResp.append(resp);
    }

    public static synchronized void appendEmbeddedQATCSTTAndSystemResp(String resp) {
        embeddedQATCSTTAndSystemResp.append(resp);
    }

    /**
     * The embedded lines when the embedded result was accepted for this utterance, else the
     * server lines.
     */
    public static synchronized String getQATCSTTAndSystemResp() {
        if (isEmbeddedAccepted) {
            return embeddedQATCSTTAndSystemResp.toString();
        }
        return serverQATCSTTAndSystemResp.toString();
    }

    public static synchronized void resetQATCSTTAndSystemRespData() {
        serverQATCSTTAndSystemResp.setLength(0);
        embeddedQATCSTTAndSystemResp.setLength(0);
        isEmbeddedAccepted = false;
    }

    public static synchronized void setIsEmbeddedAccepted(boolean accepted) {
        isEmbeddedAccepted = accepted;
    }

    public static void setServerProcessStartedTime(long time) {
        serverProcessStartedTime = time;
    }

    public static long getServerProcessStartedTime() {
        return serverProcessStartedTime;
    }

    public static void setEmbeddedProcessStartedTime(long time) {
        embeddedProcessStartedTime = time;
    }

    public static long getEmbeddedProcessStartedTime() {
        return embeddedProcessStartedTime;
    }

    private static void sendToWriter(int what, Bundle data) {
        SVoiceLogWriter writer = SVoiceLogWriter.getInstance(null);
        if (writer != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (data != null) {
                msg.setData(data);
            }
            writer.addActionToQueue(msg);
        }
    }
}

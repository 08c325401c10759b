/*
 * Collects client-side voice-session telemetry into three JSON objects, called open, prepare and
 * process, held by one lazily created shared instance, and returns each as a JSON string. Setters
 * put launch and cancel types, latencies and timing values into particular objects. Result
 * counters live in static fields: incrementResult bumps them, and getOpenClientLog copies them
 * into the open object when it is read. Callers get the instance through getInstance, record
 * values during a session and read the strings; resetClientLogParams zeroes the per-request
 * timings. Every method that calls put catches the JSONException, so none of them throws it.
 */
package com.samsung.vsf.logger;

import android.os.Build;
import android.os.Bundle;

import com.samsung.android.util.SemLog;
import com.samsung.vsf.core.server.SessionThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientLogger {
    private static final String TAG = "ClientLogger";

    // Key constants used in JSON objects
    public static final String MODEL = Build.MODEL;
    /**
     * The value is built once when the class loads, e.g. SDK_INT 30 gives "Android_30", and the
     * constructor writes it into the open object.
     */
    public static final String OS = "Android_" + Build.VERSION.SDK_INT;
    public static final String KEY_APK_VERSION = "CLIENTLOG_APP_VERSION";
    public static final String KEY_PLM_VERSION = "CLIENTLOG_PLM_VERSION";
    public static final String KEY_LOCALE = "CLIENTLOG_LOCALE";
    public static final String KEY_CLIENT_TYPE = "CLIENTLOG_CLIENT_TYPE";

    // Key constants for OpenClientLog resource
    private static final String KEY_OS_TYPE = "CLIENTLOG_OS";
    private static final String KEY_MODEL_TYPE = "CLIENTLOG_MODEL";
    private static final String KEY_NUM_SERVER_RESULT = "CLIENTLOG_NLU_SERVER";
    private static final String KEY_NUM_EMB_RESULT = "CLIENTLOG_NLU_EMBEDDED";
    private static final String KEY_NUM_EMB_HFD = "CLIENTLOG_NLU_EMBEDDED_HFD";
    private static final String KEY_NUM_EMB_LAUNCHAPPS = "CLIENTLOG_NLU_EMBEDDED_LAUNCHAPPS";
    private static final String KEY_NUM_EMB_SETTINGS = "CLIENTLOG_NLU_EMBEDDED_SETTINGS";

    private static final String KEY_LAUNCH_TYPE = "CLIENTLOG_LAUNCH_TYPE";
    private static final String KEY_LAST_CANCEL_TYPE = "CLIENTLOG_LAST_CANCEL_TYPE";
    private static final String KEY_OPEN_LATENCY = "CLIENTLOG_OPEN_LATENCY";
    private static final String KEY_PREPARE_LATENCY = "CLIENTLOG_PREPARE_LATENCY";
    private static final String KEY_LAST_SESSION_ID = "CLIENTLOG_LAST_SESSION_ID";
    private static final String KEY_CANCEL_WAKEUP_VERIFY_FAIL_TIMES = "CLIENTLOG_CANCEL_WAKEUP_VERIFY_FAIL_TIMES";
    private static final String KEY_CANCEL_TOUCH_OUTSIDE_SVOICE_TIMES = "CLIENTLOG_CANCEL_TOUCH_OUTSIDE_SVOICE_TIMES";
    private static final String KEY_CANCEL_BACK_HOME_KEY_TIMES = "CLIENTLOG_CANCEL_BACK_HOME_KEY_TIMES";
    private static final String KEY_CANCEL_MIC_PRESS_TIMES = "CLIENTLOG_CANCEL_MIC_PRESS_TIMES";
    private static final String KEY_CANCEL_APP_DEFAULT_TIMEOUT_TIMES = "CLIENTLOG_CANCEL_APP_DEFAULT_TIMEOUT_TIMES";
    private static final String KEY_LAST_EPD_TIME = "CLIENTLOG_LAST_EPD_TIME";
    private static final String KEY_LAST_ASRRESPONSE_TIME = "CLIENTLOG_LAST_ASRRESPONSE_TIME";
    private static final String KEY_LAST_NLURESPONSE_TIME = "CLIENTLOG_LAST_NLURESPONSE_TIME";

    // sub-keys for LAUNCH_TYPE key
    public static final String LAUNCH_TYPE_WAKEUP = "Wakeup";
    public static final String LAUNCH_TYPE_MIC_CLICK = "MIC Click";
    public static final String LAUNCH_TYPE_FOLLOWUP = "Followup";
    public static final String LAUNCH_TYPE_LAUNCHER_ICON = "Launcher Icon";
    public static final String LAUNCH_TYPE_BT_GEAR = "Bluetooth / Gear Circle";
    public static final String LAUNCH_TYPE_EARPHONE = "HeadPhone / Earphone";

    // Constants for CLIENT_TYPE key
    public static final String CLIENT_TYPE_SVOICE_APP = "SVoice_App";
    public static final String CLIENT_TYPE_CARMODE_APP = "CarMode_App";

    public static final String CANCEL_TYPE_SERVER_ERROR = "Cancelled - Server Error";
    public static final String CANCEL_TYPE_WAKEUP_FAIL = "Cancelled - Wakeup Failed";
    public static final String CANCEL_TYPE_BACK_KEY_PRESSED_IN_IDLE_STATE = "Cancelled - Back Key Pressed - Idle State";
    public static final String CANCEL_TYPE_BACK_KEY_PRESSED_IN_LISTEN_STATE = "Cancelled - Back Key Pressed - Listen State";
    public static final String CANCEL_TYPE_BACK_KEY_PRESSED_IN_PROCESS_STATE = "Cancelled - Back Key Pressed - Process State";
    public static final String CANCEL_TYPE_HOME_BACK_KEY_PRESSED_NORMAL = "Cancelled - Home/Back Key Pressed - Normal exit";
    public static final String CANCEL_TYPE_AUDIO_FOCUS_LOSS = "Cancelled - Audio Focus Loss";
    public static final String CANCEL_TYPE_SCO_DISCONNECTED = "Cancelled - on SCO Disconnected";
    public static final String CANCEL_TYPE_APP_DEFAULT_TIMEOUT = "Cancelled - App Default Timeout";
    public static final String CANCEL_TYPE_MIC_PRESS_IN_LISTEN_STATE = "Cancelled When Mic Press in Listen State";
    public static final String CANCEL_TYPE_MIC_PRESS_IN_PROCESS_STATE = "Cancelled When Mic Press in Process State";
    public static final String CANCEL_TYPE_MIC_PRESS_NOT_IN_IDLE = "Cancelled When Mic Not in Idle";
    public static final String CANCEL_TYPE_STATE_NOT_IN_IDLE = "Cancelled When State Not in Idle";
    public static final String CANCEL_TYPE_TOUCH_OUTSIDE_SVOICE_APP_ABNORMAL = "Cancelled - Touch Outside Svoice App Abnormal";
    public static final String CANCEL_TYPE_TOUCH_OUTSIDE_SVOICE_APP_NORMAL = "Cancelled - Touch Outside Svoice App Normal";
    public static final String CANCEL_TYPE_SETTING_ICON_PRESSED = "Cancelled - Setting Icon Pressed";
    public static final String CANCEL_TYPE_HELP_ICON_PRESSED = "Cancelled - Help Icon Pressed";

    private static long numCancelDueToFailedWakeupVerify = 0;
    private static long numCancelDueToTouchOutsideSVoice = 0;
    private static long numCancelDueToBackHomeKeyPress = 0;
    private static long numCancelDueToApp15SecTimeOut = 0;
    private static long numCancelDueToMICPress = 0;

    /**
     * Each object collects its stage's values through the setters below. The keys stay in place
     * between reads and are only overwritten, never removed.
     */
    private JSONObject clientLog_open;    // contains 1st resource
    private JSONObject clientLog_prepare; // contains 2nd resource
    private JSONObject clientLog_process; // contains 3rd resource

    /**
     * volatile makes sure that a thread reading a non-null value in getInstance also sees the JSON
     * objects the constructor built.
     */
    private volatile static ClientLogger mClientLogger = null; // used as Singleton
    /**
     * These counters are static, while the JSON objects belong to the instance. getOpenClientLog
     * copies the current counts in at read time, so increments made between reads still appear in
     * the next string.
     */
    private static long numNLUResult = 0;
    private static long numEMBResult = 0;
    private static long numEMBHFD = 0;
    private static long numEMBLaunchApps = 0;
    private static long numEMBSettings = 0;


    /**
     * Double-checked locking: the first check skips the lock once the instance exists. The second
     * check, made under the class lock, stops two threads that both saw null from each building an
     * instance.
     */
    public static ClientLogger getInstance() {
        if(mClientLogger == null) {
            synchronized (ClientLogger.class) {
                if(mClientLogger == null) {
                    mClientLogger = new ClientLogger();
                }
            }
        }
        return mClientLogger;
    }

    /**
     * Seeds the open object with device model and OS, so every open string carries them even
     * before any setter runs.
     */
    private ClientLogger() {
        clientLog_open = new JSONObject();
        clientLog_prepare = new JSONObject();
        clientLog_process = new JSONObject();

        // Any failure here is dropped silently, which can leave the model or OS key missing from
        // the open object.
        try {
            clientLog_open.put(KEY_MODEL_TYPE, MODEL);
            clientLog_open.put(KEY_OS_TYPE, OS);
        } catch(Exception e) { }

    }

    /**
     * Writes the five result counters into the open object before serializing it. This way counts
     * changed only in the static fields, as incrementResult does, are included. A failed put is
     * ignored, and the string is still returned with whatever the object held.
     */
    public String getOpenClientLog(){
        try {
            clientLog_open.put(KEY_NUM_SERVER_RESULT, numNLUResult);
            clientLog_open.put(KEY_NUM_EMB_RESULT, numEMBResult);
            clientLog_open.put(KEY_NUM_EMB_HFD, numEMBHFD);
            clientLog_open.put(KEY_NUM_EMB_LAUNCHAPPS, numEMBLaunchApps);
            clientLog_open.put(KEY_NUM_EMB_SETTINGS, numEMBSettings);
        } catch(Exception e) { }
        return clientLog_open.toString();
    }

    public String getPrepareClientLog(){
        return clientLog_prepare.toString();
    }

    public String getProcessClientLog(){
        return clientLog_process.toString();
    }

    public void loadClientLogData() {
    }

    public void saveClientLogData() {
    }

    /**
     * The same launch type goes into both the open and prepare objects, so both strings report how
     * the session started.
     */
    public void setLaunchType(String launchTypeKeyEnum){
        try {
            clientLog_open.put(KEY_LAUNCH_TYPE, launchTypeKeyEnum);
            clientLog_prepare.put(KEY_LAUNCH_TYPE, launchTypeKeyEnum);
        }catch(JSONException e){
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    // Only save the LAST cancellation Type
    // The resource also contains the latest session ID
    public void setCancelType(String cancelType) {
        // Each call overwrites the previous type, and the session ID is taken from
        // SessionThread.getPrevSessionID() at the same moment, so the two keys always describe the
        // same cancel.
        try {
            clientLog_open.put(KEY_LAST_CANCEL_TYPE, cancelType);
            clientLog_open.put(KEY_LAST_SESSION_ID, SessionThread.getPrevSessionID());
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * The open-stage latency is stored in the prepare object, not the open one, so it shows up in
     * getPrepareClientLog.
     */
    public void setOpenLatency(long msLatency) {
        try {
            clientLog_prepare.put(KEY_OPEN_LATENCY, msLatency);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * Likewise the prepare latency is stored in the process object and shows up in
     * getProcessClientLog.
     */
    public void setPrepareLatency(long msLatency) {
        try {
            clientLog_process.put(KEY_PREPARE_LATENCY, msLatency);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * The EPD, ASR and NLU timing values all land in the prepare object. resetClientLogParams sets
     * all three back to 0.
     */
    public void setEpdTime(long epdTime){
        try {
            clientLog_prepare.put(KEY_LAST_EPD_TIME, epdTime);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    public void setASRresponseTime(long asrResponseTime) {
        try {
            clientLog_prepare.put(KEY_LAST_ASRRESPONSE_TIME, asrResponseTime);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    public void setNLUresponseTime(long nluResponseTime) {
        try {
            clientLog_prepare.put(KEY_LAST_NLURESPONSE_TIME, nluResponseTime);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * A null bundle is a no-op. Keys are copied as-is into the open object, so a bundle key equal
     * to an existing key, such as CLIENTLOG_MODEL, replaces that value.
     */
    public void setExtra(Bundle extras){
        if (extras == null) {return;}
        try {
            // The try wraps the whole loop, so a JSONException stops the copy partway. Keys put
            // before the failure stay in the open object.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                clientLog_open.put(key, value);
            }
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * Server results only bump the server count. Embedded results always bump the embedded total
     * and may also bump one domain counter. The JSON object is not touched here; the new counts
     * appear on the next getOpenClientLog.
     */
    public void incrementResult(boolean nlu_server, String domainStr){
        if(nlu_server)
        {
            numNLUResult++;
        }else{
            numEMBResult++;
            // When nlu_server is false, domainStr must be non-null, because a switch on a null
            // String throws NullPointerException. Unknown domains count only toward the total: for
            // example "Music" raises numEMBResult by 1 and leaves the three domain counters
            // unchanged.
            switch(domainStr){
                case "HFD":
                    numEMBHFD++;
                    break;
                case "Settings":
                    numEMBSettings++;
                    break;
                case "Launch Apps":
                    numEMBLaunchApps++;
                    break;
                default: // Ignore
                    break;
            }
        }

    }

    public void incrementCancel(int reason) {
    }

    /**
     * Replaces the server count outright, for example when restoring a stored value, and writes it
     * to the open object at once instead of waiting for the next read.
     */
    public void setServerResultNum(long newNum) {
        numNLUResult = newNum;
        try {
            clientLog_open.put(KEY_NUM_SERVER_RESULT, numNLUResult);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * Sets the embedded total and the three domain counts independently. Nothing checks that the
     * domain counts add up to the total, since incrementResult also lets unknown domains raise the
     * total alone.
     */
    public void setEmbeddedResultNum(long newNum, long EMBHFD,
                                     long EMBLaunchApp, long EMBSettings) {
        numEMBResult = newNum;
        numEMBHFD = EMBHFD;
        numEMBLaunchApps = EMBLaunchApp;
        numEMBSettings = EMBSettings;
        try {
            clientLog_open.put(KEY_NUM_EMB_RESULT, numEMBResult);
            clientLog_open.put(KEY_NUM_EMB_HFD, numEMBHFD);
            clientLog_open.put(KEY_NUM_EMB_LAUNCHAPPS, numEMBLaunchApps);
            clientLog_open.put(KEY_NUM_EMB_SETTINGS, numEMBSettings);
        }catch(JSONException e) {
            SemLog.d(TAG,"JSONException " + e.toString());
        }
    }

    /**
     * Returns the live open object, not a copy. Whatever a caller puts into or removes from it
     * changes what later getOpenClientLog calls return.
     */
    public JSONObject getOpenParametersForPersistentSave() {
        //special function that will give other classes access to save all data
        return clientLog_open;
    }

    /**
     * The three timings become 0 rather than being removed, so the prepare string still carries
     * the keys. Launch type, latencies and counters are left as they are.
     */
    public void resetClientLogParams(){
        // clear the per-request timing values
        setEpdTime(0);
        setASRresponseTime(0);
        setNLUresponseTime(0);

    }

}

/*
 * Routes client requests through one Android Handler queue so each request runs in posting order
 * on a single thread. Callers post a message code and payload through sendMessagetoHandler, and
 * ServiceHandler.handleMessage casts the payload and passes it to SessionRuntime,
 * ClientSDKManager, SVClientInternal or StateManager. The singleton instance and its handler live
 * in static fields that are built lazily and cleared on destroy, so the next getInstance builds
 * fresh ones. Init either reports an update error or releases the previous client, starts a
 * background asset copy and initializes the session. The copy helpers share static success flags
 * with a preference that records a completed first-launch copy.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.voicecontroller.IVoiceServiceCallBack;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.android.svoice.permission.PermissionRequestPage;
import com.samsung.android.svoice.permission.PermissionUtil;
import com.samsung.vsf.samsungapps.UpdateManager;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.LatencyAnalyzer;
import com.samsung.vsf.utils.PLMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Message Queue Handler for incoming requests from app.
 */

public class VoiceFrameworkServiceHandler {

    /**
     * Message codes carried in Message.what and switched on in handleMessage. A posted code with
     * no matching case is taken off the queue and ignored.
     */
    public static final int MSG_VSF_INIT = 0;
    public static final int MSG_VSF_START_COMMAND = 1;
    public static final int MSG_VSF_STOP_RECORDING = 2;
    public static final int MSG_VSF_CANCEL_COMMAND = 3;
    public static final int MSG_VSF_CLOSE_SESSION = 4;
    public static final int MSG_VSF_CLOSE_OPEN_SESSION = 5;
    public static final int MSG_VSF_REGISTER_LISTENER = 6;
    public static final int MSG_VSF_UNREGISTER_LISTENER = 7;
    public static final int MSG_VSF_PROCESS_TEXT = 8;
    public static final int MSG_VSF_START_SPOTTER = 9;
    public static final int MSG_VSF_STOP_SPOTTER = 10;
    public static final int MSG_VSF_DRIVER_RESPONSE = 11;
    public static final int MSG_VSF_LIST_ITEM = 12;

    public static final int MSG_VSF_SEND_COMMAND = 13;
    public static final int MSG_VSF_TTS_REQUEST = 14;
    public static final int MSG_VSF_SET_COMMANDS = 15;
    public static final int MSG_VSF_CANCEL_COMMAND_NO_CALLBACK = 16;

    public static final int MSG_VSF_SEND_AUDIO_BUFFER = 17;
    public static final int MSG_VSF_REQUEST_NLG = 18;

    public static final int MSG_VSF_DESTROY = 20;
    public static final int MSG_VSF_REGISTER_ERROR_LISTENER = 91;
    public static final int MSG_VSF_UNREGISTER_ERROR_LISTENER = 92;
    public static final int MSG_VSF_REGISTER_USER_DATA_LISTENER = 93;
    public static final int MSG_VSF_UNREGISTER_USER_DATA_LISTENER = 94;

    /**
     * Built lazily by getInstance and reset to null by vsfDestroy. It is volatile so the unlocked
     * null check in getInstance sees an instance that was fully published by another thread.
     */
    private static volatile VoiceFrameworkServiceHandler mVoiceFrameworkServiceHandler = null;
    /**
     * Static, so the queue is shared through the class rather than tied to one instance. Once
     * vsfDestroy sets it to null, sendMessagetoHandler drops requests until getInstance is called
     * again and builds a new handler.
     */
    private static volatile ServiceHandler serviceHandler = null;

    /**
     * Assigned by AssetCopyTask on its background thread and later read by initSVFSettings on that
     * same thread.
     */
    private static SharedPreferences sharedPref;
    /**
     * Cleared whenever a copy or an asset listing fails. initSVFSettings records the copy as done
     * only while this is still true.
     */
    private static boolean mCopyAssetsSuccessfull = true;
    /**
     * Loaded from the "asset_copied" preference, which defaults to true when the key is missing,
     * so a fresh install copies the assets.
     */
    private static boolean mIsFirstTimeLaunch = true;

    private static String TAG = "VoiceFSHandler ";

    /**
     * Handler() binds to the Looper of the thread that constructs it, so the first getInstance
     * call must come from a thread that has a Looper.
     */
    private VoiceFrameworkServiceHandler() {
        VSFLog.info(TAG, "Start");
        if (serviceHandler == null) {
            serviceHandler = new VoiceFrameworkServiceHandler.ServiceHandler();
        }

        VSFLog.info(TAG, " end");
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from creating two instances.
     */
    public static VoiceFrameworkServiceHandler getInstance() {
        if (mVoiceFrameworkServiceHandler == null) {
            synchronized (VoiceFrameworkServiceHandler.class) {
                if (mVoiceFrameworkServiceHandler == null) {
                    VSFLog.info(TAG, " mVoiceFrameworkServiceHandler == null");
                    mVoiceFrameworkServiceHandler = new VoiceFrameworkServiceHandler();

                }
            }
        }
        return mVoiceFrameworkServiceHandler;
    }

    /**
     * The payload becomes msg.obj, and handleMessage casts it to the type its case expects, so a
     * payload of the wrong type throws ClassCastException on the handler thread rather than here.
     */
    public void sendMessagetoHandler(int msgCode, Object JsonStr) {
        VSFLog.info(TAG, "sendMessagetoHandler Rcvd msgCode = " + msgCode);
        VSFLog.info(TAG, "sendMessagetoHandler serviceHandler = " + serviceHandler);
        if (serviceHandler != null) {
            serviceHandler.sendMessage(serviceHandler.obtainMessage(msgCode, JsonStr));
        } else {
            VSFLog.info(TAG, "sendMessagetoHandler mHandler = null");
        }
    }

    /**
     * A non-null payload must be a Bundle. A null payload is only logged.
     */
    private static void requestNLG(Object nlgText) {
        VSFLog.debug(TAG, "requestNLG");
        if (nlgText != null) {
            Bundle nlgBundle = (Bundle) nlgText;
            SessionRuntime.getInstance().requestNLG(nlgBundle);
        } else {
            VSFLog.debug(TAG, "requestNLG bundle obj is null");
        }
    }
    /**
     * When UpdateManager reports that it handled a service update, init stops there and code 16
     * goes to the service result listener. Otherwise the old client is released, the asset copy
     * starts, and SessionRuntime and LatencyAnalyzer are initialized. An IllegalStateException
     * from any of these steps is logged and swallowed, so the handler keeps running.
     */
    private static void initVSF(Object recoConfigBundle ) {

        VSFLog.debug(TAG, "initVSF");
        if (UpdateManager.getInstance(VoiceFrameworkService.getSerivceContext())
                .handleServiceUpdate()) {
            try {
                if (SVClientInternal.mServiceResultListener != null) {
                    VSFLog.debug(TAG, "listener not null");

                    SVClientInternal.mServiceResultListener.onError(16, null);
                }
            }
            catch (RemoteException e) {
                VSFLog.debug(TAG, "exception : " + e.toString());
            }
        }
        else {
            releasePrevClient();
            try {
                // The task is started but not awaited, so SessionRuntime.init below can run before
                // the asset files exist.
                new AssetCopyTask().execute();
                Context ctx = VoiceFrameworkService.getSerivceContext();
                // The TOS state is only logged here. The check that blocks a request happens in
                // startCommand.
                boolean tosState = PLMUtils.isAllTOSAccepted(ctx);
                VSFLog.debug(TAG, "initVSF() tos status " + tosState);
                SessionRuntime.getInstance().init(ctx, recoConfigBundle);
                // The payload must be a Bundle or null. LatencyAnalyzer is initialized only when a
                // config was supplied.
                if (recoConfigBundle != null) {
                    Bundle allRecoBundleConfig = (Bundle) recoConfigBundle;
                    LatencyAnalyzer.init(VoiceFrameworkService.getSerivceContext(), allRecoBundleConfig);
                }
            } catch (IllegalStateException e) {
                VSFLog.debug(TAG, "initVSF() failed " + e.getMessage());
            }
        }
    }

    /**
     * A previous client counts as connected only when both its recognition listener and its error
     * listener are set. It then receives code 33 on the error listener. If either listener is
     * null, nothing is released.
     */
    private static void releasePrevClient() {
        VSFLog.debug(TAG, "releasePrevClient");
        if (
                (SVClientInternal.mRecognitionResultListener != null)
                    &&
                (SVClientInternal.mErrorListener != null)) {

            try {
                VSFLog.debug(TAG, "new client has requested the conenction ,  so aborting the old");
                SVClientInternal.mErrorListener.onError(33, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The old session is destroyed even if onError throws.
            SessionRuntime.getInstance().destroy();
        }
    }

    /**
     * removeMessagesFromHandler must run before serviceHandler is set to null, because it reads
     * that field. Any exception is logged and skips the remaining steps, so the handler and the
     * instance can stay set after a failed destroy.
     */
    private static void vsfDestroy() {
        try {
            VSFLog.debug(TAG, "vsfDestroy");
            StateManager.getInstance().updateSystemStates(1);
            PLMUtils.resetTOSState();
            SessionRuntime.getInstance().destroy();
            removeMessagesFromHandler();
            serviceHandler = null;
            mVoiceFrameworkServiceHandler = null;
        } catch (Exception e) {
            VSFLog.debug(TAG, " vsfDestroy " + e.getMessage());
        }
    }

    /**
     * Only the codes listed here are removed. Spotter, audio, text-to-speech, NLG and the other
     * codes stay queued. Nothing is removed when an init is queued: a client that initializes
     * again right after deinitialize keeps its init, listeners and requests.
     */
    private static void removeMessagesFromHandler() {
        if (serviceHandler != null && !serviceHandler.hasMessages(MSG_VSF_INIT)) {
            VSFLog.debug(TAG, "removeMessagesFromHandler");
            serviceHandler.removeMessages(MSG_VSF_START_COMMAND);
            serviceHandler.removeMessages(MSG_VSF_STOP_RECORDING);
            serviceHandler.removeMessages(MSG_VSF_CANCEL_COMMAND);
            serviceHandler.removeMessages(MSG_VSF_CLOSE_SESSION);
            serviceHandler.removeMessages(MSG_VSF_CLOSE_OPEN_SESSION);
            // Removing this code also drops repeated destroy requests that were queued behind the
            // one now running.
            serviceHandler.removeMessages(MSG_VSF_DESTROY);
            serviceHandler.removeMessages(MSG_VSF_REGISTER_LISTENER);
            serviceHandler.removeMessages(MSG_VSF_UNREGISTER_LISTENER);
            serviceHandler.removeMessages(MSG_VSF_REGISTER_ERROR_LISTENER);
            serviceHandler.removeMessages(MSG_VSF_UNREGISTER_ERROR_LISTENER);
            serviceHandler.removeMessages(MSG_VSF_PROCESS_TEXT);
        }
    }

    /**
     * Passes the list unchanged to SessionRuntime.
     */
    private static void setCommand(Collection<String> commandList){
        VSFLog.debug(TAG, "setCommand");
        SessionRuntime.getInstance().setCommand(commandList);
    }
    /**
     * The payload Bundle holds the nested Bundles "recognitionConfig" and "userPreferencesConfig"
     * and an optional String "recoStateConfig". If any TOS is not accepted, code 21 is reported
     * and no command is created.
     */
    private static void startCommand(Object recoConfigBundle) {
        VSFLog.debug(TAG, "startCommand");
        if (!PLMUtils.isAllTOSAccepted(VoiceFrameworkService.getSerivceContext())) {
            SVClientInternal.onError(21, null);
        } else {
            Bundle allRecoBundleConfig = (Bundle)recoConfigBundle;
            Bundle recoBundleConfig  = allRecoBundleConfig.getBundle("recognitionConfig");
            Bundle defControllerConfig = allRecoBundleConfig.getBundle("userPreferencesConfig");
            Bundle recoStateBundleConfig = null;
            String recoStateConfig = allRecoBundleConfig.getString("recoStateConfig");
            // The state string is rewrapped into its own Bundle under the same key. When it is
            // absent, null is passed to createNewCommandSR.
            if (recoStateConfig != null) {
                recoStateBundleConfig = new Bundle();
                recoStateBundleConfig.putString("recoStateConfig", recoStateConfig);
            }
            try {
                // Preferences are overridden from this request before the audio channel and source
                // are read, so those reflect this request. A ClassCastException reports code 9 and
                // returns before any command is created.
                SessionRuntime.getInstance().getRecogPrefHandler().overrideRecognitionPreferences(recoBundleConfig);
                SessionRuntime.setAudioChannel(SessionRuntime.getInstance().getRecogPrefHandler().getAudioChannel());
                SessionRuntime.setAudioSource(SessionRuntime.getInstance().getRecogPrefHandler().getAudioSource());
            } catch (ClassCastException e) {
                VSFLog.debug(TAG, "startCommand: recogBundle invalid");
                SVClientInternal.onError(9,
                        null);
                return;
            }
            // The embedded and seamless settings are taken from the overridden preferences and
            // applied before createNewCommandSR, so the new command sees them.
            EmbeddedFrameworkManager.setEmbeddedFeature(SessionRuntime.getInstance().getRecogPrefHandler().isEmbeddedEnabled());
            boolean isSeamlessState = SessionRuntime.getInstance().getRecogPrefHandler().isSeamlessState();
            //Seamless
            if(isSeamlessState){
                VSFLog.debug(TAG,"Seamless ");
                SessionRuntime.setSecondIntentState(true);
                SessionRuntime.setSeamlessState(true);
            }else{
                //non Seamless
                VSFLog.debug(TAG, "non Seamless");
                SessionRuntime.setSecondIntentState(false);
                SessionRuntime.setSeamlessState(false);
            }

            SessionRuntime.getInstance().createNewCommandSR(recoBundleConfig, defControllerConfig, recoStateBundleConfig);
        }

    }

    /**
     * Builds a debug string. A bundle holding "a" → 1 gives "Bundle{ a => 1; }Bundle", an empty
     * bundle gives "Bundle{ }Bundle" and null gives null. Entries follow keySet iteration order.
     */
    private static String bundle2string(Bundle bundle) {

        if (bundle == null) {
            return null;
        }

        String string = "Bundle{";

        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }

        string += " }Bundle";

        return string;
    }

    /**
     * Runs off the calling thread. It decides from the preference whether to copy, then calls
     * initSVFSettings to record the outcome.
     */
    static class AssetCopyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext());
            // If no preferences are returned, the previous flag value is kept, which is initially
            // true.
            if (sharedPref != null) {
                mIsFirstTimeLaunch = sharedPref.getBoolean("asset_copied", true);
            }
            if (mIsFirstTimeLaunch) {
                // Copies the top level of the asset root, path "", into the app's files directory.
                VoiceFrameworkServiceHandler.copyAssetFolder(
                        VoiceFrameworkService.getSerivceContext().getAssets(),
                        "",
                        "/data/data/" + VoiceFrameworkService.getSerivceContext().getPackageName() + "/files");
                VSFLog.debug(TAG, "Copying the Data for 1st Time Launch.");
            }
            VoiceFrameworkServiceHandler.initSVFSettings(VoiceFrameworkService.getSerivceContext());

            return null;
        }
    }

    /**
     * Writes asset_copied=false only after a first-launch copy in which no copy failed. A failed
     * run leaves the key unset, so the next init copies again. apply() saves asynchronously.
     */
    private static void initSVFSettings(Context context) {
        if (mIsFirstTimeLaunch) {
            if (sharedPref != null && mCopyAssetsSuccessfull) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("asset_copied", false);
                editor.apply();
            }
        }
    }

    /**
     * Lists only the direct entries of fromAssetPath. Entries without a dot are skipped and not
     * descended into. Names starting with "N66WebDataPortal" are also copied to the databases
     * directory, and "saconfig.ini" in any letter case goes to the external storage root if it is
     * not already there. Every dotted entry is then copied into toPath unless that file already
     * exists, so no existing file is overwritten.
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        boolean result = true;
        try {
            String[] files = assetManager.list(fromAssetPath);
            new File(toPath).mkdirs();
            boolean res = true;
            // fromAssetPath and the name are joined with no separator, which fits the root path
            // "": "" + "saconfig.ini" gives "saconfig.ini".
            for (String file : files)
                if (file.contains(".")) {
                    if (file.startsWith("N66WebDataPortal")) {
                        new File("/data/data/" + VoiceFrameworkService.getSerivceContext().getPackageName() + "/databases").mkdirs();
                        // res is combined with &=, so one failure keeps it false: true & false &
                        // true is false.
                        res &= copyAsset(
                                assetManager,
                                fromAssetPath + file,
                                "/data/data/" + VoiceFrameworkService.getSerivceContext().getPackageName() + "/databases/" + file);
                    }
                    else if (file.equalsIgnoreCase("saconfig.ini")){
                        if(!new File(Environment.getExternalStorageDirectory(), file).exists()){
                            // This result goes straight into the shared flag and is not folded
                            // into res, so it does not change the return value.
                            mCopyAssetsSuccessfull = copyAsset(
                                    assetManager,
                                    fromAssetPath + file,
                                    Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + file);
                        }
                    }
                    if (!new File(toPath + "/" + file).exists()) {
                        res &= copyAsset(
                                assetManager,
                                fromAssetPath + file,
                                toPath + "/" + file);
                        // The flag follows the running result. After one failed copy, res stays
                        // false and keeps the flag false for the later copies.
                        mCopyAssetsSuccessfull = res;
                    }
                }
            result = res;
        } catch (IOException e) {
            VSFLog.debug(TAG, "IOException :" + e.getMessage());
            result = false;
            mCopyAssetsSuccessfull = result;
        }
        return result;
    }

    /**
     * Creates the target file, then streams the asset into it. Both streams are closed by
     * try-with-resources. Any IOException, whether from opening or from copying, clears the shared
     * flag and returns false.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        boolean result = true;
        try (InputStream asssetInputStream = assetManager.open(fromAssetPath)) {
            new File(toPath).createNewFile();
            try (OutputStream fileOutputStream = new FileOutputStream(toPath)) {
                copyFile(asssetInputStream, fileOutputStream);
            } catch (IOException e) {
                mCopyAssetsSuccessfull = false;
                VSFLog.debug(TAG, "IOException :" + e.getMessage());
                result = false;
            }
        } catch (IOException e) {
            mCopyAssetsSuccessfull = false;
            VSFLog.debug(VoiceFrameworkServiceHandler.TAG, "IOException :" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read. A 2500-byte
     * asset is written as 1024, 1024 and 452 bytes. The caller owns and closes both streams.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Each case casts msg.obj to its expected type: Bundle for init, start, close session, spotter
     * and NLG; JSONObject for driver response, list item and send command; String for text and
     * TTS; Collection for set commands; byte[] for audio; IVoiceServiceCallBack for listeners.
     * Most request cases first clear the cancel-triggered flag. Init, the two cancel cases, audio,
     * NLG, destroy and the listener cases do not.
     */
    private static class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VSF_INIT:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_INIT ");
                    VoiceFrameworkServiceHandler.initVSF(msg.obj);
                    break;

                case MSG_VSF_START_COMMAND:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_START_COMMAND ");
                    // The flag is cleared before startCommand runs, even when startCommand then
                    // fails the TOS check.
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    VoiceFrameworkServiceHandler.startCommand(msg.obj);
                    break;

                case MSG_VSF_STOP_RECORDING:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_STOP_RECORDING ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    // Listening is stopped first, then encoding is turned off.
                    SessionRuntime.getInstance().stopListening(false);
                    SessionRuntime.getInstance().setStartEncoding(false);
                    break;
                case MSG_VSF_CANCEL_COMMAND:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_CANCEL_COMMAND ");
                    SessionRuntime.getInstance().cancelCurrentCommand();
                    break;
                case MSG_VSF_CLOSE_SESSION:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_CLOSE_SESSION ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    // The payload must be a non-null Bundle. A missing "CLOSE_TYPE_VALUE" makes
                    // getInt return 0. The server session is closed before local recognition is
                    // cancelled.
                    Bundle exitInfo = (Bundle)msg.obj;
                    int EXIT_TYPE = exitInfo.getInt("CLOSE_TYPE_VALUE");
                    ClientSDKManager.getInstance().closeServerSession(EXIT_TYPE);
                    SessionRuntime.getInstance().cancelReco();
                    SessionRuntime.getInstance().setStartEncoding(false);
                    break;
                case MSG_VSF_CLOSE_OPEN_SESSION:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_CLOSE_OPEN_SESSION ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    ClientSDKManager.getInstance().closeAndOpenSession();
                    break;
                case MSG_VSF_REGISTER_LISTENER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_REGISTER_LISTENER ");
                    SVClientInternal.registerRecognitionResultListener((IVoiceServiceCallBack) msg.obj);
                    break;
                case MSG_VSF_UNREGISTER_LISTENER:
                    VSFLog.info(TAG, "MSG_VSF_UNREGISTER_LISTENER ");
                    SVClientInternal.unRegisterRecognitionResultListener((IVoiceServiceCallBack) msg.obj);
                    // Unregistering the recognition or the error listener also clears the
                    // ClientSDKManager context. Unregistering the user-data listener does not.
                    ClientSDKManager.getInstance().clearContext();
                    break;
                case MSG_VSF_PROCESS_TEXT:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_PROCESS_TEXT ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    SessionRuntime.getInstance().createNewCommandFromUserInput(
                            (String)msg.obj);
                    break;
                case MSG_VSF_START_SPOTTER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_START_SPOTTER ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    Bundle wakeupBundle = (Bundle)msg.obj;
                    SessionRuntime.getInstance().startPhraseSpotter(wakeupBundle);
                    break;
                case MSG_VSF_STOP_SPOTTER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_STOP_SPOTTER Rcvd");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    SessionRuntime.getInstance().stopPhraseSpotter();
                    break;
                case MSG_VSF_DRIVER_RESPONSE:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_DRIVER_RESPONSE ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    JSONObject jsonObjDR = (JSONObject)msg.obj;
                    SessionRuntime.getInstance().uploadData(jsonObjDR);
                    break;
                case MSG_VSF_LIST_ITEM:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_DRIVER_RESPONSE ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    JSONObject jsonStrLI = (JSONObject)msg.obj;
                    // The list-item and send-command cases share one order: update the system
                    // state, stop listening with true, then send the JSON to the server.
                    StateManager.getInstance().updateSystemStates(2, true);
                    SessionRuntime.getInstance().stopListening(true);
                    SessionRuntime.getInstance().sendListItemClickEventsToServer(jsonStrLI);
                    break;
                case MSG_VSF_SEND_COMMAND:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_SEND_COMMAND ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    JSONObject jsonStrSC = (JSONObject)msg.obj;
                    StateManager.getInstance().updateSystemStates(2, true);
                    SessionRuntime.getInstance().stopListening(true);
                    SessionRuntime.getInstance().sendHapticCommandsToServer(jsonStrSC);
                    break;
                case MSG_VSF_TTS_REQUEST:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_TTS_REQUEST ");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    String jsonStrTTS= (String)msg.obj;
                    SessionRuntime.getInstance().sendServerTTSRequestToServer(jsonStrTTS);
                    break;
                case MSG_VSF_SET_COMMANDS:
                    VSFLog.debug(TAG, "handleMessage -> MSG_VSF_SET_COMMANDS Rcvd");
                    SessionRuntime.getInstance().setCancelTriggered(false);
                    Collection<String> cmdList = (Collection<String>)msg.obj;
                    VoiceFrameworkServiceHandler.setCommand(cmdList);
                    break;
                case MSG_VSF_CANCEL_COMMAND_NO_CALLBACK:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_CANCEL_COMMAND_NO_CALLBACK ");
                    SessionRuntime.getInstance().cancelCurrentCmdWithoutCallback();
                    break;
                case MSG_VSF_SEND_AUDIO_BUFFER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_SEND_AUDIO_BUFFER ");
                    byte[] audioBuffer = (byte[])msg.obj;
                    SessionRuntime.getInstance().sendAudioBuffer(audioBuffer);
                    break;
                case MSG_VSF_REQUEST_NLG:
                    VSFLog.debug(TAG, "handleMessage -> MSG_VSF_REQUEST_NLG Rcvd");
                    VoiceFrameworkServiceHandler.requestNLG(msg.obj);
                    // After this request is handled, any NLG requests still queued are removed, so
                    // of a burst posted together only the earliest one runs.
                    removeMessages(MSG_VSF_REQUEST_NLG);
                    break;

                case MSG_VSF_DESTROY:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_DESTROY ");
                    // Queued messages with codes that removeMessagesFromHandler does not remove,
                    // such as spotter, audio or NLG, stay on this handler object and still run
                    // after destroy, because each Message keeps a reference to its target handler.
                    VoiceFrameworkServiceHandler.vsfDestroy();
                    break;
                case MSG_VSF_REGISTER_ERROR_LISTENER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_REGISTER_ERROR_LISTENER ");
                    SVClientInternal.registerErrorResultListener((IVoiceServiceCallBack) msg.obj);
                    break;
                case MSG_VSF_UNREGISTER_ERROR_LISTENER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_UNREGISTER__ERROR_LISTENER ");
                    SVClientInternal.unRegisterErrorResultListener((IVoiceServiceCallBack) msg.obj);
                    ClientSDKManager.getInstance().clearContext();
                    break;
                case MSG_VSF_REGISTER_USER_DATA_LISTENER:
                    VSFLog.info(TAG, "handleMessage -> MSG_VSF_REGISTER_USER_DATA_LISTENER ");
                    SVClientInternal.registerUserDataChangeListener((IVoiceServiceCallBack) msg.obj);
                    break;
                case MSG_VSF_UNREGISTER_USER_DATA_LISTENER:
                    VSFLog.info(TAG, "MSG_VSF_UNREGISTER_USER_DATA_LISTENER ");
                    SVClientInternal.unRegisterUserDataChangeListener((IVoiceServiceCallBack) msg.obj);
                    break;
            }
        }
    }
    /**
     * Returns true only when every entry of PermissionRequestPage.PERMISSIONS_VSF passes
     * checkPermission. After the first failure, the && short-circuit skips checkPermission for the
     * rest. An empty array returns true.
     */
    private static boolean isPermissionGranted(Context context) {

        boolean isAllGranted = true;
        for (int i = 0 ; i < PermissionRequestPage.PERMISSIONS_VSF.length ; i++) {
            if (isAllGranted && PermissionUtil.checkPermission(context, PermissionRequestPage.PERMISSIONS_VSF[i])) {
                isAllGranted = true;
            } else {
                isAllGranted = false;
            }
        }
        Log.d(TAG, " isPermissionGranted -> " + isAllGranted);

        return isAllGranted;
    }
}

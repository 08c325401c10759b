/*
 * Holds one process-wide voice session that owns the recognition engines, the start tone and the
 * flags that gate result delivery. init reads the client's recognition config, applies audio,
 * locale and embedded settings, and registers three engines with RecognitionManager before
 * initializing the server and embedded managers; destroy cancels and tears these down, then clears
 * the singleton. createNewCommandSR starts a command only when the system state is 1 and the phone
 * is idle or ringing, picks embedded and/or server recognition, and turns on encoding once the
 * start tone ends or fails. Results, cancels and errors reach SVClientInternal through the
 * callback methods, with results dropped while isCancelTriggered is set. Network changes are
 * de-duplicated and fanned out to registered listeners.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.svoice.R;
import com.samsung.voicecontroller.SVResult;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.helper.ClientPreferenceHandler;
import com.samsung.vsf.core.helper.DefaultPreferenceHandler;
import com.samsung.vsf.core.helper.RecognitionPreferenceHandler;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.core.server.SessionThread;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.util.SVoiceLogWriter;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.PLMUtils;
import com.samsung.vsf.utils.SystemListenerUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the recorder callbacks, only onRecordingFailed does any work; the start and stop callbacks
 * are empty.
 */
public class SessionRuntime implements Recorder.RecorderListener {

    private static final String TAG = "SessionRuntime";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; destroy
     * sets it back to null so the next getInstance builds a fresh one.
     */
    private static volatile SessionRuntime sessionRuntime;
    private TelephonyManager telephonyManager;
    private static final String ACTION_VOICE_WAKEUP_RESTART = "com.samsung.android.voicewakeup.action.VOICE_WAKEUP_RESTART";
    /**
     * These four flags are static, so unlike the instance fields they keep their values across
     * destroy and a new instance.
     */
    private static boolean mIsSeamlessCommand=false;
    private static boolean secondIntentState=false;
    private static boolean isAudioSterio = false;
    private static boolean isAudioMusicOn = false;
    /**
     * Message code used by mHandler to post the follow-up prompt 1250 ms after
     * play3secWakeUpSilenceTTS.
     */
    private static final int PLAY_3SEC_SILENCE_TTS = 3;
    private MediaPlayer mediaPlayer;
    public static final int PLAY_MINI_MODE_TTS = 2;
    private SystemListenerUtils mSystemListenerUtils;
    /**
     * Starts at 1, the value treated as connected, so a first updateNetworkStates(1) is ignored
     * and no listener fires.
     */
    private int mCurrentNetworkState = 1;
    /**
     * Created on the first registration; until then network updates reach no listener.
     */
    private ArrayList<StateListeners.NetworkStateListener> mNetworkStateListenerList;
    private DefaultPreferenceHandler mUserPrefMgr = null;
    private volatile RecognitionPreferenceHandler mRecogPrefHandler = null;
    /**
     * Set to true at the start of each createNewCommandSR and cleared there when no server session
     * is prepared for the command.
     */
    private boolean isServerSessionOpened = true;
    /**
     * Volatile because it is set by cancel calls and read on the result path; once set it stays
     * set until init, destroy, setCancelTriggered or a tone-start exception clears it.
     */
    private volatile boolean isCancelTriggered = false;
    private static final int END_TONE_DURATION = 750;
    private boolean mEnginesRegistered = false;
    /**
     * Set by createNewCommandSR to the opposite of the "audio_recording_needed" value, and read by
     * stopListening to pick between stopping the microphone and stopping the streamer.
     */
    public static boolean isSendBuffer = false;

    private SessionRuntime() {
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists, and the second check stops two racing threads from each creating one.
     */
    public static SessionRuntime getInstance() {
        if (null == sessionRuntime) {
            synchronized (SessionRuntime.class) {
                if (null == sessionRuntime) {
                    sessionRuntime = new SessionRuntime();
                }
            }
        }
        return sessionRuntime;
    }

    public static boolean isAudioSterioSupported() {
        return isAudioSterio;
    }

    public static boolean is19PathAudioSupportedForSpotter() {
        return isAudioMusicOn;
    }

    /**
     * Only 0 and 1 change the flag; any other value leaves the previous setting in place.
     */
    public static void setAudioSource(int source) {
        switch (source) {
            case 0:
                isAudioMusicOn = false;
                break;
            case 1:
                isAudioMusicOn = true;
                break;
        }
    }

    public void startPhraseSpotter(Bundle bundle) {
        RecognitionManager.getInstance().startPhraseSpotter(bundle);
    }

    public void sendAudioBuffer(byte[] buffer) {
        VSFLog.debug(TAG, "sendAudioBuffer...");
        RecognitionManager.getInstance().sendAudioBuffer(buffer);
    }

    /**
     * As with setAudioSource, values other than 0 and 1 leave isAudioSterio unchanged.
     */
    public static void setAudioChannel(int channel) {
        switch (channel) {
            case 0:
                isAudioSterio = false;
                break;
            case 1:
                isAudioSterio = true;
                break;
        }
    }

    public void setCommand(Collection<String> command) {
        VSFLog.debug(TAG, "setCommand");
        EmbeddedFrameworkManager.getInstance().setCommand(command);
    }

    public boolean isSoftwareWakeUpActive() {
        VSFLog.debug(TAG, "isSoftwareWakeUpActive");
        return RecognitionManager.getInstance().isSpotterRunning();
    }

    public void wipeServerData() {
        VSFLog.debug(TAG, "wipeServerData");
        PLMUtils.requestPLMWipe(VoiceFrameworkService.getSerivceContext());
    }

    /**
     * Must run before createNewCommandSR, which dereferences telephonyManager and the recognition
     * handler created here.
     */
    public void init(Context ctx, Object reqParams) {
        VSFLog.debug(TAG, "initialize...");
        this.mSystemListenerUtils = new SystemListenerUtils();
        this.mSystemListenerUtils.init(ctx);
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        isCancelTriggered = false;
        mRecogPrefHandler = new RecognitionPreferenceHandler();
        // reqParams is expected to be a Bundle holding a "recognitionConfig" Bundle; if the cast
        // fails, the handler is rebuilt so every recognition setting falls back to its default.
        if (reqParams != null) {
            try {
                Bundle allRecogBundle = (Bundle) reqParams;
                Bundle recogBundle = allRecogBundle.getBundle("recognitionConfig");
                mRecogPrefHandler.overrideRecognitionPreferences(recogBundle);
            } catch (ClassCastException e) {
                VSFLog.info(TAG, "Exception == > " + e.getMessage());
                VSFLog.info(TAG, "init ClassCastException: recog Bundle sent by client is invalid, setting recognition config to default values");
                mRecogPrefHandler = new RecognitionPreferenceHandler();
            }
        }
        // These three settings are read from the handler after any override, so a client config
        // can switch embedded mode, stereo capture and the music audio path.
        EmbeddedFrameworkManager.setEmbeddedFeature(getRecogPrefHandler().isEmbeddedEnabled());
        setAudioChannel(getRecogPrefHandler().getAudioChannel());
        setAudioSource(getRecogPrefHandler().getAudioSource());
        String clientLanguage = mRecogPrefHandler.getLanguage();
        VSFLog.debug(TAG, "clientLanguage... = " + clientLanguage);
        VSFLog.debug(TAG, "VSFServiceUtils.getcurrentServiceLocale(ctx)... = " + VSFServiceUtils.getcurrentServiceLocale(ctx));

        // The service locale is changed only when the client names a language that differs from
        // the current one; a null language keeps the existing locale.
        if (clientLanguage != null && !VSFServiceUtils.getcurrentServiceLocale(ctx).equals(clientLanguage)) {
            VSFServiceUtils.initLocale(clientLanguage, ctx);
        }
        PLMUtils.registerPdssReceiver(ctx);
        initLogWriter(ctx);

        // Chinese devices force ServiceConstants.useClientDP on; it is never set back to false
        // here.
        if (DeviceInfoUtils.isChineseDevice()) {
            ServiceConstants.useClientDP = true;
        }
        // Engines are registered before the server and embedded managers start, and the system
        // state is set to 1 last, after every component is ready.
        regRecogEngines();
        ClientSDKManager.getInstance().init(ctx);
        EmbeddedFrameworkManager.getInstance().init(ctx);
        StateManager.getInstance().updateSystemStates(1);
    }

    /**
     * Synchronized so teardown does not interleave with itself; recognition is cancelled before
     * RecognitionManager is destroyed, and the engines are unregistered before the other managers
     * go down.
     */
    public synchronized void destroy() {
        VSFLog.debug(TAG, "destroy...");
        RecognitionManager.getInstance().cancelReco();
        RecognitionManager.getInstance().destroy();
        unRegisterRecogEngines();

        EmbeddedFrameworkManager.getInstance().destroy();

        ClientSDKManager.getInstance().destroy();
        // Catching Exception here means a failed receiver unregistration or listener teardown
        // still lets the fields and the singleton be cleared below.
        try {
            PLMUtils.unregisterPdssReceiver(VoiceFrameworkService.getSerivceContext());
            this.mSystemListenerUtils.destroy();
        } catch (Exception e) {
            VSFLog.debug(TAG, "Exception" + e.getMessage());
        }
        isCancelTriggered = false;
        telephonyManager = null;
        mSystemListenerUtils = null;
        // Only the instance is dropped; the static audio, seamless and isSendBuffer flags keep
        // their values for the next instance.
        sessionRuntime = null;
    }

    public void sendHapticCommandsToServer(JSONObject jsonObjSC) {
        VSFLog.debug(TAG, "sendHapticCommandsToServer");
        ClientSDKManager.getInstance().sendHapticCommandsToServer(jsonObjSC);
    }

    public void uploadData(JSONObject jsonObjDR) {
        VSFLog.debug(TAG, "uploadData");
        ClientSDKManager.getInstance().uploadData(jsonObjDR);
    }

    public void sendListItemClickEventsToServer(JSONObject jsonObjLI) {
        VSFLog.debug(TAG, "sendListItemClickEventsToServer");
        ClientSDKManager.getInstance().sendListItemClickEventsToServer(jsonObjLI);
    }

    /**
     * When the server cannot do TTS, the client gets error 13 instead and nothing is sent.
     */
    public void sendServerTTSRequestToServer(String ttsReqData) {
        VSFLog.debug(TAG, "sendServerTTSRequestToServer");
        if (ClientSDKManager.getInstance().isServerTTSSupported()) {
            VSFLog.info(TAG, "sendServerTTSRequestToVSF Supported");
            ClientSDKManager.getInstance().sendServerTTSRequestToServer(ttsReqData);
        } else {
            SVClientInternal.onError(13, null);
            VSFLog.info(TAG, "sendServerTTSRequestToVSF NOT Supported");
        }
    }

    public void createNewCommandFromUserInput(String textInp) {
        VSFLog.debug(TAG, "createNewCommandFromUserInput");
        ClientSDKManager.getInstance().createNewCommandFromUserInput(textInp);
    }

    /**
     * Starts the log writer thread only when it is not already running, so repeated init calls do
     * not start it twice.
     */
    public static void initLogWriter(Context context) {
        SVoiceLogWriter logWriter = SVoiceLogWriter.getInstance(context);
        if (logWriter != null && !logWriter.isAlive()) {
            logWriter.start();
        }
    }

    /**
     * With isSendBuffer set the client supplies audio buffers itself, so the audio streamer is
     * stopped and the microphone listener is left alone.
     */
    public void stopListening(boolean stopImmediately) {
        if(!isSendBuffer) {
            VSFLog.debug(TAG, "isSendBuffer : " + isSendBuffer + " so calling stop listening");
            RecognitionManager.getInstance().stopListening(stopImmediately);
        }else{
            VSFLog.debug(TAG, "isSendBuffer : " + isSendBuffer + " so calling stop streaming");
            RecognitionManager.getInstance().stopAudioStreamer();
        }
    }

    public void stopPhraseSpotter() {
        RecognitionManager.getInstance().stopPhraseSpotter();
    }

    void cancelReco() {
        RecognitionManager.getInstance().cancelReco();
    }

    /**
     * Preferences and the seamless flag are stored before the engine starts. Recording happens for
     * a wake-up or when recording is needed; for example wakeUp false and recordingNeeded false
     * selects startStreaming, which takes client buffers.
     */
    public void startListening(boolean wakeUp, Bundle bundle, boolean recordingNeeded) {
        setUserPreference(bundle);
        setSeamlessState(wakeUp);
        if(wakeUp || recordingNeeded) {
            RecognitionManager.getInstance().startListening(wakeUp);
        }else{
            RecognitionManager.getInstance().startStreaming();
        }
    }

    /**
     * The first call builds a default handler and later calls reapply dynamic preferences to the
     * existing one; if the constructor throws JSONException the field stays null and null is
     * returned.
     */
    public DefaultPreferenceHandler getUserPreferences() {
        if (mUserPrefMgr == null) {
            Log.d(TAG, " getUserPreference: mUserPrefMgr == null");
            try {
                mUserPrefMgr = new DefaultPreferenceHandler();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, " Apllying dynamic prefs");
            try {
                mUserPrefMgr.applyDynamicPrefs();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mUserPrefMgr;
    }

    /**
     * A null bundle always resets to defaults and drops earlier client overrides. A non-null
     * bundle is merged into an existing ClientPreferenceHandler, so overrides from successive
     * commands build up; any other handler is replaced by a new ClientPreferenceHandler first.
     */
    private void setUserPreference(Bundle userPrefBundle) {
        Log.d(TAG, " setUserPreference START");
        try {
            if (userPrefBundle == null) {
                Log.d(TAG, " SetUserPreference: Non Overriding case");
                mUserPrefMgr = new DefaultPreferenceHandler();
            } else {
                Log.d(TAG, " SetUserPreference: Overriding case");
                if (mUserPrefMgr != null && mUserPrefMgr instanceof ClientPreferenceHandler) {
                    Log.d(TAG, " CASE, directly calling overriding pref value");
                    mUserPrefMgr.overrideUserPreferences(userPrefBundle);
                } else {
                    mUserPrefMgr = new ClientPreferenceHandler();
                    Log.d(TAG, " SetUserPreference: Overriding case AFTER preference");
                    mUserPrefMgr.overrideUserPreferences(userPrefBundle);
                }
            }
        } catch (JSONException e) {
            VSFLog.info(TAG, "Exception == > " + e.getMessage());
        }
    }

    public void requestNLG(Bundle nlgObj) {
        VSFLog.debug(TAG, "requestNLG");
        ClientSDKManager.getInstance().requestNLG(nlgObj);
    }

    /**
     * Passes this runtime to RecognitionManager, then registers the engines in slots 0, 2 and 4;
     * unRegisterRecogEngines must release the same three slots.
     */
    private void regRecogEngines() {
        RecognitionManager.getInstance().init(VoiceFrameworkService.getSerivceContext(), this);
        RecognitionManager.getInstance().registerRecognitionEngine(SpotterEngine.class, 0);
        RecognitionManager.getInstance().registerRecognitionEngine(ListeningEngine.class, 2);
        RecognitionManager.getInstance().registerRecognitionEngine(AudioFileStreamerEngine.class, 4);
        mEnginesRegistered = true;
    }

    private void unRegisterRecogEngines() {
        RecognitionManager.getInstance().unregisterRecognitionEngine(0);
        RecognitionManager.getInstance().unregisterRecognitionEngine(2);
        RecognitionManager.getInstance().unregisterRecognitionEngine(4);
        mEnginesRegistered = false;
    }

    public boolean getEnginesRegistered(){
        return mEnginesRegistered;
    }

    /**
     * The cancel flag is raised first so that results arriving while recognition and the server
     * command are torn down are dropped by onSVResultReceived; encoding is switched off last.
     */
    public void cancelCurrentCommand() {
        VSFLog.debug(TAG, "cancelCurrentCommand...");

        this.isCancelTriggered = true;

        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
        cancelReco();

        ClientSDKManager.getInstance().cancelCurrentCommand();
        setStartEncoding(false);
    }

    /**
     * Unlike cancelCurrentCommand, this leaves isCancelTriggered and the start-tone MediaPlayer
     * untouched, so later results are still delivered.
     */
    public void cancelCurrentCmdWithoutCallback() {
        VSFLog.debug(TAG, "cancelCurrentCmdWithoutCallback...");
        cancelReco();

        ClientSDKManager.getInstance().cancelCurrentCmdWithoutCallback();
        setStartEncoding(false);
    }

    public void clearContext() {
        VSFLog.debug(TAG, "clearContext...");
        ClientSDKManager.getInstance().clearContext();
    }

    public void setContext(String contextValue) {
        VSFLog.debug(TAG, "setContext...");
        ClientSDKManager.getInstance().setContext(contextValue);
    }

    /**
     * Acts only when the network state is 2: it resets the system state to 1 and reports error 2
     * to the client. In any other state it does nothing.
     */
    public void playTTSNetworkErrorMessage() {
        if (getNetworkState() == 2) {
            VSFLog.info(TAG, "Updated by SessionRunTime : NETWORK_DISCONNECTED ");
            StateManager.getInstance().updateSystemStates(1);
            SVClientInternal.onError(2, null);
        }

    }

    public void setStartEncoding(boolean isReady) {
        RecognitionManager.getInstance().setStartEncoding(isReady);
    }

    public void onError(int error, Bundle bundle) {
        VSFLog.info(TAG, "onError: " + error);
        RecognitionManager.getInstance().onError(error, bundle);
    }

    /**
     * isError picks between error 11 and a plain cancel callback; either way the system state
     * returns to 1.
     */
    public void onCommandCancelled(boolean isError) {
        VSFLog.info(TAG, "onCommandCancelled:isErrorCallback: " + isError);
        if (isError) {
            SVClientInternal.onError(11, null);
        } else {
            SVClientInternal.onCancel();
        }
        StateManager.getInstance().updateSystemStates(1);
    }

    public void notifyBufferReceived() {
        RecognitionManager.getInstance().notifyBufferReceived();
    }

    public void prepareServerSession(Bundle recoStateBundle) {
        ClientSDKManager.getInstance().prepareServerSession(recoStateBundle);
    }

    /**
     * Stops embedded and server work and encoding, then schedules the follow-up prompt. Removing
     * pending messages first means repeated calls restart the 1250 ms delay instead of queuing
     * several prompts.
     */
    public void play3secWakeUpSilenceTTS() {
        EmbeddedFrameworkManager.getInstance().cancelRecognition();
        ClientSDKManager.getInstance().cancelCurrentCmdWithoutCallback();
        setStartEncoding(false);
        mHandler.removeMessages(PLAY_3SEC_SILENCE_TTS);
        mHandler.sendEmptyMessageDelayed(PLAY_3SEC_SILENCE_TTS, 1250);
        VSFLog.debug(TAG, "Updated by SRT : play3secWakeUpSilenceTTS ");
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates this instance.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_3SEC_SILENCE_TTS:
                    // The follow-up is a locally built result with no parsed data, whose spoken
                    // and display text are the localized "speak now" string. Because it goes
                    // through onSVResultReceived, it is dropped while a cancel is pending.
                    StateManager.getInstance().updateSystemStates(1);
                    setSeamlessState(false);
                    SVResult svAction = new SVResult();
                    svAction.setParsedData(null);
                    svAction.setRecognitionEngine(202);
                    svAction.setActionType("Follow-Up");
                    svAction.setResultType(103);
                    svAction.setSpokenText(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.svoice_is_listening_speak_now));
                    svAction.setDisplayText(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.svoice_is_listening_speak_now));
                    onSVResultReceived(svAction);
                    break;

            }
        }
    };

    /**
     * Empties the given list as it delivers, taking from the head so the results reach the client
     * in list order.
     */
    public void onSVResultListReceived(ArrayList<SVResult> mSVActionList) {
        while (mSVActionList.size() > 0) {
            onSVResultReceived(mSVActionList.remove(0));
        }
    }

    public void onPartialSVResultReceived(SVResult svAction) {
        VSFLog.debug(TAG, "onPartialSVResultReceived ");
        SVClientInternal.onPartialResults(svAction);
    }

    /**
     * Reads the flag through getInstance(), so it is the current singleton's cancel state that
     * decides whether the client sees this result. Partial results bypass this gate.
     */
    public void onSVResultReceived(SVResult svAction) {
        boolean cancelStatus = SessionRuntime.getInstance().isCancelTriggered();
        VSFLog.debug(TAG, "onSVResultReceived cancelStatus = " + cancelStatus);
        if (!cancelStatus) {
            SVClientInternal.onResults(svAction);
        }
    }

    public enum SVoiceInputMode {
        N66_ASR_ONLY_MODE, N66_ASR_NLU_MODE, N66_ASR_NLU_TTS_MODE;
    }

    public static boolean getSeamlessState() {
        return mIsSeamlessCommand;
    }

    public static void setSeamlessState(boolean currentState) {
        mIsSeamlessCommand = currentState;
    }

    public static boolean getSecondIntentState() {
        return secondIntentState;
    }

    public static void setSecondIntentState(boolean currentState) {
        secondIntentState = currentState;
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice per change.
     */
    public void registerNetworkStateListener(StateListeners.NetworkStateListener networkStateListener) {
        if (mNetworkStateListenerList == null) {
            mNetworkStateListenerList = new ArrayList<StateListeners.NetworkStateListener>();
        }
        mNetworkStateListenerList.add(networkStateListener);

    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
     * two calls.
     */
    public void unRegisterNetworkStateListener(StateListeners.NetworkStateListener networkStateListener) {
        if (mNetworkStateListenerList != null) {
            mNetworkStateListenerList.remove(networkStateListener);
        }
    }

    /**
     * A repeated state is ignored. For example, from 1, an update to 2 calls onNetworkDisconnected
     * on each listener, and a second update to 2 does nothing. Values other than 1 and 2 are
     * stored but notify no one.
     */
    public void updateNetworkStates(int networkState) {
        VSFLog.info(TAG, "updateNetworkStates networkState = " + networkState);
        if (networkState == mCurrentNetworkState) {
            VSFLog.info(TAG, "Current Network State is same as previous, so ignoring");
        } else {
            mCurrentNetworkState = networkState;
            if (mNetworkStateListenerList != null) {
                for (StateListeners.NetworkStateListener networkStateListener : mNetworkStateListenerList) {
                    if (networkState == 1) {
                        networkStateListener.onNetworkConnected();
                    } else if (networkState == 2) {
                        networkStateListener.onNetworkDisconnected();
                    }
                }
            }
        }

    }

    public int getNetworkState() {
        return mCurrentNetworkState;
    }

    @Override
    public void onRecordingStart() {

    }

    @Override
    public void onRecordingStop() {

    }

    /**
     * A recording failure resets the system state to 1, cancels the server command with its
     * callback, and reports error 3 to the client.
     */
    @Override
    public void onRecordingFailed(int error) {
        Log.d("SystemState", "Updated by StateManager : onRecordingfailed ");
        StateManager.getInstance().updateSystemStates(1);
        ClientSDKManager.getInstance().cancelCurrentCommand();
        SVClientInternal.onError(3, null);
    }

    public RecognitionPreferenceHandler getRecogPrefHandler() {
        return mRecogPrefHandler;
    }

    /**
     * Maps the configured server host to its log query page; an unlisted host yields an empty
     * string.
     */
    public static String getCurrentServerLogURL() {
        String serverHost = ServiceConstants.SERVER_HOST_IP;

        if (serverHost.equals("voice-host-1.example")) {
            return "https://log-host-1.example/query.html";
        } else if (serverHost.equals("voice-host-2.example")) {
            return "https://log-host-2.example/query.html";
        } else if (serverHost.equals("voice-host-3.example")) {
            return "https://log-host-3.example/query.html";
        } else if (serverHost.equals("voice-host-4.example")) {
            return "https://log-host-4.example/query.html";
        } else if (serverHost.equals("voice-host-5.example")) {
            return "https://log-host-5.example/query.html";
        } else if (serverHost.equals("voice-host-6.example")) {
            return "https://log-host-6.example/query.html";
        } else if (serverHost.equals("voice-host-7.example")) {
            return "https://log-host-7.example/query.html";
        }

        return "";
    }

    public boolean isServerSessionOpened() {
        return isServerSessionOpened;
    }

    public void createNewCommandSR(Bundle bundle, Bundle userPrefBundle, Bundle recoStateBundle) {
        // Reset for every command and cleared below when no server session is prepared, so callers
        // see the state of the latest command.
        isServerSessionOpened = true;
        VSFLog.resetQATCSTTAndSystemRespData();

        // A command starts only in system state 1 with no active call. With no active call but a
        // state other than 1, neither branch runs and the request is silently ignored.
        if (StateManager.getInstance().getSystemState() == 1
                && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {

            Log.d("SystemState", "Updated by VoiceServiceClientMgr : createNewCommandSR ");
            SessionThread.isServerResponseReceived = false;
            boolean isSeamlessCommand = getRecogPrefHandler().isSeamlessState();
            boolean isPlayToneConfigured = getRecogPrefHandler().isStartTone();
            boolean isRecordingNeeded = true;
            // A missing "audio_recording_needed" key means the microphone is used.
            if (bundle.containsKey("audio_recording_needed")) {

                isRecordingNeeded = bundle.getBoolean("audio_recording_needed");
            }

            Log.d("SystemState", "recording needed :  " + isRecordingNeeded);
            isSendBuffer = !isRecordingNeeded;

            // The embedded engine is tried first; its result decides below whether the server is
            // also needed.
            boolean started = EmbeddedFrameworkManager.getInstance().startRecognition(isSeamlessCommand);

            // With no embedded engine and network state 2, nothing can recognize speech. A
            // seamless wake-up is handed back to the wake-up service before the network error is
            // reported.
            if (!started && getNetworkState() == 2) {
                VSFLog.info(TAG, "embedded not started  and N/w disconnect");
                if (getSeamlessState()) {
                    restartVoiceWakeupService();
                    setSeamlessState(false);
                }
                playTTSNetworkErrorMessage();
            } else {
                Log.d("Milk", "Thread Id is " + Thread.currentThread().getId());
                // State 4 is set before listening starts, which keeps later createNewCommandSR
                // calls out of the main branch until something resets the state to 1.
                StateManager.getInstance().updateSystemStates(4);
                // The server session is skipped when embedded started outside PARALLEL mode, or
                // when the network is not 1. For example, embedded started in PARALLEL mode with
                // network 1 prepares the server too, while embedded not started with network 3
                // skips it.
                if ((started && EmbeddedFrameworkManager.getInstance().getCurrentMode() != EmbeddedFrameworkManager.Mode.PARALLEL) || getNetworkState() != 1) {
                    isServerSessionOpened = false;
                } else {
                    ClientSDKManager.getInstance().prepareServerSession(recoStateBundle);
                }
                // Listening starts before the tone, but encoding stays off until the tone path or
                // the no-tone branch calls startEncoding.
                startListening(isSeamlessCommand, userPrefBundle, isRecordingNeeded);
                // A seamless command with a tone configured plays nothing and does not call
                // startEncoding here.
                if (isPlayToneConfigured) {
                    if (!isSeamlessCommand) {
                        // Wired or speaker output uses a MediaPlayer whose completion or error
                        // listener starts encoding; Bluetooth output uses TonePlayer, whose
                        // onStopped does the same.
                        if (!DeviceInfoUtils.isBluetoothAudioOn()) {
                            try {
                                initializeMediaPlayer();
                                if (mediaPlayer != null) {
                                    VSFLog.info(TAG, "Mediaplayer initialized start playing");
                                    // Rewinds before starting so the tone always plays from the
                                    // beginning.
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                } else {
                                    // When the player could not be created, encoding starts at
                                    // once so recognition does not wait for a tone that will never
                                    // finish.
                                    releaseMediaPlayer();
                                    startEncoding();
                                }
                            } catch (Exception e) {
                                VSFLog.info(TAG, "Mediaplayer start playing Exception do nothing : " + e.getMessage());
                                releaseMediaPlayer();
                                startEncoding();
                                // A tone failure also clears any pending cancel flag, so later
                                // results reach the client again.
                                isCancelTriggered = false;
                            }
                        } else {
                            VSFLog.info(TAG, "Play via BT");
                            try {
                                PlayTone();
                            } catch (Exception e) {
                                VSFLog.info(TAG, "Play via BT Exception ");
                                TonePlayer.getInstance().reset();
                                startEncoding();
                                isCancelTriggered = false;
                            }
                        }
                    }
                } else {
                    VSFLog.info(TAG, "Dont play start tone");
                    startEncoding();
                }
            }
        } else if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
            VSFLog.info(TAG, "In Call");
            if (getSeamlessState()) {
                restartVoiceWakeupService();
                setSeamlessState(false);
            }
            VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(3, null);
            Toast.makeText(VoiceFrameworkService.getSerivceContext(), VoiceFrameworkService.getSerivceContext().getString(R.string.phone_in_use), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Detaching the listeners before release stops a late callback from starting encoding a second
     * time. Nulling the field makes repeated calls harmless, which matters because the completion
     * and error listeners also call this.
     */
    public void releaseMediaPlayer() {
        VSFLog.info(TAG, "Mediaplayer released: " + mediaPlayer);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared end of every tone path: it lets the recognizer start encoding the captured audio.
     */
    private void startEncoding() {
        VSFLog.info(TAG, "Mediaplayer completed playing sound");
        setStartEncoding(true);
    }

    /**
     * Encoding starts when the tone player reports it has stopped; the start notification is
     * ignored.
     */
    private void PlayTone() {
        TonePlayer.Listener ls = new TonePlayer.Listener() {
            @Override
            public void onStopped() {
                startEncoding();
            }

            @Override
            public void onStarted(int paramInt) {
            }
        };
        TonePlayer.getInstance().play(ls, R.raw.new_voice_start_bt);
    }

    /**
     * MediaPlayer.create returns null on failure, which leaves mediaPlayer null; the caller then
     * skips the tone and starts encoding directly.
     */
    public void initializeMediaPlayer() {
        mediaPlayer = MediaPlayer.create(VoiceFrameworkService.getSerivceContext(), R.raw.voice_start);
        VSFLog.info(TAG, "Mediaplayer initialized: " + mediaPlayer);
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(mediaPlayerErrorListener);
            mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
            mediaPlayer.setOnPreparedListener(new MediaPlayerPreparedListener());
        } else {
            VSFLog.info(TAG, "Mediaplayer initialization failed!!! instance is null");
        }
    }

    /**
     * Releases the player before enabling encoding.
     */
    private MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            VSFLog.info(TAG, "Mediaplayer completed playing sound");
            releaseMediaPlayer();
            setStartEncoding(true);
            Log.d("Test", "Mediaplayer completed playing sound");
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call onCompletion.
     * Encoding is started from this path, as it is when the tone completes.
     */
    private MediaPlayer.OnErrorListener mediaPlayerErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VSFLog.info(TAG, "ERROR IN MEDIA PLAYER !! code = " + what + " , " + extra);
            releaseMediaPlayer();
            startEncoding();
            return true;
        }
    };

    /**
     * Only logs; it has no effect on when encoding starts.
     */
    static class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            VSFLog.info(TAG, "Mediaplayer prepared successfully");
            Log.d("Test", "Mediaplayer prepared successfully");
        }
    }

    /**
     * Broadcasts the restart action so the voice wake-up service resumes after a seamless command
     * that could not run.
     */
    private void restartVoiceWakeupService() {
        final Intent restartVoiceWakeUpIntent = new Intent();
        restartVoiceWakeUpIntent.setAction(ACTION_VOICE_WAKEUP_RESTART);
        VoiceFrameworkService.getSerivceContext().sendBroadcast(restartVoiceWakeUpIntent);
    }

    public boolean isCancelTriggered() {
        return isCancelTriggered;
    }

    /**
     * Lets other components clear a cancel raised by cancelCurrentCommand so that later results
     * are delivered again.
     */
    public void setCancelTriggered(boolean cancelTriggered) {
        isCancelTriggered = cancelTriggered;
    }
}

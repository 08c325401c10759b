/*
 * Connects an on-device hybrid speech engine (SHL) to the voice framework and decides, utterance
 * by utterance, whether its result is used or the request falls back to the server. init sets SHL
 * up for embedded recognition fed with external audio, and registers this singleton as both its
 * recognition listener and its action handler. A session runs startRecognition, then repeated
 * processAudio calls, then stopRecognition. onASRResult resets mSVActionList to hold the
 * transcript entry and records whether confidence beat the threshold, and each agent callback
 * appends an action entry. sendSVActionList then hands the list to SessionRuntime or drops it
 * through ignoreSHLResult, based on the SERIAL or PARALLEL mode chosen at start, confidence,
 * network state and whether a server response already arrived. In SERIAL mode the same audio is
 * also queued as bytes for a Speex encoder whose output goes to the client audio sink.
 */
package com.samsung.vsf.core.embedded;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.samsung.android.util.SemLog;
import com.samsung.voicecontroller.SVResult;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.framework.AudioSink;
import com.samsung.vsf.core.framework.Encoder;
import com.samsung.vsf.core.framework.RecognitionManager;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.StateManager;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.framework.VoiceFrameworkServiceHandler;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.core.server.SessionThread;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.languagedownload.IDownloadManager;
import com.samsung.vsf.languagedownload.LanguageDownloadManager;
import com.samsung.vsf.languagedownload.OnLanguageDownloadListener;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.PLMUtils;
import com.sec.vsf.hybrid.SHL;
import com.sec.vsf.hybrid.audio.AudioBufferFormat;
import com.sec.vsf.hybrid.recognition.IRecognitionManager;
import com.sec.vsf.hybrid.recognition.RecognitionErrorCode;
import com.sec.vsf.hybrid.recognition.RecognitionListener;
import com.sec.vsf.hybrid.recognition.RecognitionPath;
import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.CallAgentResponse;
import com.sec.vsf.hybrid.response.CameraAgentResponse;
import com.sec.vsf.hybrid.response.CarmodeAgentResponse;
import com.sec.vsf.hybrid.response.HFDAgentResponse;
import com.sec.vsf.hybrid.response.LaunchAppAgentResponse;
import com.sec.vsf.hybrid.response.MediaAgentResponse;
import com.sec.vsf.hybrid.response.SettingsAgentResponse;
import com.sec.vsf.hybrid.response.SystemAgentResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class EmbeddedFrameworkManager implements LaunchAppAgentResponse.ActionHandler, CallAgentResponse.ActionHandler, SettingsAgentResponse.ActionHandler, RecognitionListener, Encoder.SpeexEncoderResponse, CameraAgentResponse.ActionHandler, OnLanguageDownloadListener, MediaAgentResponse.ActionHandler, CarmodeAgentResponse.ActionHandler, SystemAgentResponse.ActionHandler, HFDAgentResponse.ActionHandler {
    public static final String UID_EMBEDDED = "uid-embedded";
    private static final String TAG = "EmbeddedFrameworkManager";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile EmbeddedFrameworkManager mEmbeddedFrameworkManager = null;
    /**
     * Static switch shared by every caller; while false, init, startRecognition, processAudio,
     * stopRecognition, cancelRecognition, changeLocale and destroy leave SHL untouched.
     */
    private static boolean isEmbeddedEnabled = true;
    public static long processStartedTime = 0;
    /**
     * Lock handed, with mSpeexEncodeBuffer, to each Encoder built in initEncoder so the encoder
     * and processAudio coordinate on the same queue.
     */
    private final Object mSpeexLockObject = new Object();
    /**
     * Results for the current utterance: onASRResult clears it and adds the transcript entry,
     * action callbacks append to it, and ignoreSHLResult clears it again.
     */
    public ArrayList<SVResult> mSVActionList = new ArrayList();
    /**
     * Captured only when startRecognition runs in SERIAL mode; while null, processByteArray
     * discards encoded data.
     */
    private AudioSink mSink;
    /**
     * Written by onASRResult; true only when confidence is strictly above the threshold, so a tie
     * counts as low.
     */
    private boolean isEmbeddedConfidenceHigh = false;
    /**
     * Starts as PARALLEL and is re-read from the hybrid policy on each startRecognition.
     */
    private Mode currentMode = Mode.PARALLEL;
    /**
     * PCM chunks converted to native-order bytes by processAudio in SERIAL mode; drained by the
     * encoder, and emptied when the embedded result is accepted or a serial session is cancelled.
     */
    private BlockingQueue<byte[]> mSpeexEncodeBuffer = new LinkedBlockingQueue();
    /**
     * Reset in startRecognition, set true only in sendSHLResultsToN66 and false in
     * ignoreSHLResult; exposed through getIsEmbeddedAccepted.
     */
    private boolean isEmbeddedAccepted = false;
    /**
     * Uptime milliseconds at start and stop; the action callbacks log their elapsed time from
     * these.
     */
    private long startTime;
    private long stopTime;
    /**
     * Last transcript and confidence text, kept only to build the debug toasts.
     */
    private String asrResult = null;
    private String asrConf = null;
    private String asrPLMConf = null;
    private String asrGrmmrConf = null;
    /**
     * Re-read from VSFLog at the start of each QATC logging method, so it is never used stale.
     */
    private SharedPreferences mTestCaseSharedPreferences = null;
    /**
     * Holds the string "NULL" when no settings display text exists; performNLUQATCLogging only
     * appends E2E latency and saves the log while it is "NULL", and both result paths reset it
     * afterwards.
     */
    private String spokenText = "NULL";
    /**
     * True once SHL accepted the start call; onError reacts only while it is set and clears it, so
     * a CONFIG error is handled once per session.
     */
    private boolean isEmbeddedStarted = false;

    /**
     * Private so the only instance comes from getInstance.
     */
    private EmbeddedFrameworkManager() {
    }

    /**
     * The three installation callbacks only log; a failed language package download does not
     * disable embedded recognition here.
     */
    @Override
    public void onInstallationStart(String locale) {
        VSFLog.info(TAG, "APK Installation started : " + locale);
    }

    @Override
    public void onInstallationFail(String locale) {
        VSFLog.error(TAG, "APK Installation failed : " + locale);
    }

    @Override
    public void onInstallationSuccess(String locale) {
        VSFLog.info(TAG, "APK Installation done! : " + locale);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static EmbeddedFrameworkManager getInstance() {
        if (mEmbeddedFrameworkManager == null) {
            synchronized (EmbeddedFrameworkManager.class) {
                if (mEmbeddedFrameworkManager == null) {
                    mEmbeddedFrameworkManager = new EmbeddedFrameworkManager();
                }
            }
        }
        return mEmbeddedFrameworkManager;
    }

    /**
     * The language download for the current service locale starts before SHL is set up. The
     * listener is registered before start so installation callbacks reach this object. If SHL
     * exposes no recognition manager after init, no listener is attached, and every later method
     * that checks getRecognitionManager stays a no-op.
     */
    public void init(Context ctx) {
        if (isEmbeddedEnabled) {
            String locale = VSFServiceUtils.getcurrentServiceLocale(ctx);
            IDownloadManager lpDownloadMngr = new LanguageDownloadManager(ctx);
            lpDownloadMngr.setDownloadListener(this);
            lpDownloadMngr.start(locale);
            // The internal recorder, speech detector and RMS computation are all turned off, so
            // SHL gets audio only through processAudio and the caller decides when speech ends.
            SHL.Config config = new SHL.Config()
                    .setLocale(getLocale(locale))
                    .setRecognitionPath(RecognitionPath.EMBEDDED)
                    .setAudioBufferFormat(AudioBufferFormat.PCM_NS)
                    .useInternalRecorder(false)
                    .useInternalSpeechDetector(false)
                    .enableRMSComputation(false);
            VSFLog.info(TAG, "SHL init():\n" + config);
            SHL.init(ctx, config);
            if (SHL.getRecognitionManager() != null) {
                SHL.getRecognitionManager().setRecognitionListener(this);
                SHL.getRecognitionManager().setActionHandler(this);
            }
        }
    }

    /**
     * Reconfigures SHL with its current locale and the given commands; this does nothing until
     * init has produced a recognition manager.
     */
    public void setCommand(Collection<String> commandList) {
        if (SHL.getRecognitionManager() != null) {
            SHL.configure(SHL.getRecognitionManager().getLocale(), 0, commandList);
        }
    }

    /**
     * Any agent without a dedicated handler here is treated as unusable, and the request falls
     * back through ignoreSHLResult.
     */
    @Override
    public void onDefaultAction(AgentResponse mAgentResponse) {
        VSFLog.info(TAG, " onDefaultAction: agent :" + mAgentResponse.getAgentName());
        ignoreSHLResult();
    }

    public boolean isEmbeddedEnabled() {
        return isEmbeddedEnabled;
    }

    /**
     * Logs time since start and, in brackets, since stop. With a non-null action name, builds the
     * car-mode HFD JSON and sends it under agent "HFD". If the generator returns null, the entry
     * is still sent without a JSON response. A null action name is rejected.
     */
    @Override
    public void onHFDAction(HFDAgentResponse hfdAgentResponse) {
        long deltaStart = SystemClock.uptimeMillis() - startTime;
        long deltaStop = SystemClock.uptimeMillis() - stopTime;
        VSFLog.info(TAG, "onHFDAction() Time taken: " + deltaStart + "(" + deltaStop + ")ms");
        String actionName = hfdAgentResponse.getActionName();
        if (actionName != null) {
            SVResult svNLUAction = new SVResult();
            EmbeddedCarModeHFDResponseGenerator mResponseGenerator = new EmbeddedCarModeHFDResponseGenerator();
            JSONObject carmodeResponse = mResponseGenerator.getCarModeHFDResponse(actionName);
            if (carmodeResponse != null) {
                svNLUAction.setJSONResponse(carmodeResponse.toString());
            }
            createAndSendSVActionDataList(svNLUAction, "HFD");
            return;
        }
        ignoreSHLResult();
    }

    /**
     * Builds the car-mode JSON for the action name and sends it under agent "Car Mode"; a null
     * action name is rejected through ignoreSHLResult.
     */
    @Override
    public void onCarmodeAction(CarmodeAgentResponse carmodeAgentResponse) {
        long deltaStart = SystemClock.uptimeMillis() - startTime;
        long deltaStop = SystemClock.uptimeMillis() - stopTime;
        VSFLog.info(TAG, "onCarModeAction() Time taken: " + deltaStart + "(" + deltaStop + ")ms");
        String actionName = carmodeAgentResponse.getActionName();
        if (actionName != null) {
            SVResult svNLUAction = new SVResult();
            EmbeddedCarModeResponseGenerator mResponseGenerator = new EmbeddedCarModeResponseGenerator();
            svNLUAction.setJSONResponse(mResponseGenerator.getCarModeResponse(actionName).toString());
            createAndSendSVActionDataList(svNLUAction, "Car Mode");
            return;
        }
        ignoreSHLResult();
    }

    /**
     * Like the car-mode path, but also copies the action name onto the result, and uses agent name
     * "System".
     */
    @Override
    public void onSystemAction(SystemAgentResponse systemAgentResponse) {
        long deltaStart = SystemClock.uptimeMillis() - startTime;
        long deltaStop = SystemClock.uptimeMillis() - stopTime;
        VSFLog.info(TAG, "onSystemAction() Time taken: " + deltaStart + "(" + deltaStop + ")ms");
        String actionName = systemAgentResponse.getActionName();
        if (actionName != null) {
            SVResult svNLUAction = new SVResult();
            EmbeddedSystemResponseGenerator responseGenerator = new EmbeddedSystemResponseGenerator();
            svNLUAction.setJSONResponse(responseGenerator.getSystemResponse(actionName).toString());
            svNLUAction.setActionName(actionName);
            createAndSendSVActionDataList(svNLUAction, "System");
            return;
        }
        ignoreSHLResult();
    }

    /**
     * Builds the media JSON and sends it with the action name under agent "Music"; a null action
     * name is rejected.
     */
    @Override
    public void onMediaAction(MediaAgentResponse mediaAgentResponse) {
        long deltaStart = SystemClock.uptimeMillis() - startTime;
        long deltaStop = SystemClock.uptimeMillis() - stopTime;
        VSFLog.info(TAG, "onMediaAction() Time taken: " + deltaStart + "(" + deltaStop + ")ms");
        String actionName = mediaAgentResponse.getActionName();
        if (actionName != null) {
            SVResult svNLUAction = new SVResult();
            EmbeddedMediaResponseGenerator mResponseGenerator = new EmbeddedMediaResponseGenerator();
            svNLUAction.setJSONResponse(mResponseGenerator.getMediaResponse(actionName).toString());
            svNLUAction.setActionName(actionName);
            createAndSendSVActionDataList(svNLUAction, "Music");
            return;
        }
        ignoreSHLResult();
    }

    /**
     * Accepted only when the contact number, name and id are all non-null; the call response is
     * then sent under the same "HFD" agent name as onHFDAction.
     */
    @Override
    public void onCallAction(CallAgentResponse callAgentResponse) {
        long deltaStart = SystemClock.uptimeMillis() - startTime;
        long deltaStop = SystemClock.uptimeMillis() - stopTime;
        VSFLog.info(TAG, "onCallAction() Time taken: " + deltaStart + "(" + deltaStop + ")ms");
        System.out.println("TEST_PLATFORM: RESULTS: onCallAction");
        if (callAgentResponse.getContactNumber() == null || callAgentResponse.getContactName() == null || callAgentResponse.getContactId() == null) {
            ignoreSHLResult();
            return;
        }
        SVResult svNLUAction = new SVResult();
        EmbeddedHFDResponseGenerator mResponseGenerator = new EmbeddedHFDResponseGenerator();
        svNLUAction.setJSONResponse(mResponseGenerator.getHFDResponse(callAgentResponse.getContactId(), callAgentResponse.getContactName(), callAgentResponse.getContactNumber()).toString());
        createAndSendSVActionDataList(svNLUAction, "HFD");
    }

    /**
     * Needs both the package name and the app name; the entry gets the fixed action name "Launch
     * App" and agent "Launch Apps". Only the time since start is logged here.
     */
    @Override
    public void onLaunchAppAction(LaunchAppAgentResponse launchAppAgentResponse) {
        long delta = SystemClock.uptimeMillis() - startTime;
        VSFLog.info(TAG, "onLaunchAppAction() Time taken: " + delta + "ms");
        VSFLog.info(TAG, " onLaunchAppAction app name::" + launchAppAgentResponse.getAppName() + ", package name: " + launchAppAgentResponse.getPackageName());
        System.out.println("TEST_PLATFORM: RESULTS: onLaunchAppAction");
        if (launchAppAgentResponse.getPackageName() == null || launchAppAgentResponse.getAppName() == null) {
            ignoreSHLResult();
            return;
        }
        SVResult svNLUAction = new SVResult();
        svNLUAction.setActionName("Launch App");
        EmbeddedOpenAppsResponseGenerator mResponseGenerator = new EmbeddedOpenAppsResponseGenerator();
        svNLUAction.setJSONResponse(mResponseGenerator.getLauchAppResponse(launchAppAgentResponse.getPackageName(), launchAppAgentResponse.getAppName()).toString());
        createAndSendSVActionDataList(svNLUAction, "Launch Apps");
    }

    /**
     * Stamps the fixed metadata every action entry shares (result type 102, engine 202, empty
     * utterance id, no driver request id, override off), appends it after the transcript entry and
     * lets sendSVActionList decide its fate.
     */
    private void createAndSendSVActionDataList(SVResult svNLUAction, String agentName) {
        svNLUAction.setResultType(102);
        svNLUAction.setUtteranceId("");
        svNLUAction.setDriverRequestId(null);
        svNLUAction.setRecognitionEngine(202);
        svNLUAction.setShldoverride(false);
        svNLUAction.setAgentName(agentName);
        this.mSVActionList.add(svNLUAction);
        sendSVActionList();
    }

    /**
     * SERIAL accepts when confidence is high, airplane mode is on, or the network state is not 1,
     * and otherwise falls back to the server. For example, confidence 0.4 against 0.6 with
     * airplane mode on is still accepted. PARALLEL accepts only high confidence that beats the
     * server response. Low confidence, or a server response that came first, leads to
     * ignoreSHLResult.
     */
    private void sendSVActionList() {
        switch (currentMode) {
            case SERIAL:
                // isAirplaneModeOn yields a string; anything other than "False" in any case counts
                // as airplane mode on.
                if (isEmbeddedConfidenceHigh || !DeviceInfoUtils.isAirplaneModeOn().equalsIgnoreCase("False") || SessionRuntime.getInstance().getNetworkState() != 1) {
                    sendSHLResultsToN66();
                    ClientSDKManager.getInstance().clearContext();
                    break;
                } else {
                    ignoreSHLResult();
                    break;
                }
            case PARALLEL:
                if (!isEmbeddedConfidenceHigh) {
                    ignoreSHLResult();
                    break;
                } else if (SessionThread.isServerResponseReceived) {
                    ignoreSHLResult();
                    if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
                        showToast("Conf: " + asrConf + ", PLM conf: " + asrPLMConf + ", Grammer confidence: " + asrGrmmrConf + "\n ASR text: " + asrResult + "\n  eNLU Accept: No, server came first");
                        break;
                    }
                } else {
                    // On acceptance, handler message 16 is sent and the client context is cleared
                    // after the list has been handed over.
                    sendSHLResultsToN66();
                    VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(16, null);
                    ClientSDKManager.getInstance().clearContext();
                    if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
                        showToast("Conf: " + asrConf + ", PLM conf: " + asrPLMConf + ", Grammer confidence: " + asrGrmmrConf + "\n ASR text: " + asrResult + "\n  eNLU Accept: Yes");
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Reset after every decision so the next utterance's NLU logging starts from "NULL".
        this.spokenText = "NULL";
    }

    /**
     * The order matters: the QATC flag and NLU log are written first, while spokenText still holds
     * this utterance's text. The result is then marked accepted, and queued serial audio is
     * dropped so it is not encoded for the server. Finally the system state is set to 1 and the
     * list is handed to SessionRuntime.
     */
    private void sendSHLResultsToN66() {
        System.out.println("QALogging-Testing ==> sendSHLResultsToN66");
        updateForEmbeddedQATC();
        performNLUQATCLogging();
        this.isEmbeddedAccepted = true;
        this.mSpeexEncodeBuffer.clear();
        System.out.println("TEST_PLATFORM: RESULTS: asr result: \"" + asrResult + "\"");
        StateManager.getInstance().updateSystemStates(1);
        SessionRuntime.getInstance().onSVResultListReceived(this.mSVActionList);
    }

    /**
     * Marks the embedded result rejected and clears the list, then falls back according to mode.
     * In SERIAL mode with network state 1, a server session is prepared and an encoder over the
     * queued audio is started and stopped, with this object as its response listener. Without
     * network, an error prompt plays and the state returns to 1. In PARALLEL mode nothing more
     * happens when the network is up and a server session is open.
     */
    void ignoreSHLResult() {
        System.out.println("QALogging-Testing ==> ignoreSHLResult");
        this.isEmbeddedAccepted = false;
        if (this.mSVActionList != null) {
            this.mSVActionList.clear();
        }
        if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
            showToast("Conf: " + asrConf + ", PLM conf: " + asrPLMConf + ", Grammer confidence: " + asrGrmmrConf + "\n ASR text: " + asrResult + "\n  eNLU Accept: No");
        }
        switch (currentMode) {
            case SERIAL:
                if (SessionRuntime.getInstance().getNetworkState() == 1) {
                    SessionRuntime.getInstance().prepareServerSession(null);
                    // The encoder reads the chunks processAudio queued, so the speech already
                    // captured during the embedded attempt can go to the server.
                    Encoder mEncoder = initEncoder();
                    if (mEncoder != null) {
                        mEncoder.startEncode();
                        mEncoder.stopEncode();
                        break;
                    }
                } else {
                    SessionRuntime.getInstance().playTTSNetworkErrorMessage();
                    StateManager.getInstance().updateSystemStates(1);
                    break;
                }
                break;
            case PARALLEL:
                // Without network in PARALLEL mode, an error prompt plays and the state is set to
                // 1; handler message 3 is sent only when no server session was opened.
                if (SessionRuntime.getInstance().getNetworkState() != 1) {
                    SessionRuntime.getInstance().playTTSNetworkErrorMessage();
                    StateManager.getInstance().updateSystemStates(1);
                    if (!SessionRuntime.getInstance().isServerSessionOpened()) {
                        VSFLog.info(TAG, " Server session is not Opened. clear the buffered data  NETWORK ERROR Case");
                        VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(3, null);
                        break;
                    }
                } else if (!SessionRuntime.getInstance().isServerSessionOpened()) {
                    VSFLog.info(TAG, " Server session is not Opened. Set app state to idle");
                    StateManager.getInstance().updateSystemStates(1);
                    VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(3, null);
                    SVClientInternal.onError(32, null);
                    break;
                }
                break;
            default:
                break;
        }
        this.spokenText = "NULL";
    }

    /**
     * Confidence defaults to 0 and the threshold to the debug-menu level when a property is
     * missing or unparseable. If confidence parses but the threshold does not, the parsed
     * confidence is kept against the debug default. For example, confidence 0.70 against a
     * threshold of 0.70 is low, while 0.71 is high.
     */
    @Override
    public void onASRResult(Properties result) {
        long delta = SystemClock.uptimeMillis() - startTime;
        String utterance = result.getProperty("asr-result-text");
        this.asrConf = result.getProperty("confidence");
        this.asrResult = utterance == null ? "" : utterance;
        VSFLog.info(TAG, "onASRResult() Time taken: " + delta + "ms");
        // Cleared first so the transcript entry is always the list's first element for this
        // utterance.
        this.mSVActionList.clear();
        float confidence = 0.0f;
        float thresh = DebugMenu.getInstance().CONFIDENCE_LEVEL;
        try {
            confidence = Float.parseFloat(result.getProperty("confidence"));
            thresh = Float.parseFloat(result.getProperty("confidence-thresh"));
        } catch (NumberFormatException | NullPointerException e) {
            SemLog.d(TAG, "NumberFormatException " + e.toString());
        }
        // A positive debug-menu level overrides the engine threshold
        if (DebugMenu.getInstance().CONFIDENCE_LEVEL > 0.0f) {
            thresh = DebugMenu.getInstance().CONFIDENCE_LEVEL;
        }
        if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
            // In debug mode a low-confidence toast is shown, and the utterance gets a leading "*"
            // in the result and the QATC log, while asrResult keeps the raw text.
            if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
                if (confidence < thresh) {
                    showToast("Conf: " + asrConf + "\n ASR text: " + asrResult + "\n  eNLU Accept: No");
                }
            }
            if (utterance != null) {
                utterance = "*".concat(utterance);
            }
        }
        this.isEmbeddedConfidenceHigh = confidence > thresh;
        VSFLog.info(TAG, "******************Confidence is: " + confidence + " threshold is : " + thresh + "****************");
        SVResult svAction = new SVResult();
        // The transcript entry is final, carries the embedded utterance id, the raw confidence
        // text and result type 101, distinct from the 102 used for action entries.
        svAction.setUtterance(utterance).setUtteranceId(UID_EMBEDDED).setPlmid(null).setIsLast(true).setItnValue(null).setRecognitionEngine(202).setConfidenceScore(this.asrConf).setResultType(101);
        this.mSVActionList.add(svAction);
        performASRQATCLogging(utterance);
    }

    /**
     * Only a CONFIG error during a started SERIAL session is acted on. The started flag is cleared
     * first so repeats are ignored. Offline (airplane mode or network state not 1), whatever the
     * list holds is sent as the embedded result. Otherwise the request falls back to the server.
     * Every other error is only logged.
     */
    @Override
    public void onError(RecognitionErrorCode recognitionErrorCode, String message) {
        VSFLog.info(TAG, " onError code::" + recognitionErrorCode + ", error msg: " + message + " Current Choosen Mode :" + currentMode);
        if (isEmbeddedStarted && currentMode != null && currentMode == Mode.SERIAL && recognitionErrorCode == RecognitionErrorCode.CONFIG) {
            isEmbeddedStarted = false;
            VSFLog.info(TAG, "Action for serial mode and SHL in error state.");
            if (!DeviceInfoUtils.isAirplaneModeOn().equalsIgnoreCase("False") || SessionRuntime.getInstance().getNetworkState() != 1) {
                sendSHLResultsToN66();
                ClientSDKManager.getInstance().clearContext();
                return;
            }
            ignoreSHLResult();
        }
    }

    @Override
    public void onLoadingComplete() {
        VSFLog.info(TAG, "Models loaded!!");
        if (isEmbeddedEnabled && PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean("enable_debug", false)) {
            showToast("Models loaded!!");
        }
    }

    @Override
    public void onRecognitionStateChanged(IRecognitionManager.State state) {
    }

    @Override
    public void onSpeechTimedOut() {
    }

    public Mode getCurrentMode() {
        return this.currentMode;
    }

    /**
     * Both flags are reset on every call, even when the feature is off, so a stale acceptance
     * never carries over. Any hybrid policy other than "parallel" selects SERIAL. The local
     * isEmbeddedStarted shadows the field, which is written only after SHL answers. startTime is
     * taken after the start call, so logged times exclude SHL start-up.
     */
    public boolean startRecognition(boolean seamless) {
        boolean isEmbeddedStarted = false;
        this.isEmbeddedAccepted = false;
        this.isEmbeddedStarted = false;
        if (isEmbeddedEnabled && SHL.getRecognitionManager() != null) {
            this.currentMode = PLMUtils.getHybridPolicy(VoiceFrameworkService.getSerivceContext()).equalsIgnoreCase("parallel") ? Mode.PARALLEL : Mode.SERIAL;
            VSFLog.info(TAG, "startRecognition current Mode is : " + this.currentMode);
            isEmbeddedStarted = SHL.getRecognitionManager().startRecognition(getASRModelId(seamless));
            if (this.currentMode == Mode.SERIAL) {
                this.mSink = ClientSDKManager.getInstance().getAudioSink();
            }
            this.startTime = SystemClock.uptimeMillis();
            this.isEmbeddedStarted = isEmbeddedStarted;
        }
        return isEmbeddedStarted;
    }

    // Model 1 is used for seamless wake-up once the wake-up word is synced, model 2 otherwise
    private int getASRModelId(boolean seamless) {
        // For example, seamless true while the wake-up word is not synced still gives model 2.
        int ret = 2;
        if (seamless && PLMUtils.getWakeUpwordSyncedStatus(VoiceFrameworkService.getSerivceContext())) {
            ret = 1;
        }
        return ret;
    }

    /**
     * The encoder shares this manager's queue and lock, so it consumes exactly what processAudio
     * queued; it is set up with RecognitionManager's mic sample rate and Speex mode.
     */
    private Encoder initEncoder() {
        Encoder mEncoder = new Encoder(this);
        mEncoder.mInBuffer = this.mSpeexEncodeBuffer;
        mEncoder.mLockObject = this.mSpeexLockObject;
        mEncoder.init(RecognitionManager.getMicSampleRate(), RecognitionManager.getInstance().getSpeexEncoderMode());
        return mEncoder;
    }

    public boolean getIsEmbeddedAccepted() {
        return this.isEmbeddedAccepted;
    }

    public void stopRecognition() {
        // QATC start logging runs before SHL is stopped, which resets the embedded process start
        // time; STT latency is therefore measured from the stop request. stopTime feeds the
        // bracketed times in the action callbacks.
        if (isEmbeddedEnabled && SHL.getRecognitionManager() != null) {
            startLoggingForQATC();
            this.stopTime = SystemClock.uptimeMillis();
            System.out.println("QALogging-Testing ==> embedded f/w mgr stopRecognition");
            SHL.getRecognitionManager().stopRecognition();
        }
    }

    /**
     * The SHL session is cancelled; queued audio is discarded only in SERIAL mode, the only mode
     * that fills the queue.
     */
    public void cancelRecognition() {
        VSFLog.info(TAG, "cancelRecognition start");
        if (isEmbeddedEnabled && SHL.getRecognitionManager() != null) {
            SHL.getRecognitionManager().cancelRecognition();
            if (!(this.mSpeexEncodeBuffer == null || this.currentMode != Mode.SERIAL)) {
                this.mSpeexEncodeBuffer.clear();
            }
        }
        VSFLog.info(TAG, "cancelRecognition end");
    }

    // Returns true only when the audio was consumed and buffered for serial-mode encoding
    public boolean processAudio(short[] buffer) {
        // Audio is passed on only while SHL is LISTENING; in any other state the buffer is dropped
        // and false is returned.
        boolean ret = false;
        if (isEmbeddedEnabled && SHL.getRecognitionManager() != null && SHL.getRecognitionManager().getState() == IRecognitionManager.State.LISTENING) {
            SHL.getRecognitionManager().processAudio(buffer);
            ret = true;
            if (this.currentMode == Mode.SERIAL) {
                // Each 16-bit sample becomes two bytes in the device's native order; for example,
                // 160 samples make a 320-byte chunk on the queue.
                ByteBuffer bArray = ByteBuffer.allocate(buffer.length * 2);
                bArray.order(ByteOrder.nativeOrder());
                int size = buffer.length;
                for (int i = 0; i < size; i++) {
                    bArray.putShort(buffer[i]);
                }
                this.mSpeexEncodeBuffer.add(bArray.array());
            }
        }
        return isEmbeddedEnabled() && ret && this.currentMode == Mode.SERIAL;
    }

    /**
     * SHL switches first, using the mapped Locale, then a language download starts for the raw
     * locale string with the service context. No download starts when that context is null.
     */
    public void changeLocale(String locale, Context c) {
        if (isEmbeddedEnabled) {
            VSFLog.info(TAG, "Change locale");
            SHL.changeLocale(getLocale(locale));
            Context ctx = VoiceFrameworkService.getSerivceContext();
            if (ctx != null) {
                IDownloadManager lpDownloadMngr = new LanguageDownloadManager(ctx);
                lpDownloadMngr.setDownloadListener(this);
                lpDownloadMngr.start(locale);
            }
        }
    }

    /**
     * Only sets the static flag; an SHL instance already set up by init is not shut down.
     */
    public static void setEmbeddedFeature(boolean isEnabled) {
        isEmbeddedEnabled = isEnabled;
    }

    /**
     * Shuts SHL down only while the feature is enabled.
     */
    public void destroy() {
        if (isEmbeddedEnabled) {
            VSFLog.info(TAG, "destroy");
            SHL.shutdown();
        }
    }

    /**
     * Null or one-character input gives US English. A two-letter code is lowercased and matched as
     * a prefix: "ko" gives ko_KR, "zh" zh_CN, "ja" ja_JP, "fr" fr_FR, "es" es_US, and any other
     * code US. Longer input is split on "_": "de_DE" becomes language de with country DE, while
     * "de" plus extra parts such as "a_b_c" becomes a language-only Locale of the whole string.
     */
    private Locale getLocale(String localeStr) {
        VSFLog.info(TAG, "N66 locale is " + localeStr);
        Locale locale = Locale.US;
        if (localeStr != null && localeStr.length() == 2) {
            String country = localeStr.substring(0, 2).toLowerCase();
            if (Locale.KOREA.toString().startsWith(country)) {
                locale = Locale.KOREA;
            } else if (Locale.CHINA.toString().startsWith(country)) {
                locale = Locale.CHINA;
            } else if (Locale.JAPAN.toString().startsWith(country)) {
                locale = Locale.JAPAN;
            } else if (Locale.FRANCE.toString().startsWith(country)) {
                locale = Locale.FRANCE;
            } else if ("es_US".startsWith(country)) {
                locale = new Locale("es", "US");
            }
        } else if (localeStr != null && localeStr.length() > 2) {
            String[] tok = localeStr.split("_");
            if (tok.length == 2) {
                locale = new Locale(tok[0], tok[1]);
            } else {
                locale = new Locale(localeStr);
            }
        }
        return locale;
    }

    /**
     * Debug-only helper that shows a toast on the service context.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(VoiceFrameworkService.getSerivceContext(), msg, 1);
        toast.setGravity(49, 0, 0);
        toast.show();
    }

    /**
     * The encoded data is forwarded from index 0 with length readSize plus offset; for example,
     * readSize 38 with offset 2 sends the first 40 bytes.
     */
    @Override
    public void onReceiveSpeexEncodedBuffer(byte[] data, int readSize, int offset) {
        processByteArray(data, 0, readSize + offset);
        VSFLog.info(TAG, "processByteArray : " + data);
    }

    @Override
    public void onReceiveSpeexEncodedBufferWithOutHeaderByte(byte[] data, int readSize, int offset) {
    }

    /**
     * Without a sink (PARALLEL mode, or before a serial start) data is dropped. A null buffer is
     * passed as an end-of-stream marker with the last flag set. The return value is always null.
     */
    public String processByteArray(byte[] buffer, int offset, int size) {
        if (this.mSink == null) {
            return null;
        }
        if (buffer == null) {
            this.mSink.addBuffer(null, 0, 0, true);
            return null;
        }
        this.mSink.addBuffer(buffer, offset, size, false);
        return null;
    }

    /**
     * The generator fills the bundle with displayText, actionName and actionType. A non-empty
     * display text turns the entry into a final spoken "Task Complete" response. If either the
     * action name or the action type is null, no entry is added and the list is sent as it stands.
     * The two unsupported action names get result type 103 and skip the shared metadata. Every
     * other case goes out under "Settings".
     */
    @Override
    public void onSettingsEnableAction(SettingsAgentResponse response, boolean enable) {
        long delta = SystemClock.uptimeMillis() - startTime;
        VSFLog.info(TAG, "onSettingsEnableAction() Time taken: " + delta + "ms");
        VSFLog.info(TAG, "onSettingsEnableAction : settings option :" + (response == null ? "" : response.getSettingsOption()) + ", action :" + (response == null ? "" : response.getAction()));
        StringBuilder sb = new StringBuilder();
        sb.append("TEST_PLATFORM: RESULTS: onSettingsEnableAction");
        sb.append(response == null ? "" : "\"" + response + "\"");
        System.out.println(sb.toString());
        EmbeddedSettingsResponseGenerator mResponseGenerator = new EmbeddedSettingsResponseGenerator();
        // A missing response or settings option makes the utterance unusable, so it falls back
        // before any result is built.
        if (response == null || response.getSettingsOption() == null) {
            ignoreSHLResult();
            return;
        }
        Bundle bundle = new Bundle();
        JSONObject jsonObject = mResponseGenerator.getSettingsEnableResponse(response.getSettingsOption(), enable, bundle);
        String spokenText = bundle.getString("displayText");
        // Stored so performNLUQATCLogging records it; a real display text stops the E2E latency
        // write there.
        this.spokenText = spokenText;
        String actionName = bundle.getString("actionName");
        String actionType = bundle.getString("actionType");
        SVResult svNLUAction = new SVResult();
        svNLUAction.setParsedData(null);
        svNLUAction.setJSONResponse(jsonObject.toString());
        svNLUAction.setResponseType("Agent Response");
        svNLUAction.setDataType("Setting");
        svNLUAction.setActionName(actionName);
        svNLUAction.setRecognitionEngine(202);
        if (!(spokenText == null || spokenText.isEmpty())) {
            svNLUAction.setUtteranceId(UID_EMBEDDED);
            svNLUAction.setDisplayText(spokenText);
            svNLUAction.setIsLast(true);
            svNLUAction.setSpokenText(spokenText);
            svNLUAction.setActionType("Task Complete");
        }
        VSFLog.info(TAG, "action name :" + actionName + ", action type: " + actionType);
        if (actionName == null || actionType == null) {
            sendSVActionList();
        } else if ("unSupportedByEmbedded".equalsIgnoreCase(actionName) || "unSupportedInSecuredKeyGuard".equalsIgnoreCase(actionName)) {
            svNLUAction.setResultType(103);
            this.mSVActionList.add(svNLUAction);
            sendSVActionList();
        } else {
            createAndSendSVActionDataList(svNLUAction, "Settings");
        }
    }

    @Override
    public void onSettingsOpenAction(SettingsAgentResponse response) {
        long delta = SystemClock.uptimeMillis() - startTime;
        VSFLog.info(TAG, "onSettingsOpenAction() Time taken: " + delta + "ms");
        VSFLog.info(TAG, "onSettingsOpenAction : settings option :" + response.getSettingsOption() + ", action :" + response.getAction());
        System.out.println("TEST_PLATFORM: RESULTS: onSettingsOpenAction\"" + response + "\"");
        if (response.getSettingsOption() == null || response.getAction() == null || !response.getAction().equals(SettingsAgentResponse.SettingsAction.OPEN)) {
            ignoreSHLResult();
            return;
        }
        new EmbeddedSettingsResponseGenerator().getSettingsOpenResponse(response);
        ignoreSHLResult();
    }

    /**
     * Only the SELFIE action is used, and it is sent as an open-camera response under "Launch
     * Apps"; every other camera action falls back.
     */
    @Override
    public void onCameraAction(CameraAgentResponse cameraResponse) {
        VSFLog.info(TAG, "action name :" + cameraResponse.getAction());
        switch (cameraResponse.getAction()) {
            case SELFIE:
                JSONObject jsonObject = new EmbeddedOpenAppsResponseGenerator().getOpenCameraResponse();
                SVResult svNLUAction = new SVResult();
                svNLUAction.setActionName("Take Selfie");
                svNLUAction.setJSONResponse(jsonObject.toString());
                createAndSendSVActionDataList(svNLUAction, "Launch Apps");
                return;
            default:
                ignoreSHLResult();
                return;
        }
    }

    /**
     * The embedded process start time is reset on each stop; the header is written only while a
     * test case id above 0 is set. Example header: "Test Case No|5-2|START TIME|<date>|Running
     * Count|3".
     */
    private void startLoggingForQATC() {
        System.out.println("QALogging-Testing ==> embedded f/w mgr startLoggingForQATC");
        this.mTestCaseSharedPreferences = VSFLog.getQATCSharedPrefs(VoiceFrameworkService.getSerivceContext());
        VSFLog.setEmbeddedProcessStartedTime(System.currentTimeMillis());
        if (this.mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
            long runningCount = this.mTestCaseSharedPreferences.getLong("running_count", 0);
            StringBuilder sb = new StringBuilder();
            sb.append("\n\n Test Case No|");
            sb.append(this.mTestCaseSharedPreferences.getInt("tc_id", 0));
            sb.append("-");
            sb.append(this.mTestCaseSharedPreferences.getInt("tc_sub_id", 0));
            sb.append("|START TIME|");
            sb.append(VSFServiceUtils.getFormattedDate());
            sb.append("|Running Count|");
            sb.append(runningCount);
            VSFLog.appendEmbeddedQATCSTTAndSystemResp(sb.toString());
        }
    }

    /**
     * UID and error value are always "NULL". Latency runs from the time set in
     * startLoggingForQATC, so 1200 ms after stop gives "|STT Latency|1200".
     */
    private void performASRQATCLogging(String utterance) {
        String utteranceId = "NULL";
        String errValue = "NULL";
        long latency = System.currentTimeMillis() - VSFLog.getEmbeddedProcessStartedTime();
        this.mTestCaseSharedPreferences = VSFLog.getQATCSharedPrefs(VoiceFrameworkService.getSerivceContext());
        if (this.mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("|UID|");
            sb.append(utteranceId);
            sb.append("|STT Text|");
            sb.append(utterance);
            sb.append("|STT Response TIME|");
            sb.append(VSFServiceUtils.getFormattedDate());
            sb.append("|STT Latency|");
            sb.append(latency);
            sb.append("|err Value|");
            sb.append(errValue);
            String qaTCSTTAndSystemResp = sb.toString();
            System.out.println("QALogging-Testing ==> embedded f/w mgr performASRQATCLogging");
            VSFLog.appendEmbeddedQATCSTTAndSystemResp(qaTCSTTAndSystemResp);
        }
    }

    /**
     * Display text and spoken text both come from spokenText, so the value "Wi-Fi on" logs "|NLU
     * Text|Wi-Fi on|NLU Spoken Text|Wi-Fi on". When the value is the string "NULL" in any case,
     * E2E latency is appended and the whole accumulated QA log is saved to the database.
     */
    private void performNLUQATCLogging() {
        String errValue = "NULL";
        String url = "NULL";
        String displayText = this.spokenText;
        this.mTestCaseSharedPreferences = VSFLog.getQATCSharedPrefs(VoiceFrameworkService.getSerivceContext());
        if (this.mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(displayText);
            sb.append("|NLU Spoken Text|");
            sb.append(this.spokenText);
            String displayAndSpokenText = sb.toString();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("|NLU Text|");
            sb2.append(displayAndSpokenText);
            sb2.append("|NLU Response Time|");
            sb2.append(VSFServiceUtils.getFormattedDate());
            sb2.append("|err value|");
            sb2.append(errValue);
            sb2.append("|URL|");
            sb2.append(url);
            String qaTCSTTAndSystemResp = sb2.toString();
            System.out.println("QALogging-Testing ==> embdeddef f/w mgr performNLUQATCLogging displayText" + displayText);
            VSFLog.appendEmbeddedQATCSTTAndSystemResp(qaTCSTTAndSystemResp);
            if (displayText != null && displayText.equalsIgnoreCase("NULL")) {
                long e2eLatencyValue = System.currentTimeMillis() - VSFLog.getEmbeddedProcessStartedTime();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("|E2E Latency|");
                sb3.append(e2eLatencyValue);
                VSFLog.appendEmbeddedQATCSTTAndSystemResp(sb3.toString());
                VSFLog.saveQALogIntoDB(VSFLog.getQATCSTTAndSystemResp(), VoiceFrameworkService.getSerivceContext());
                VSFLog.info(TAG, "displaytext saveQALogIntoDB");
            }
        }
    }

    /**
     * Sets VSFLog's embedded-accepted flag before the NLU log is written.
     */
    private void updateForEmbeddedQATC() {
        VSFLog.setIsEmbeddedAccepted(true);
    }

    /**
     * SERIAL queues audio for a server fallback after the embedded decision; PARALLEL lets the
     * embedded result compete with a server response already in flight.
     */
    public enum Mode {
        SERIAL,
        PARALLEL
    }
}

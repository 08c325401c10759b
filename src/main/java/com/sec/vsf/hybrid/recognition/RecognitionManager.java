package com.sec.vsf.hybrid.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.vsf.hybrid.SHL;
import com.sec.vsf.hybrid.audio.AudioDistributor;
import com.sec.vsf.hybrid.audio.AudioProcessor;
import com.sec.vsf.hybrid.audio.AudioRecorder;
import com.sec.vsf.hybrid.cmd.CancelCmd;
import com.sec.vsf.hybrid.cmd.Cmd;
import com.sec.vsf.hybrid.cmd.ConfigureCmd;
import com.sec.vsf.hybrid.cmd.CreateCmd;
import com.sec.vsf.hybrid.cmd.DestroyCmd;
import com.sec.vsf.hybrid.cmd.SendCmd;
import com.sec.vsf.hybrid.cmd.StartCmd;
import com.sec.vsf.hybrid.cmd.StopCmd;
import com.sec.vsf.hybrid.cmd.UpdateCmd;
import com.sec.vsf.hybrid.recognition.onewordcall.OneWordCallEngine;
import com.sec.vsf.hybrid.recognition.pocketsphinx.PocketSphinxEngine;
import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the engines and the AudioProcessor, sends them commands, and hands what the engines
 * report to the listener and the action handler on the main thread: for each utterance the ASR
 * result (code 20) first, then the agent action parsed from the NLU result (code 30).
 * Start, stop and cancel go through the AudioProcessor queue before they reach the engines, so
 * they stay in order with the audio posted before them.
 */
public class RecognitionManager implements IRecognitionManager {

    private static final String TAG = "RecognitionManager";

    private final Context mContext;
    private final SHL.Config mConfig;
    private final Handler mMainHandler;

    private volatile RecognitionListener mListener;
    private volatile AgentResponse.ActionHandler mActionHandler;
    private volatile State mState = State.IDLE;
    private final Set<RecognitionEngine.Type> mReadyEngines =
            Collections.synchronizedSet(EnumSet.noneOf(RecognitionEngine.Type.class));

    private volatile List<RecognitionEngine> mEngines = new ArrayList<RecognitionEngine>();
    private AudioProcessor mAudioProcessor;
    private AudioRecorder mRecorder;
    private Collection<String> mCommands;

    public RecognitionManager(Context context, SHL.Config config) {
        mContext = context;
        mConfig = config;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds and starts the engines and the AudioProcessor, creates the engines and, if the
     * config says so, configures them for its locale. Can run again after shutdown; running
     * engines are shut down first.
     */
    public void initialize(List<String> commands) {
        SVoiceLog.info(TAG, "initialize\n" + mConfig);
        if (!mEngines.isEmpty()) {
            shutdown();
        }
        if (commands != null) {
            mCommands = new ArrayList<String>(commands);
        }
        List<RecognitionEngine> engines = new ArrayList<RecognitionEngine>();
        engines.add(new PocketSphinxEngine(this));
        if (mConfig.isOWCEngineEnabled()) {
            engines.add(new OneWordCallEngine(this));
        }
        mEngines = engines;
        mReadyEngines.clear();

        // The distributor must know every engine before the AudioProcessor loads.
        AudioDistributor distributor = new AudioDistributor();
        for (RecognitionEngine engine : mEngines) {
            distributor.addClient(engine);
        }
        mAudioProcessor = new AudioProcessor(this, distributor);
        mAudioProcessor.startWorker();

        for (RecognitionEngine engine : mEngines) {
            engine.startWorker();
            engine.postCmd(new CreateCmd());
        }
        setState(State.IDLE);
        if (mConfig.shouldConfigureDuringInit()) {
            configure(getLocale(), 0);
        }
    }

    /**
     * Destroys the engines and the AudioProcessor and ends their workers.
     */
    public void shutdown() {
        SVoiceLog.info(TAG, "shutdown");
        stopRecorder();
        for (RecognitionEngine engine : mEngines) {
            engine.postCmd(new DestroyCmd());
            engine.quit();
        }
        mEngines = new ArrayList<RecognitionEngine>();
        if (mAudioProcessor != null) {
            mAudioProcessor.postCmd(new DestroyCmd());
            mAudioProcessor.quit();
        }
        mReadyEngines.clear();
        setState(State.IDLE);
    }

    /**
     * Configures the engines for the locale, which becomes the current one. False for a locale
     * SHL does not support.
     */
    public boolean configure(String locale, int flags) {
        if (!C.Locale.getSupportedLocaleSet().contains(locale)) {
            SVoiceLog.error(TAG, "Unsupported locale " + locale);
            return false;
        }
        if (!locale.equals(getLocale())) {
            String[] tok = locale.split("_");
            mConfig.setLocale(new java.util.Locale(tok[0], tok[1]));
            // The loaded models belong to the old locale.
            mReadyEngines.clear();
            setState(State.IDLE);
        }
        postToEngines(new ConfigureCmd(locale, flags, mConfig.getModelType(),
                mConfig.isOWCModelsGenerationAlongWithSVoiceEnabled()));
        return true;
    }

    /**
     * Configures the engines with a grammar of the given commands.
     */
    public void configure(String locale, int flags, Collection<String> grompts) {
        mCommands = grompts == null ? null : new ArrayList<String>(grompts);
        configure(locale, flags);
    }

    public void updateWakeUpPhrase(String wakeup) {
        postToEngines(new UpdateCmd(getLocale()).setData(16, wakeup));
    }

    @Override
    public void setRecognitionListener(RecognitionListener listener) {
        mListener = listener;
    }

    @Override
    public void setActionHandler(AgentResponse.ActionHandler handler) {
        mActionHandler = handler;
    }

    @Override
    public String getLocale() {
        return mConfig.getLocale().toString();
    }

    @Override
    public synchronized boolean startRecognition(int asrModelId) {
        if (mReadyEngines.isEmpty() || mState == State.LISTENING || mState == State.PROCESSING) {
            SVoiceLog.warn(TAG, "startRecognition refused in state " + mState);
            return false;
        }
        postInOrder(new StartCmd(asrModelId));
        setState(State.LISTENING);
        if (mConfig.shouldUseInternalRecorder()) {
            // A recorder runs once, so every utterance gets a new one.
            mRecorder = new AudioRecorder(this);
            mRecorder.startRecording();
        }
        return true;
    }

    @Override
    public synchronized void stopRecognition() {
        stopRecorder();
        postInOrder(new StopCmd());
        if (mState == State.LISTENING) {
            setState(State.PROCESSING);
        }
    }

    @Override
    public synchronized void cancelRecognition() {
        stopRecorder();
        postInOrder(new CancelCmd());
        if (mState == State.LISTENING || mState == State.PROCESSING) {
            setState(State.READY);
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void processAudio(short[] buffer) {
        mAudioProcessor.postCmd(new SendCmd(buffer).setAudioBufferFormat(mConfig.getAudioBufferFormat()));
    }

    public SHL.Config getConfig() {
        return mConfig;
    }

    public Context getAndroidContext() {
        return mContext;
    }

    public Collection<String> getCommandsList() {
        return mCommands;
    }

    public AudioProcessor getAudioProcessor() {
        return mAudioProcessor;
    }

    public int getSamplingRate() {
        return mConfig.getSamplingRate();
    }

    /**
     * The largest block any engine wants, in bytes.
     */
    public int getMinimumBlockSize() {
        int size = 0;
        for (RecognitionEngine engine : mEngines) {
            size = Math.max(size, engine.getMinimumBlockSize());
        }
        return size;
    }

    /**
     * Speech detection and level notifications only matter while listening.
     */
    public boolean needSpeechDetectionNotification() {
        return mState == State.LISTENING;
    }

    /**
     * Code 10: a SpeechDetectionResult of the internal speech detector. Code 20: the ASR Result.
     * Code 30: the NLU Result. Results of a cancelled utterance are dropped.
     */
    public void notifyResult(final int code, final Object result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(code, result);
            }
        });
    }

    /**
     * Code 15: the audio level of a block, which no listener callback takes; it is logged.
     */
    public void notifyDirect(int code, int value) {
        SVoiceLog.debug(TAG, "notifyDirect " + code + ": " + value);
    }

    /**
     * Code 10: the engine has loaded its models.
     */
    public void notifyStatus(int code, RecognitionEngine.Type type) {
        SVoiceLog.info(TAG, "notifyStatus " + code + " from " + type);
        if (code == 10) {
            mReadyEngines.add(type);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mState == State.IDLE || mState == State.ERROR) {
                        setState(State.READY);
                    }
                    if (mListener != null) {
                        mListener.onLoadingComplete();
                    }
                }
            });
        }
    }

    /**
     * Code 20: the engine could not load its models. Code 10: the engine could not serve a call.
     */
    public void notifyError(int code, final Error error) {
        SVoiceLog.error(TAG, "notifyError " + code + " from " + error.getEngineType() + ": " + error.getMessage());
        if (code == 20) {
            mReadyEngines.remove(error.getEngineType());
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReadyEngines.isEmpty()) {
                    setState(State.ERROR);
                }
                if (mListener != null) {
                    mListener.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    private void deliverResult(int code, Object result) {
        switch (code) {
            case 10:
                if (result == AudioProcessor.SpeechDetectionResult.SPEECH_END && mState == State.LISTENING) {
                    stopRecorder();
                    setState(State.PROCESSING);
                }
                break;
            case 20:
                if ((mState == State.LISTENING || mState == State.PROCESSING) && mListener != null) {
                    mListener.onASRResult(((Result) result).getProperties());
                }
                break;
            case 30:
                if (mState == State.LISTENING || mState == State.PROCESSING) {
                    AgentResponse response = ((Result) result).getAgentResponse();
                    if (response == null) {
                        response = new AgentResponse();
                    }
                    response.populate();
                    setState(State.READY);
                    if (mActionHandler != null) {
                        response.action(mActionHandler);
                    }
                }
                break;
            default:
                SVoiceLog.warn(TAG, "Unknown result code " + code);
                break;
        }
    }

    private void setState(final State state) {
        if (mState != state) {
            mState = state;
            SVoiceLog.info(TAG, "State " + state);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onRecognitionStateChanged(state);
                    }
                }
            });
        }
    }

    private void postToEngines(Cmd cmd) {
        postToEngines(mEngines, cmd);
    }

    private static void postToEngines(List<RecognitionEngine> engines, Cmd cmd) {
        for (RecognitionEngine engine : engines) {
            engine.postCmd(cmd);
        }
    }

    /**
     * Runs the command on the AudioProcessor (if it handles it) and then passes it to the
     * engines, behind the audio the AudioProcessor has already sent them.
     */
    private void postInOrder(final Cmd cmd) {
        final List<RecognitionEngine> engines = mEngines;
        mAudioProcessor.postCmd(new Cmd() {
            @Override
            public void execute(Object executor) {
                cmd.execute(executor);
                postToEngines(engines, cmd);
            }
        });
    }

    private synchronized void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder = null;
        }
    }
}

/*
 * Runs a PocketSphinx decoder for one-word call recognition, driven by commands from the
 * recognition manager through a small state machine. create() moves to INIT only when the native
 * library loaded. configure() has the helper unpack models, sync contacts and build a Config, then
 * creates or keeps the decoder and moves to READY. start() opens an utterance and moves to
 * LISTENING, and send() cuts incoming audio into 160-sample frames for the decoder, posting the
 * hypothesis as a Result on end of speech. stop() and cancel() close the utterance with or without
 * a result, and destroy() frees the decoder and returns to NULL.
 */
package com.sec.vsf.hybrid.recognition.onewordcall;

import android.os.SystemClock;

import com.asr.pocketsphinx.Config;
import com.asr.pocketsphinx.Decoder;
import com.asr.pocketsphinx.Hypothesis;
import com.sec.vsf.hybrid.audio.AudioBufferFormat;
import com.sec.vsf.hybrid.audio.AudioProcessor;
import com.sec.vsf.hybrid.cmd.CancelCmd;
import com.sec.vsf.hybrid.cmd.ConfigureCmd;
import com.sec.vsf.hybrid.cmd.CreateCmd;
import com.sec.vsf.hybrid.cmd.DestroyCmd;
import com.sec.vsf.hybrid.cmd.SendCmd;
import com.sec.vsf.hybrid.cmd.StartCmd;
import com.sec.vsf.hybrid.cmd.StopCmd;
import com.sec.vsf.hybrid.cmd.UpdateCmd;
import com.sec.vsf.hybrid.recognition.RecognitionEngine;
import com.sec.vsf.hybrid.recognition.RecognitionErrorCode;
import com.sec.vsf.hybrid.recognition.RecognitionManager;
import com.sec.vsf.hybrid.recognition.Result;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.nio.ShortBuffer;

public class OneWordCallEngine extends RecognitionEngine implements
        CreateCmd.Executor, ConfigureCmd.Executor, StartCmd.Executor,
        SendCmd.Executor, StopCmd.Executor, CancelCmd.Executor,
        DestroyCmd.Executor, UpdateCmd.Executor {
    private static final String ENGINE_NAME = "OneWordCall Recognition Engine";
    /**
     * Frames counted from start() that are not fed to the decoder; mFrameCount must exceed 7
     * before audio is decoded or an end of speech is acted on.
     */
    private static final int DROP_FRAMES = 7;
    /**
     * Samples per decoder frame; send() splits each buffer on this boundary.
     */
    private static final int FRAME_SIZE = 160;
    /**
     * Set once by the static initializer; onLoad() copies it into mLoaded, which gates create().
     */
    private static boolean sLibrariesLoaded = false;
    static final String TAG = "etickcount";
    private OneWordCallHelper mHelper;
    private Decoder mDecoder;
    /**
     * Frames seen since the last start(), dropped ones included; configure() does not reset it
     * when it replaces the decoder mid-utterance.
     */
    private int mFrameCount;
    /**
     * Uptime at start(), used by notifyResults() to report latency.
     */
    private long mStartTime;
    private RecognitionManager mRecognitionManager;
    private boolean mLoaded = false;
    /**
     * Sum of send() processing times for the current utterance, reset in start().
     */
    private long mProcessTime;
    private State mState;

    static {
        // If loading fails the class still loads, but sLibrariesLoaded stays false, so create()
        // never leaves NULL and configure() then does nothing.
        try {
            SVoiceLog.info(TAG, "PocketSphinxEngine:Trying to load libEmbeddedAsr.so");
            System.loadLibrary("EmbeddedAsr");
            SVoiceLog.info(TAG, "PocketSphinxEngine:loading libEmbeddedAsr.so done");
            sLibrariesLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            SVoiceLog.error(TAG, "PocketSphinxEngine:WARNING: Could not load libEmbeddedAsr.so");
        }
    }

    private enum State {
        NULL, INIT, READY, LISTENING, ERROR
    }

    public OneWordCallEngine(RecognitionManager manager) {
        super(manager, ENGINE_NAME, Type.ONEWORDCALL);
        setExecutor(this);
        mRecognitionManager = manager;
        mHelper = new OneWordCallHelper(manager.getAndroidContext());
        setEngineState(State.NULL);
    }

    @Override
    public AudioBufferFormat getInputFormat() {
        return AudioBufferFormat.PCM_NS;
    }

    @Override
    public int getMinimumBlockSize() {
        // Twice FRAME_SIZE: 160 * 2 = 320.
        return 160 * 2;
    }

    @Override
    protected void onLoad() {
        mLoaded = sLibrariesLoaded;
    }

    @Override
    public void abort() {
    }

    // Commands

    @Override
    public void configure(ConfigureCmd cmd) {
        int ret = -1;
        boolean allGood = false;
        SVoiceLog.info(TAG, "OWCEngine:configure() in state " + mState);
        // Configuration needs a prior successful create(); in NULL the command is ignored without
        // any notification.
        if (this.getEngineState() != State.NULL) {
            long t1 = SystemClock.uptimeMillis();
            long load_start = t1;
            Config config = null;

            if (mHelper.unpackData(cmd.getLocale())) {
                long time_elapsed = SystemClock.uptimeMillis() - t1;
                SVoiceLog.debug(TAG, "TimeTaken for unpacking " + time_elapsed + "ms");
                t1 = SystemClock.uptimeMillis();

                // A result of 1 asks for a new decoder and 0 lets the current one be kept; any
                // other value, such as -1 when no language pack is found, ends in ERROR unless the
                // condition below still builds a config.
                ret = mHelper.syncContactData(cmd.getLocale(), cmd.getConfigFlags());
                // A fresh config is also built when the engine is in ERROR or has no decoder, so a
                // failed or destroyed engine gets a decoder even when contacts are unchanged.
                if (ret == 1 || this.getEngineState() == State.ERROR || mDecoder == null) {
                    time_elapsed = SystemClock.uptimeMillis() - t1;
                    SVoiceLog.debug(TAG, "TimeTaken to syncContacts " + time_elapsed + "ms");
                    t1 = SystemClock.uptimeMillis();
                    config = mHelper.makeConfig(cmd.getLocale());
                }
            }

            SVoiceLog.debug(TAG, "Current state : " + this.getEngineState());

            if (config != null) {
                // An open utterance is ended before the old decoder is deleted.
                if (mDecoder != null) {
                    if (this.getEngineState() == State.LISTENING) {
                        mDecoder.endUtt();
                    }
                    mDecoder.delete();
                }
                mDecoder = new Decoder(config);
                if (mDecoder.isInitialized()) {
                    allGood = true;
                    // Reconfiguring during LISTENING keeps that state and opens an utterance on
                    // the new decoder, so later send() calls keep feeding audio; whatever the old
                    // decoder had decoded is not reported.
                    if (this.getEngineState() != State.LISTENING) {
                        setEngineState(State.READY);
                    } else {
                        mDecoder.startUtt();
                    }
                    mRecognitionManager.notifyStatus(10, Type.ONEWORDCALL);

                    long time_elapsed = SystemClock.uptimeMillis() - t1;
                    SVoiceLog.debug(TAG, "TimeTaken for Decoder init " + time_elapsed + "ms");
                    t1 = SystemClock.uptimeMillis();
                } else {
                    SVoiceLog.error(TAG, "Failed to initialize decoder");
                }
            } else if (ret == 0) {
                SVoiceLog.debug(TAG, "Keeping the old decoder instance");
                allGood = true;
                if (this.getEngineState() != State.LISTENING)
                    setEngineState(State.READY);
                mRecognitionManager.notifyStatus(10, Type.ONEWORDCALL);
            }

            // Reached when unpacking fails, the sync code is neither 0 nor 1 with no config built,
            // the config is null, or the new decoder does not initialize; a later start() then
            // reports an error instead of listening.
            if (!allGood) {
                setEngineState(State.ERROR);
                // notify error condition
                mRecognitionManager.notifyError(20, com.sec.vsf.hybrid.recognition.Error.make(
                        RecognitionErrorCode.CONFIG, Type.ONEWORDCALL,
                        "Failed to configure"));
            }

            long total_time = SystemClock.uptimeMillis() - load_start;
            SVoiceLog.debug(TAG, "Total Load time " + total_time + "ms");
        }
    }

    private State getEngineState() {
        return mState;
    }

    @Override
    public void send(SendCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine:send() in state " + mState);
        SVoiceLog.debug(TAG, "OWCEngine: audio lag " + cmd.getElapsedTime() + "ms");
        // Audio arriving outside LISTENING, for instance after end of speech has moved the engine
        // to READY, is discarded.
        if (getEngineState() == State.LISTENING) {
            long t = SystemClock.uptimeMillis();
            // process audio buffer
            short[] audio = cmd.getAudioBufferShort();
            ShortBuffer bb = ShortBuffer.wrap(audio);

            // split the buffer into frames of FRAME_SIZE samples
            short[] audio_frame;
            // Ceiling division: a 400-sample buffer gives 400 / 160 = 2 with remainder 80, so 3
            // frames; an empty buffer gives none.
            int frames = (audio.length / FRAME_SIZE);
            if (audio.length % FRAME_SIZE > 0) {
                frames++;
            }
            long t2 = SystemClock.uptimeMillis();
            for (int frameIndex = 0; frameIndex < frames; frameIndex++) {
                audio_frame = new short[(FRAME_SIZE)];
                // Only the last frame may be short; it is copied into a zeroed 160-sample array
                // and still passed with its full length, so in the 400-sample example the third
                // frame holds 80 samples followed by 80 zeros.
                if (frameIndex != frames - 1)
                    bb.get(audio_frame);
                else
                    bb.get(audio_frame, 0, bb.remaining());
                // send data to decoder, skipping the first DROP_FRAMES frames
                mFrameCount++;
                if (mFrameCount > DROP_FRAMES)
                    mDecoder.processRaw(audio_frame, audio_frame.length, false, false);
            }
            t2 = SystemClock.uptimeMillis() - t2;
            SVoiceLog.debug(TAG, "OWCEngine: decode time = " + t2 + "ms");

            // End of speech is honored only after the drop window, so a SPEECH_END within the
            // first 7 frames leaves the engine LISTENING.
            if (mFrameCount > DROP_FRAMES
                    && cmd.getSpeechDetectionResult() == AudioProcessor.SpeechDetectionResult.SPEECH_END) {
                Hypothesis h = mDecoder.getHyp();
                SVoiceLog.info(TAG, "OWCEngine: End of Speech");
                notifyResults(h);
                // notifyResults() reads slot and grammar confidences from the decoder, so it runs
                // before the utterance is ended.
                mDecoder.endUtt();
                setEngineState(State.READY);
            }
            t = SystemClock.uptimeMillis() - t;
            mProcessTime += t;
            SVoiceLog.debug(TAG, "OWCEngine: total time = " + t + "ms");
        }
    }

    private void notifyResults(Hypothesis h) {
        // Latency runs from start() to this call; mProcessTime shows how much of it was spent
        // inside send().
        long rt = SystemClock.uptimeMillis() - mStartTime;
        float Conf = h.getConf_score();
        float PLMConf = mDecoder.getSlotConfs();
        float grammerConf = mDecoder.getGramConfs();
        SVoiceLog.info(TAG, "OWCEngine: PLM Confidence is " + PLMConf);
        SVoiceLog.info(TAG, "OWCEngine: grammar Confidence is " + grammerConf);
        SVoiceLog.info(TAG, "OWCEngine: Latency is " + rt + "(" + mProcessTime + ")ms");
        Result result = new Result(Type.ONEWORDCALL);
        String hyp = h.getHypstr();

        result.setConfidence(Conf);
        result.setGrammerConfidence(grammerConf);
        result.setPLMConfidence(PLMConf);
        // The threshold comes from a -conf_thresh line read by makeConfig(), or the helper's
        // default of 0.8.
        result.setConfidenceThreshold(mHelper.getConfidenceThreshold());
        result.setisPLMWordPresent(mDecoder.hasSlot() == 1 ? true : false);
        // The text is the hypothesis with slot markers stripped by the helper.
        result.getProperties().put("asr-result-text", mHelper.removeTags(hyp));

        mRecognitionManager.notifyResult(20, result);
    }

    @Override
    public void update(UpdateCmd cmd) {
    }

    @Override
    public void start(StartCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine:start() in state " + mState);
        // start() is ignored in NULL, INIT and LISTENING; only ERROR produces a notification.
        if (getEngineState() == State.READY) {
            // start segment
            mDecoder.startUtt();
            // Resetting the counter restarts the drop window for the new utterance.
            mFrameCount = 0;
            mProcessTime = 0;
            mStartTime = SystemClock.uptimeMillis();
            setEngineState(State.LISTENING);
        } else if (getEngineState() == State.ERROR) {
            // notify error
            mRecognitionManager.notifyError(10, com.sec.vsf.hybrid.recognition.Error.make(
                    RecognitionErrorCode.CLIENT, Type.ONEWORDCALL, "Calling start in error state!"));
        }
    }

    @Override
    public void create(CreateCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine: create()");
        if (mLoaded) {
            setEngineState(State.INIT);
        }
    }

    @Override
    public void stop(StopCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine:stop() in state " + mState);
        if (getEngineState() == State.LISTENING) {
            SVoiceLog.info(TAG, "OWCEngine: End of Speech");
            Hypothesis h = mDecoder.getHyp();
            // When the decoder has no hypothesis, no result is sent but the utterance is still
            // closed.
            if (h != null) {
                notifyResults(h);
            }
            mDecoder.endUtt();
            setEngineState(State.READY);
        }
    }

    @Override
    public void cancel(CancelCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine:cancel() in state " + mState);
        // Ends the utterance without fetching a hypothesis, so no result is delivered.
        if (getEngineState() == State.LISTENING) {
            mDecoder.endUtt();
            setEngineState(State.READY);
        }
    }

    @Override
    public void destroy(DestroyCmd cmd) {
        SVoiceLog.info(TAG, "OWCEngine:destroy() in state " + mState);
        // Clearing mDecoder makes a later configure() build a new config even when contacts are
        // unchanged; the NULL state also means create() must run again before configure() acts.
        if (mDecoder != null) {
            if (getEngineState() == State.LISTENING) {
                mDecoder.endUtt();
            }
            mDecoder.delete();
            mDecoder = null;
        }
        setEngineState(State.NULL);
    }

    /*
     * Engine states: NULL <- construction and destroy, INIT <- create cmd,
     * READY <- configure done (decoder initialized) and after an utterance
     * ends, LISTENING <- start cmd, ERROR <- configure failed.
     */
    private void setEngineState(State state) {
        mState = state;
        SVoiceLog.info(TAG, "state changed to " + state);
    }
}

/*
 * Wraps a native PocketSphinx decoder as an embedded recognition engine that is driven by command
 * executors. The native library is loaded once per class in a static block; onLoad copies that
 * outcome, and create moves NULL to INIT only if it loaded. configure unpacks locale data, syncs
 * user data and builds or keeps a Decoder, ending in READY, LISTENING or ERROR; start picks a
 * grammar and opens an utterance. send cuts audio into 160-sample frames and decodes them after
 * the first seven, and speech end or stop reports results through notifyResults. cancel ends an
 * utterance without results, and destroy also frees the decoder and returns to NULL.
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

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
import com.sec.vsf.hybrid.response.pocketsphinx.PSResponseParser;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.nio.ShortBuffer;

public class PocketSphinxEngine extends RecognitionEngine implements
        CreateCmd.Executor,
        ConfigureCmd.Executor,
        StartCmd.Executor,
        SendCmd.Executor,
        StopCmd.Executor,
        CancelCmd.Executor,
        DestroyCmd.Executor,
        UpdateCmd.Executor {

    private static final String ENGINE_NAME = "PocketSphinx Recognition Engine";
    static final String TAG = "etickcount";

    /**
     * Number of leading frames of each utterance that are counted but never passed to the decoder,
     * so 7 × 160 = 1120 samples are skipped.
     */
    private static final int DROP_FRAMES = 7;
    /**
     * Samples per processRaw call; a 320-sample buffer splits into exactly two frames.
     */
    private static final int FRAME_SIZE = 160;

    /**
     * Set only by onLoad; create checks it, so without the native library the engine stays in
     * NULL.
     */
    private boolean mLoaded = false;
    /**
     * Reset in start and accumulated across every send call of one utterance, not per buffer.
     */
    private  int mFrameCount;
    private RecognitionManager mRecognitionManager;
    private PSResponseParser mParser;

    private PocketSphinxHelper mHelper;
    private Decoder mDecoder;
    /**
     * Kept from start so a reconfigure during LISTENING can select the same grammar on the new
     * decoder.
     */
    private int mAsrModelId;

    private long mProcessTime;
    private long mStartTime;

    private State mState;

    /**
     * Shared by all instances, since the static block runs once when the class loads.
     */
    private static boolean sLibrariesLoaded = false;
    static {
        try {

            SVoiceLog.info(TAG, "PocketSphinxEngine:Trying to load libEmbeddedAsr.so");
            System.loadLibrary("EmbeddedAsr");
            sLibrariesLoaded = true;
            SVoiceLog.info(TAG, "PocketSphinxEngine:loading libEmbeddedAsr.so done");

        } catch (UnsatisfiedLinkError ule) {
            // The engine still constructs, but mLoaded stays false, so it never leaves NULL and
            // configure does nothing.
            sLibrariesLoaded = false;
            SVoiceLog.error(TAG, "PocketSphinxEngine:WARNING: Could not load libEmbeddedAsr.so");
        }
    }

    /**
     * NULL before create and after destroy; INIT after create; READY with a usable decoder;
     * LISTENING while an utterance is open; ERROR after a failed configure or a failed grammar
     * selection in start.
     */
    enum State {
        NULL,
        INIT,
        READY,
        LISTENING,
        ERROR
    }

    public PocketSphinxEngine(RecognitionManager app) {
        super(app, ENGINE_NAME, RecognitionEngine.Type.EMBEDDED);

        setExecutor(this);
        mRecognitionManager = app;
        mParser = new PSResponseParser(mRecognitionManager.getAndroidContext());
        mHelper = new PocketSphinxHelper(app.getAndroidContext());
        // Parser and engine share one helper, so unpacked locale data and user data are seen by
        // both.
        mParser.setHelper(mHelper);

        setEngineState(State.NULL);
    }

    @Override
    protected void onLoad() {
        mLoaded = sLibrariesLoaded;
    }

    @Override
    public AudioBufferFormat getInputFormat() {
        return AudioBufferFormat.PCM_NS;
    }

    @Override
    public int getMinimumBlockSize() {
        return 320;
    }

    @Override
    public void abort() {
    }

    @Override
    public void create(CreateCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:create()");

        if (mLoaded) {
            setEngineState(State.INIT);
        }
    }

    @Override
    public void configure(ConfigureCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:configure() in state " + mState );

        boolean success;

        // In NULL the call is ignored entirely, with no error notified.
        if(getEngineState() != State.NULL){
        // Stays -1 when unpacking fails, which later forces the error path.
        int ret = -1;

        // A full reconfiguration drops the current decoder
        if (cmd.getConfigFlags() == 15 && mDecoder != null) {
            mDecoder.delete();
            mDecoder = null;
        }

        long ts = SystemClock.uptimeMillis();
        long deltaTS = ts;
        Config c = null;

        if(mHelper.unpackData(cmd.getLocale())) {
            SVoiceLog.debug(TAG, "TimeTaken for unpacking "
                    + (SystemClock.uptimeMillis() - deltaTS) + "ms");
            deltaTS = SystemClock.uptimeMillis();

            ret = mHelper.syncUserData(cmd,mRecognitionManager.getCommandsList());

            SVoiceLog.debug(TAG, "TimeTaken for syncUserData "
                    + (SystemClock.uptimeMillis() - deltaTS) + "ms");
            // syncUserData returning 1 asks for a new config. From ERROR or without a decoder a new
            // config is built even when it returns 0, so a failed engine always gets a fresh decoder.
            if(ret == 1 || (getEngineState() == State.ERROR) || mDecoder == null) {
                deltaTS = SystemClock.uptimeMillis();
                c = mHelper.makeConfig(cmd.getLocale(), cmd.getModelType());
            }
        }

        success = false;
        SVoiceLog.debug(TAG, "Previous state : " + getEngineState());

        // Rebuild path; it needs both a config and a successful unpack, while the ret == 0 branch
        // reuses the current decoder.
        if (c != null && ret != -1) {
            if (mDecoder != null) {
                // The open utterance is ended before the decoder it belongs to is deleted.
                if (getEngineState() == State.LISTENING) {
                    mDecoder.endUtt();
                }
                mDecoder.delete();
            }
            mDecoder = new Decoder(c);

            if (mDecoder.isInitialized()) {
                success = true;

                // A reconfigure during an utterance keeps LISTENING and goes on with the utterance
                // in the new decoder.
                if (getEngineState() != State.LISTENING || mDecoder.setFsg(mAsrModelId) != 0) {
                    // If the stored grammar cannot be set on the new decoder, the utterance is
                    // abandoned and the engine drops to READY.
                    setEngineState(State.READY);
                } else {
                    mDecoder.startUtt();
                }
                mRecognitionManager.notifyStatus(10, RecognitionEngine.Type.EMBEDDED);
                SVoiceLog.debug(TAG, "TimeTaken for Decoder init "
                        + (SystemClock.uptimeMillis() - deltaTS) + "ms");

            } else {
                // A decoder that failed to initialize is dropped, so the next configure sees
                // mDecoder null and builds a new config.
                mDecoder.delete();
                mDecoder = null;
                SVoiceLog.error(TAG, "Failed to initialize decoder");
            }
        }else if(ret == 0){
            SVoiceLog.debug(TAG, "Keeping the old decoder instance");
            success = true;

            if (getEngineState() != State.LISTENING) {
                setEngineState(State.READY);
            }

            mRecognitionManager.notifyStatus(10, RecognitionEngine.Type.EMBEDDED);
        }

        // Covers failed unpacking, a missing config and decoder init failure; in ERROR, start only
        // reports a client error, and the next configure always rebuilds.
        if (!success) {
            setEngineState(State.ERROR);
            mRecognitionManager.notifyError(20, com.sec.vsf.hybrid.recognition.Error.make(
                    RecognitionErrorCode.CONFIG, RecognitionEngine.Type.EMBEDDED, "Failed to configure"));

        }
        ts = SystemClock.uptimeMillis() - ts;
        SVoiceLog.debug(TAG, "Total Load time " + ts + "ms");
              }
    }

    @Override
    public void update(UpdateCmd cmd) {
        // Only option 16 is handled; the phrase and locale go to the helper.
        if (cmd.isOptionSet(16)) {
            mHelper.setWakeUpPhrase(cmd.getData(16), cmd.getLocale());
        }
    }

    @Override
    public void start(StartCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:start() in state "+ mState);
        // start in NULL, INIT or LISTENING is ignored silently.
        if(getEngineState() == State.READY) {
            if (mDecoder.setFsg(cmd.getASRModelId()) == 0) {
                mAsrModelId = cmd.getASRModelId();
                mDecoder.startUtt();
                // Per-utterance counters restart here, so drop frames and latency are measured
                // from this call.
                mFrameCount = 0;
                mProcessTime = 0;
                mStartTime = SystemClock.uptimeMillis();
                setEngineState(State.LISTENING);
            }else{
                // A failed grammar selection sets ERROR without sending any notification.
                setEngineState(State.ERROR);
            }
        }else if(getEngineState() == State.ERROR) {
            mRecognitionManager.notifyError(10, com.sec.vsf.hybrid.recognition.Error.make(
                    RecognitionErrorCode.CLIENT, RecognitionEngine.Type.EMBEDDED, "Calling start in error state!"));
        }
    }

    @Override
    public void send(SendCmd cmd) {
       SVoiceLog.info(TAG, "PocketSphinxEngine:send() in state "+ mState);
        SVoiceLog.debug(TAG, "PocketSphinxEngine: audio lag " + cmd.getElapsedTime() + "ms");

        // Audio that arrives outside LISTENING is discarded.
        if (getEngineState() == State.LISTENING) {
            long ts2 = SystemClock.uptimeMillis();

            short[] inBuffer = cmd.getAudioBufferShort();

            SVoiceLog.info(TAG, "PocketSphinxEngine:send() debug 1 inBuffer "+ inBuffer);
            if (inBuffer != null) {

                ShortBuffer sb = ShortBuffer.wrap(inBuffer);

                // Ceiling division: 400 samples give 2 full frames plus 80 left over, so repeat is
                // 3.
                int repeat = inBuffer.length / FRAME_SIZE;
                if (inBuffer.length % FRAME_SIZE > 0){
                    repeat++;
                }

                SVoiceLog.debug(TAG, "PocketSphinxEngine:repeat count : " + repeat + " inBuffer.length: "+ inBuffer.length);

                long ts = SystemClock.uptimeMillis();

                for (int i = 0; i < repeat; i++) {
                    // A fresh zeroed array per frame means a short last frame is padded with
                    // zeros, since processRaw is always given the full 160.
                    short in[] = new short[FRAME_SIZE];

                    if (in != null) {
                        // Every frame but the last reads a full 160 samples; the last reads only
                        // what remains, which is exactly 160 when the length is a multiple of
                        // FRAME_SIZE.
                        if(i != (repeat - 1)){
                            sb.get(in);
                        }else{
                            int remainSize = sb.remaining();
                            if(remainSize > in.length){
                                SVoiceLog.info(TAG, "PocketSphinxEngine: remainSize greater than length: remainSize " + remainSize );
                                remainSize = in.length;
                            }
                            else
                                SVoiceLog.info(TAG, "PocketSphinxEngine: remainSize length: " + remainSize );
                            sb.get(in, 0, remainSize);
                        }

                        ++mFrameCount;

                        // The first frames of an utterance are not decoded
                        if (mFrameCount > DROP_FRAMES) {
                            mDecoder.processRaw(in, in.length, false, false);
                        }
                    }
                }

                ts = SystemClock.uptimeMillis() - ts;
                SVoiceLog.debug(TAG, "PocketSphinxEngine: decode time = " + ts + "ms");

                // Speech end is honoured only once past the dropped frames; an earlier SPEECH_END
                // leaves the utterance open.
                if (mFrameCount > DROP_FRAMES &&
                        cmd.getSpeechDetectionResult() == AudioProcessor.SpeechDetectionResult.SPEECH_END) {
                    Hypothesis hyp = mDecoder.getHyp();
                    SVoiceLog.info(TAG, "PocketSphinxEngine: End of Speech");

                    notifyResults(hyp);
                    mDecoder.endUtt();
                    setEngineState(State.READY);
                }
            }

            ts2 = SystemClock.uptimeMillis() - ts2;
            // Sums per-call processing time across the utterance for the latency log in
            // notifyResults.
            mProcessTime += ts2;
            SVoiceLog.debug(TAG, "PocketSphinxEngine: total time = " + ts2 + "ms");
        }
        SVoiceLog.info(TAG, "PocketSphinxEngine:send() over");
    }

    @Override
    public void stop(StopCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:stop() in state "+ mState);
        // Outside LISTENING, stop produces no result.
        if (getEngineState() == State.LISTENING) {
            SVoiceLog.info(TAG, "PocketSphinxEngine: End of Speech");

            notifyResults(mDecoder.getHyp());

            mDecoder.endUtt();
            setEngineState(State.READY);
        }
    }

    /**
     * Sends two results: code 20 carries the tag-stripped text and phonemes, and code 30 carries
     * the NLU string for mParser. Both callers invoke it before endUtt, while the utterance is
     * still open, and it frees hyp at the end, so callers must not touch hyp afterwards.
     */
    private void notifyResults(Hypothesis hyp){
        // Wall time since start, while mProcessTime holds only the time spent inside send.
        long latency = SystemClock.uptimeMillis() - mStartTime;

        // A decoder with no hypothesis yet, e.g. stopped right after start, gives an empty result.
        float confidence = hyp == null ? 0f : hyp.getConf_score();
        float plmConfidence = mDecoder.getSlotConfs();
        float grammerConfidence = mDecoder.getGramConfs();

        SVoiceLog.info(TAG, "PocketSphinxEngine: PLM Confidence is " + plmConfidence);
        SVoiceLog.info(TAG, "PocketSphinxEngine: grammar Confidence is " + grammerConfidence);
        SVoiceLog.info(TAG, "PocketSphinxEngine: Latency is " + latency + "(" + mProcessTime
                + ")ms");

        Result result = new Result(RecognitionEngine.Type.EMBEDDED);
        String asrText = hyp == null ? "" : hyp.getHypstr();
        String asrG2P = hyp == null ? "" : hyp.getG2pstr();
        SVoiceLog.info(TAG, "PocketSphinxEngine: G2P Text is " + asrG2P);

        result.setConfidence(confidence);
        result.setGrammerConfidence(grammerConfidence);
        result.setPLMConfidence(plmConfidence);
        result.setConfidenceThreshold(mHelper.getConfidenceThreshold());
        result.setisPLMWordPresent(mDecoder.hasSlot() == 1);
        // Tags are removed only from this text result; the NLU result gets the raw nlu string.
        result.getProperties().put("asr-result-text", mHelper.removeTags(asrText));
        result.getProperties().put("phoneme", asrG2P);

        mRecognitionManager.notifyResult(20, result);

        String nlu = hyp == null ? "" : hyp.getNlustr();
        // Unlike the first result, no confidence threshold is set here.
        Result nluResult = new Result(RecognitionEngine.Type.EMBEDDED, mParser, nlu);
        nluResult.setConfidence(confidence);
        nluResult.setPLMConfidence(plmConfidence);
        nluResult.setGrammerConfidence(grammerConfidence);
        nluResult.setisPLMWordPresent(mDecoder.hasSlot() == 1);

        mRecognitionManager.notifyResult(30, nluResult);

        if (hyp != null) {
            // Releases the native hypothesis; a null hyp needs no release.
            hyp.delete();
        }
    }

    @Override
    public void cancel(CancelCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:cancel() in state "+ mState);
        // Cancel ends the utterance with no result sent.
        if (getEngineState() == State.LISTENING) {
            mDecoder.endUtt();
            setEngineState(State.READY);
        }

    }

    @Override
    public void destroy(DestroyCmd cmd) {
        SVoiceLog.info(TAG, "PocketSphinxEngine:destroy() in state "+ mState);
        // An open utterance is ended before the decoder is deleted; with no decoder, only the
        // state changes.
        if (mDecoder != null) {
            if (getEngineState() == State.LISTENING) {
                mDecoder.endUtt();
            }
            mDecoder.delete();
            mDecoder = null;
        }

        // After this, configure is ignored until create runs again.
        setEngineState(State.NULL);

    }

    /**
     * Every transition goes through here so that it is logged.
     */
    private void setEngineState(State state){
        mState = state;
        SVoiceLog.info(TAG, "State changed to " + state);
    }

    private State getEngineState(){
        return mState;
    }
}

/*
 * The recognizer moves through IDLE, LISTENING and PROCESSING. start moves IDLE to LISTENING and
 * stop moves LISTENING to PROCESSING. The final server result, cancel or a failure bring it back
 * to IDLE. The client's calls only queue commands or audio; the Recognizer worker runs the
 * CmdHandler methods; the audio thread reads, checks and sends the samples; and SVoice calls
 * ResultSentinel with the answers. mState, mSessionId, mListener and mClientAudio, which several
 * of these threads read, are volatile. A client creates the recognizer and sets a listener, then
 * pairs each startListening with stopListening, cancelRecognition or the end of speech, and calls
 * destroy last.
 */
package com.samsung.vsf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.samsung.vsf.core.framework.AudioInput;
import com.samsung.vsf.core.framework.AudioParameters;
import com.samsung.vsf.recognition.Recognizer;
import com.samsung.vsf.recognition.RecognizerConstants;
import com.samsung.vsf.recognition.cmds.CancelCmd;
import com.samsung.vsf.recognition.cmds.CreateCmd;
import com.samsung.vsf.recognition.cmds.DestroyCmd;
import com.samsung.vsf.recognition.cmds.StartCmd;
import com.samsung.vsf.recognition.cmds.StopCmd;
import com.sec.svoice.api.SVoice;
import com.sec.svoice.api.SVoiceDNSLookupException;
import com.sec.svoice.api.SVoiceRPCTimeoutException;
import com.sec.svoice.api.SVoiceSentinel;
import com.sec.svoice.api.SVoiceTcpConnectionException;
import com.sec.vsf.hybrid.audio.Encoder;
import com.sec.vsg.voiceframework.EndPointDetector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Speech recognition through the speech server for one client. The public calls queue commands
 * on a Recognizer, whose worker opens the server session, starts and stops the audio and asks for
 * the result. The audio comes from the microphone (AudioInput) or, with "clientOwnsRecorder",
 * from sendAudio; an audio thread measures its level, detects the beginning and end of speech
 * (EndPointDetector) and sends it to the server, Speex encoded or as raw PCM. The end of speech
 * stops listening by itself, as stopListening does.
 */
public class SpeechRecognizer implements Recognizer.CmdHandler {
    private static final String TAG = "SpeechRecognizer";

    /**
     * Only start leaves IDLE, and process sends audio only while LISTENING.
     */
    private static final int IDLE = 0;
    private static final int LISTENING = 1;
    private static final int PROCESSING = 2;

    /** Prepare flag asking the server for speech recognition only. */
    private static final int PREPARE_ASR = 1;

    /** Marks the end of the client's audio in the queue. */
    private static final short[] END_OF_AUDIO = new short[0];

    /** The client's settings, read from its Bundle with the RecognizerConstants keys. */
    public static class Config {
        final String mServerAddress;
        final int mPort;
        final boolean mUseTls;
        final String mCertPath;
        final String mLocale;
        final int mSampleRate;
        /**
         * Only ENCODING_TYPE_SPEEX turns on the Speex encoder. Any other value sends raw
         * little-endian PCM.
         */
        final int mEncodingType;
        final boolean mClientOwnsRecorder;
        final boolean mLittleEndian;
        final boolean mBufferNeeded;
        /**
         * Milliseconds of silence after speech that end listening; see process.
         */
        final int mEpdThreshold;
        final int mTimeout;

        public Config(Bundle b) {
            // A null Bundle gives every default.
            Bundle config = (b != null) ? b : new Bundle();
            mServerAddress = config.getString(RecognizerConstants.KEY_SERVER_IP,
                    RecognizerConstants.SERVER_HOST_IP);
            mPort = getInt(config, RecognizerConstants.KEY_PORT_NUM, RecognizerConstants.PORT);
            mUseTls = getFlag(config, RecognizerConstants.KEY_USE_TLS, RecognizerConstants.USE_TLS);
            mCertPath = config.getString(RecognizerConstants.KEY_CERT_PATH, RecognizerConstants.CERT_PATH);
            mLocale = config.getString(RecognizerConstants.KEY_LOCALE, RecognizerConstants.LOCALE_ENG_US);
            mSampleRate = getInt(config, RecognizerConstants.KEY_SAMPLE_RATE, 16000);
            mEncodingType = getInt(config, RecognizerConstants.ENCODING_TYPE,
                    RecognizerConstants.useJSpeexEncoder ? RecognizerConstants.ENCODING_TYPE_SPEEX
                            : RecognizerConstants.ENCODING_TYPE_NONE);
            mClientOwnsRecorder = getFlag(config, RecognizerConstants.KEY_RECORDING_TO_BE_DONE_BY_SDK, false);
            mLittleEndian = getFlag(config, RecognizerConstants.KEY_IS_BYTE_ORDER_LITTLE_ENDIAN, true);
            mBufferNeeded = getFlag(config, RecognizerConstants.KEY_RECORDED_BUFFER_NEEDED, false);
            mEpdThreshold = getInt(config, RecognizerConstants.KEY_EPD_DUR_THRESH,
                    RecognizerConstants.EPD_THRESHOLD_DEFAULT);
            mTimeout = getInt(config, RecognizerConstants.KEY_RPC_TIMEOUT, RecognizerConstants.DEFAULT_RPC_TIMEOUT);
        }

        /** A number given as an int or as text. */
        private static int getInt(Bundle b, String key, int defaultValue) {
            Object value = b.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            // Text is trimmed and parsed, so " 8080 " works, while non-numeric text throws
            // NumberFormatException out of the constructor. Other number types are cut to int by
            // intValue.
            return (value != null) ? Integer.parseInt(value.toString().trim()) : defaultValue;
        }

        /** A flag given as a boolean or as the text "True" / "On". */
        private static boolean getFlag(Bundle b, String key, boolean defaultValue) {
            Object value = b.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value != null) {
                // Any other non-null value, including text that matches neither constant, gives
                // false rather than the default.
                return RecognizerConstants.TRUE.equals(value) || RecognizerConstants.ON.equals(value);
            }
            return defaultValue;
        }
    }

    private final Config mConfig;
    private final String mDeviceId;
    private final int mBlockSize;
    private final Recognizer mRecognizer;
    /**
     * Each callback site copies it to a local and checks for null, since destroy clears it.
     */
    private volatile RecognitionListener mListener;
    private volatile int mState = IDLE;
    /**
     * The server session opened by the first start is kept for later starts. fail and destroy
     * clear it so that a new one is opened.
     */
    private volatile String mSessionId;
    /**
     * Makes onEndOfSpeech fire once per listening, whether the detector or stop gets there first.
     * start resets it.
     */
    private volatile boolean mEndOfSpeechSent;
    /**
     * Set only when the client owns the recorder, with a fresh queue for each startListening.
     */
    private volatile BlockingQueue<short[]> mClientAudio;
    private SVoice mClient;
    private Encoder mEncoder;
    private AudioThread mAudio;
    /**
     * When the server was asked to process, used for the asrLatency of the final result.
     */
    private long mStopTime;

    private SpeechRecognizer(Context context, Config config) {
        mConfig = config;
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One block is 20 ms: 16000 Hz gives 320 samples.
        mBlockSize = config.mSampleRate / 50;
        mRecognizer = new Recognizer(this);
    }

    public static SpeechRecognizer createSpeechRecognizer(Context context, Config config) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context, config);
        // The SVoice client is built later on the worker, not on the caller's thread.
        recognizer.mRecognizer.addCmd(new CreateCmd());
        return recognizer;
    }

    public void setListener(RecognitionListener listener) {
        mListener = listener;
    }

    public void startListening() {
        if (mConfig.mClientOwnsRecorder) {
            // Made before StartCmd is queued, because start hands this queue to the audio thread.
            // A new queue leaves behind any audio from the last listening.
            mClientAudio = new LinkedBlockingQueue<short[]>();
        }
        mRecognizer.addCmd(new StartCmd());
    }

    public void stopListening() {
        BlockingQueue<short[]> clientAudio = mClientAudio;
        if (clientAudio != null) {
            // Queued at once, not through the worker, so the audio thread takes everything sent
            // before this call and then ends. stop waits for that.
            clientAudio.add(END_OF_AUDIO);
        }
        mRecognizer.addCmd(new StopCmd());
    }

    public void cancelRecognition() {
        mRecognizer.addCmd(new CancelCmd());
    }

    public void destroy() {
        mRecognizer.addCmd(new DestroyCmd());
    }

    /** The client's 16-bit PCM, taken while listening with "clientOwnsRecorder". */
    public void sendAudio(byte[] audio) {
        BlockingQueue<short[]> clientAudio = mClientAudio;
        // Without a queue (microphone mode), or with null or single-byte input, nothing is queued.
        // An odd length drops the last byte, so 5 bytes give 2 samples.
        if (clientAudio != null && audio != null && audio.length > 1) {
            short[] samples = new short[audio.length / 2];
            ByteBuffer.wrap(audio).order(mConfig.mLittleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
                    .asShortBuffer().get(samples);
            clientAudio.add(samples);
        }
    }

    /** The error code a client gets for a failure. */
    static String getErrorCode(RuntimeException e) {
        // Connection, DNS and RPC timeout failures count as network errors; every other failure is
        // ERROR_ASR.
        if (e instanceof SVoiceTcpConnectionException || e instanceof SVoiceDNSLookupException
                || e instanceof SVoiceRPCTimeoutException) {
            return RecognizerConstants.ERROR_NO_NETWORK;
        }
        return RecognizerConstants.ERROR_ASR;
    }

    @Override
    public void create(CreateCmd cmd) {
        // Once built, the client is kept. fail sets it back to null so the next start builds a new
        // one.
        if (mClient != null) {
            return;
        }
        mClient = new SVoice(mConfig.mServerAddress, mConfig.mPort, mDeviceId, new ResultSentinel(),
                mConfig.mUseTls, mConfig.mCertPath);
        mClient.time_out(mConfig.mTimeout);
    }

    @Override
    public void start(StartCmd cmd) {
        // A start while listening or processing is dropped rather than queued.
        if (mState != IDLE) {
            Log.d(TAG, "start ignored, state " + mState);
            return;
        }
        // A cancel added right after createSpeechRecognizer drops the CreateCmd.
        create(null);
        AudioInput input = null;
        try {
            // The session is opened and prepared before the microphone starts. A failure in any
            // step releases the microphone if it was made and reports through fail.
            if (mSessionId == null) {
                Properties deviceInfo = new Properties();
                deviceInfo.setProperty("locale", mConfig.mLocale);
                mSessionId = mClient.open(deviceInfo).getProperty(RecognizerConstants.SESSION_ID);
            }
            mClient.prepare2(PREPARE_ASR, getAsrParams(), new Properties(), new Properties());
            if (!mConfig.mClientOwnsRecorder) {
                // The recorder buffer holds four blocks of 16-bit samples, 2560 bytes at 16000 Hz,
                // and each read asks for one block.
                input = new AudioInput(new AudioParameters()
                        .setSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                        .setSampleRate(mConfig.mSampleRate)
                        .setChannelConfig(AudioFormat.CHANNEL_IN_MONO)
                        .setFormat(AudioFormat.ENCODING_PCM_16BIT)
                        .setBufferSize(mBlockSize * 2 * 4)
                        .setReadBlockSize(mBlockSize));
                input.startRecording();
            }
        } catch (RuntimeException e) {
            if (input != null) {
                input.release();
            }
            fail(e);
            return;
        }
        mEncoder = (mConfig.mEncodingType == RecognizerConstants.ENCODING_TYPE_SPEEX)
                ? new Encoder(mConfig.mSampleRate) : null;
        mEndOfSpeechSent = false;
        // Must be set before the audio thread starts, because process drops every block in any
        // other state.
        mState = LISTENING;
        mAudio = new AudioThread(input, mClientAudio);
        RecognitionListener listener = mListener;
        if (listener != null) {
            Bundle params = new Bundle();
            params.putString(RecognizerConstants.SESSION_ID, mSessionId);
            // Sent before the audio thread starts, so onReadyForSpeech comes before any level or
            // speech callback.
            listener.onReadyForSpeech(params);
        }
        mAudio.start();
    }

    @Override
    public void stop(StopCmd cmd) {
        AudioThread audio = mAudio;
        if (audio == null) {
            return;
        }
        // The microphone stops now; the client's audio is taken up to the end stopListening marked.
        audio.finish(audio.mInput != null);
        mAudio = null;
        // A failure in the audio thread or a cancel has already set IDLE, so nothing is sent.
        if (mState != LISTENING) {
            return;
        }
        try {
            if (mEncoder != null) {
                // Ends the Speex stream with a last call carrying no new samples; its output is
                // sent if non-empty.
                send(mEncoder.encodeJSpeex(new short[0], true));
            }
            endOfSpeech();
            // PROCESSING tells the sentinel that the next final result belongs to this listening.
            mState = PROCESSING;
            mStopTime = System.currentTimeMillis();
            mClient.process(new Properties());
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    @Override
    public void cancel(CancelCmd cmd) {
        // IDLE comes first, so the audio thread stops sending at its next block and late server
        // results are dropped.
        mState = IDLE;
        if (mAudio != null) {
            // finish(true) also puts END_OF_AUDIO in a client queue, so a thread blocked in take
            // wakes up.
            mAudio.finish(true);
            mAudio = null;
        }
        // A session id means the client exists, since fail clears both.
        if (mSessionId != null) {
            try {
                mClient.cancel();
            } catch (RuntimeException e) {
                Log.e(TAG, "cancel: " + e);
            }
        }
    }

    @Override
    public void destroy(DestroyCmd cmd) {
        // Stops any listening before the session is closed and the client destroyed.
        cancel(null);
        if (mSessionId != null) {
            try {
                mClient.close();
            } catch (RuntimeException e) {
                Log.e(TAG, "close: " + e);
            }
        }
        if (mClient != null) {
            mClient.destroy();
        }
        mSessionId = null;
        mListener = null;
    }

    private Properties getAsrParams() {
        Properties asr = new Properties();
        // The content type must match what process sends: Speex frames, or raw PCM that process
        // always writes little-endian, whatever the client's byte order.
        if (mConfig.mEncodingType == RecognizerConstants.ENCODING_TYPE_SPEEX) {
            asr.setProperty("contenttype", "audio/x-speex-with-header-byte;rate=" + mConfig.mSampleRate);
        } else {
            asr.setProperty("contenttype", "audio/raw;coding=linear;sampleRate=" + mConfig.mSampleRate
                    + ";byteorder=LE");
        }
        asr.setProperty("locale", mConfig.mLocale);
        return asr;
    }

    private void send(byte[] data) {
        // Empty encoder output is not sent.
        if (data.length > 0) {
            mClient.send(data);
        }
    }

    private void endOfSpeech() {
        if (!mEndOfSpeechSent) {
            mEndOfSpeechSent = true;
            RecognitionListener listener = mListener;
            if (listener != null) {
                listener.onEndOfSpeech();
            }
        }
    }

    /** Ends the listening with an error; the next start opens a new session. */
    private void fail(RuntimeException e) {
        Log.e(TAG, "failed: " + e);
        // The client and the session are both dropped, so the next start builds and opens them
        // again.
        mState = IDLE;
        mSessionId = null;
        mClient.destroy();
        mClient = null;
        RecognitionListener listener = mListener;
        if (listener != null) {
            // The listener gets the code first and the message second; a null message arrives as
            // "null".
            listener.onError(getErrorCode(e));
            listener.onErrorString(String.valueOf(e.getMessage()));
        }
    }

    /** Takes the audio block by block, from the microphone or from the client's queue. */
    private class AudioThread extends Thread {
        /**
         * Null when the client owns the recorder; then mQueue supplies the audio.
         */
        final AudioInput mInput;
        private final BlockingQueue<short[]> mQueue;
        private final EndPointDetector mEpd;
        private volatile boolean mFinish;
        /**
         * Speech seen since this thread began. Each start makes a new thread, so
         * onBeginningOfSpeech fires once per listening.
         */
        private boolean mSpeech;
        /**
         * Samples of silence counted since the last speech block.
         */
        private int mSilence;

        AudioThread(AudioInput input, BlockingQueue<short[]> queue) {
            super("SpeechRecognizerAudio");
            mInput = input;
            mQueue = queue;
            mEpd = new EndPointDetector(EndPointDetector.Mode.DEFAULT, AudioFormat.CHANNEL_IN_MONO,
                    mConfig.mSampleRate);
        }

        /** Ends the thread, at once or after the queued client audio, and waits for it. */
        void finish(boolean now) {
            // With now false nothing is signalled. join waits until the thread reaches the
            // END_OF_AUDIO queued by stopListening or ends listening by itself.
            if (now) {
                mFinish = true;
                if (mQueue != null) {
                    mQueue.add(END_OF_AUDIO);
                }
            }
            try {
                join();
            } catch (InterruptedException e) {
                // Keeps the interrupt for the worker's own code.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            short[] block = new short[mBlockSize];
            try {
                while (!mFinish) {
                    short[] audio;
                    if (mInput != null) {
                        int read = mInput.read(block, 0, block.length);
                        if (read < 0) {
                            // A negative read is an AudioRecord error and ends listening through
                            // fail.
                            throw new IllegalStateException("AudioRecord read error " + read);
                        }
                        // Short reads are trimmed, so 160 samples read give a 160-sample array.
                        audio = Arrays.copyOf(block, read);
                    } else {
                        audio = mQueue.take();
                        if (audio == END_OF_AUDIO) {
                            break;
                        }
                    }
                    if (!processBlocks(audio)) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "audio interrupted");
            } catch (RuntimeException e) {
                // Errors after stop, cancel or an earlier failure are dropped silently.
                if (mState == LISTENING) {
                    fail(e);
                }
            } finally {
                // Whatever ended the loop, the microphone and the detector are released here on
                // the audio thread.
                if (mInput != null) {
                    mInput.stop();
                    mInput.release();
                }
                mEpd.destroy();
            }
        }

        /** Takes the audio in blocks of 20 ms; returns false once listening has ended. */
        private boolean processBlocks(short[] audio) {
            // Client chunks may be any size. 700 samples at 320 per block go through as 320, 320
            // and 60.
            for (int pos = 0; pos < audio.length; pos += mBlockSize) {
                if (!process(Arrays.copyOfRange(audio, pos, Math.min(audio.length, pos + mBlockSize)))) {
                    return false;
                }
            }
            return true;
        }

        private boolean process(short[] audio) {
            // Stops sending once stop, cancel or a failure has left LISTENING.
            if (mState != LISTENING) {
                return false;
            }
            RecognitionListener listener = mListener;
            if (listener != null) {
                if (mConfig.mBufferNeeded) {
                    listener.onBufferReceived(audio.clone());
                }
                listener.onRmsChanged(getRmsDb(audio));
            }
            // The listener and the detector each get their own copy of the block.
            boolean speech = mEpd.process(audio.clone(), audio.length) > 0;
            if (mEncoder != null) {
                send(mEncoder.encodeJSpeex(audio, false));
            } else {
                byte[] pcm = new byte[audio.length * 2];
                // Raw PCM is always little-endian, matching byteorder=LE in getAsrParams.
                ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audio);
                send(pcm);
            }
            if (speech) {
                mSilence = 0;
                if (!mSpeech) {
                    mSpeech = true;
                    if (listener != null) {
                        listener.onBeginningOfSpeech();
                    }
                }
            } else if (mSpeech) {
                // Silence counts only after speech began, and any speech block resets it.
                mSilence += audio.length;
                // Compares milliseconds without division. With a threshold of 500 at 16000 Hz,
                // 8000 silent samples (25 blocks) end listening.
                if (mSilence * 1000L >= (long) mConfig.mEpdThreshold * mConfig.mSampleRate) {
                    Log.d(TAG, "end of speech detected");
                    endOfSpeech();
                    // The thread only queues StopCmd. The worker's stop then joins this thread,
                    // which ends because process returns false.
                    mRecognizer.addCmd(new StopCmd());
                    return false;
                }
            }
            return true;
        }
    }

    /** Level in dB of the mean square of the samples (0 for silence). */
    private static float getRmsDb(short[] audio) {
        double sum = 0;
        for (short sample : audio) {
            sum += (double) sample * sample;
        }
        // Adding 1 keeps the result at 0 for silence. A value of 100 on every sample gives a mean
        // square of 10000 and about 40 dB.
        return (float) (10 * Math.log10(sum / audio.length + 1));
    }

    /** Hands the server's recognition results to the listener. */
    private class ResultSentinel extends SVoiceSentinel {
        @Override
        public void resultPrepare(int type, Properties props) {
            Log.d(TAG, "prepared " + props);
        }

        @Override
        public void resultASR(int type, Properties props) {
            RecognitionListener listener = mListener;
            Properties results = new Properties();
            results.setProperty(RecognizerConstants.RECOGNIZER_RESULTS, props.getProperty("utterance", ""));
            results.setProperty(RecognizerConstants.RECOGNIZER_RESULTS_INSTANCE_ID,
                    props.getProperty("utteranceid", ""));
            if (props.getProperty(RecognizerConstants.ITN_TIMEFRAME_INFO) != null) {
                results.setProperty(RecognizerConstants.ITN_TIMEFRAME_INFO,
                        props.getProperty(RecognizerConstants.ITN_TIMEFRAME_INFO));
            }
            // A partial result reaches the listener in any state but IDLE.
            if ("false".equals(props.getProperty("islast"))) {
                if (mState != IDLE && listener != null) {
                    listener.onPartialResults(results);
                }
                return;
            }
            // Only the first final result after a stop passes. Setting IDLE under the lock drops
            // any later one, and any that comes after a cancel.
            synchronized (this) {
                if (mState != PROCESSING) {
                    return;
                }
                mState = IDLE;
            }
            // Latency runs from the process call to the final result.
            results.setProperty(RecognizerConstants.RECOGNIZER_RESULTS_ASR_LATENCY,
                    String.valueOf(System.currentTimeMillis() - mStopTime));
            if (listener != null) {
                listener.onResults(results);
            }
        }

        @Override
        public void resultNLU(int type, Properties props) {
        }

        @Override
        public void resultNLU(int nluType, Properties nluProps, int audioType, Properties audioProps,
                byte[] data) {
        }

        @Override
        public void resultNLG(int err, Properties props) {
        }
    }
}

/*
 * Streams microphone PCM to an AudioSink while deciding when the user has stopped speaking. start
 * creates fresh noise-reduction and end-point-detector instances and resets the counters. Each
 * processShortArray call then passes the block through processEPD, which counts speech and silence
 * in samples and, once silence lasts long enough, ends the stream. Surviving blocks become
 * native-order bytes; they go to the embedded framework and then to the Speex queue or the sink,
 * and a level copy goes to the listener. stop sends the end-of-stream marker if none was sent and
 * schedules the native objects' release on a handler a little later.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.sec.vsg.voiceframework.EndPointDetector;
import com.sec.vsg.voiceframework.NoiseReduction;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

public class AudioFileStreamerEngine implements RecognitionEngine,
        Encoder.SpeexEncoderResponse {
    private BlockingQueue<byte[]> mSpeexEncodeBuffer;
    private static final String TAG = "AudioFileStreamerEngine";

    private RecognitionEngineListener mListener;
    private AudioSink mSink;

    private Context context;

    private boolean isActive = false;

    /**
     * Silence, in samples, that must follow detected speech before the end point fires; at 16000
     * samples per second, 11200 samples is 0.7 s.
     */
    private static final int HANGOVER_DEFAULT = 11200;
    /**
     * Silence, in samples, after which a stream with no detected speech is ended.
     */
    private static final int SILENCE_NO_SPEECH_LIMIT = 80000;
    private static final int SILENCE_NO_SPEECH_LIMIT_SEAMLESS = 80000;
    /**
     * Silence after speech, in samples, at which one pre-process request goes to the server,
     * earlier than the end point; 5600 samples is 0.35 s at 16 kHz.
     */
    private static final int PRE_PROCESS_DEFAULT = 5600;
    private boolean speechWasDetected;
    /**
     * Counts the silent samples since the last speech frame; it is reset to zero by every speech
     * frame.
     */
    private int mSampleSilenceCounter;


    private boolean isSpeexEnabled = false;
    private final Object mSpeexLockObject = new Object();

    /**
     * Counts blocks since start: the first three are printed in full, and the total is logged in
     * stop.
     */
    private int bufferCount = 0;

    private static String FILE_FOLDER = "N66_SVoice/PCM";

    private int SAMPLE_RATE = 16000;

    public static String fileName = null;

    /**
     * dumper receives the processed blocks, and preDumper receives the raw input before NS and
     * EPD.
     */
    private PcmDump dumper = new PcmDump();
    private PcmDump preDumper = new PcmDump();
    private long epdHangOverValue = 0;

    private static final int RELEASE_NATIVE_RESOURCES = 1;
    private static final int RELEASE_NATIVE_RESOURCES_DELAY = 300;

    /**
     * Runs on the looper of the thread that constructed the engine. Releasing later lets an
     * in-flight processEPD call finish, which is why processEPD checks for a null mEpd.
     */
    private Handler mLEStop = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case RELEASE_NATIVE_RESOURCES:
                    VSFLog.info(TAG, "Releasing all the Native Resources ----  Encoder / EPD / NS START");
                    if(mEpd != null){
                        mEpd.destroy();
                        mEpd = null;
                    }
                    if(mNs != null){
                        mNs.destroy();
                        mNs = null;
                    }
                    VSFLog.info(TAG, "Releasing all the Native Resources ----  Encoder / EPD / NS END ");
                    break;
            }
        }
    };


    /**
     * Caps the pre-process window at one read block above PRE_PROCESS_DEFAULT, so a counter that
     * grows by one block per call lands in it once; it is computed when the class is loaded.
     */
    private static final int PRE_PROCESS_MAX = PRE_PROCESS_DEFAULT + Recorder.getInstance().getReadBlockSize();
    private long mSampleCounter =0, mSampleSpeechCounter =0 ;
    /**
     * Never reset by start, so the seamless no-speech prompt fires at most once per engine
     * instance.
     */
    private boolean isFirstTime = true;

    private int retValue;

    /**
     * Returns the block to forward, or null when the stream must not continue: input is null, the
     * EPD was already released, the seamless no-speech timeout fired, or the end point was
     * reached. speechPresent replaces the EPD result in seamless mode.
     */
    private short[] processEPD(short buffer[], int size, int speechPresent) {

        short buffBeforeNS[] = null;

        if (buffer == null) {
            return buffBeforeNS;
        }

        // A copy is kept before noise reduction because mNs.process rewrites buffer in place.
        buffBeforeNS = Arrays.copyOfRange(buffer, 0, buffer.length);

        // Reset on every call, so the hangover always starts from HANGOVER_DEFAULT.
        epdHangOverValue = HANGOVER_DEFAULT;

        int customEpdHangoverValue = 0;

        if (customEpdHangoverValue != 0) {
            epdHangOverValue = customEpdHangoverValue * 16 * 1000;  //converting the threshold to sample counter
        }

        boolean isSeamless = SessionRuntime.getSeamlessState();

        //In case of Seamless, no preprocessing should happen either NS or EPD
        if (!isSeamless) {
            // 1. Before sending the packet to EPD, apply NS processing
            if (mNs != null) {
                mNs.process(buffer, size);  //NS do not return anything and does inplace processing
            }


            //The EPD may already have been destroyed by the delayed release of native resources
            //This code safe gaurds that from happening
            if (mEpd == null) {
                Log.d(TAG, "EPD library is already destroyed. Hence, returning NULL");
                return null;
            }

            // 2. Push the buffer through EPD
            Log.d(TAG, "EPD process buffer");
            // With stereo input the EPD reads the copy taken before noise reduction; otherwise it
            // reads the noise-reduced buffer.
            if (SessionRuntime.isAudioSterioSupported()) {
                retValue = mEpd.process(buffBeforeNS, size);
            } else {
                retValue = mEpd.process(buffer, size);
            }
        } else {
            // In case of Seamless the speech detection result is passed in
            retValue = speechPresent;
        }

        // A stereo buffer holds two channels, so count the samples of a single channel
        if (getAudioParameters().getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO) {
            // Counters are kept per channel, so a 640-sample stereo block adds 320.
            size /= 2;
        }

        mSampleCounter += size;
        Log.d("AudioFileStreamerEngine", "EPD size = " + size + " retvalue = " + retValue + " , samplesSilence = " + mSampleSilenceCounter
                + " , mSampleSpeechCounter = " + mSampleSpeechCounter);
        // Negative values come before the wake-up word verification, simply ignore them
        if (retValue < 0) {
            // A negative result changes neither the speech nor the silence counter.
            Log.e(TAG, "ignore EPD value : this is before WUW verificaion");
        } else if (retValue != 0) {
            //The segment is detected
            speechWasDetected = true;
            mSampleSilenceCounter = 0;
            mSampleSpeechCounter += size;
        } else {
            //no segment is detected
            if (isSeamless) {
                // Applies only to the first seamless intent with no speech yet and outside car
                // mode: it ends the stream, plays the wake-up silence prompt and forwards nothing.
                if (isFirstTime && !speechWasDetected && (mSampleSilenceCounter >= SILENCE_NO_SPEECH_LIMIT_SEAMLESS)
                        && SessionRuntime.getInstance().getRecogPrefHandler().getClientMode() != SVConstants.RecognitionConfig.ClientMode.CAR_MODE.getIntValue()) {
                    // No speech in case of wakeup at first intent
                    VSFLog.debug(TAG, "3sec timeout in wakeup play tts");
                    stopStreaming();
                    SessionRuntime.getInstance().play3secWakeUpSilenceTTS();
                    isFirstTime = false;
                    return null;
                }
            }


            // Example with 320-sample blocks: the window is [5600, 5920), so the check sees 5760
            // on the 19th silent call after speech; the flag makes the request go only once per
            // start.
            if (speechWasDetected && mSampleSilenceCounter >= PRE_PROCESS_DEFAULT && mSampleSilenceCounter < PRE_PROCESS_MAX && IS_PRE_PROCESS_FLAG) {
                VSFLog.debug(TAG, "sendPreProcessRequestToServer");
                IS_PRE_PROCESS_FLAG = false;
                ClientSDKManager.getInstance().sendPreProcessRequestToServer();
            }

            // The counter is checked before it grows. With 320-sample blocks, 35 silent calls
            // after speech bring it to 11200, so the 36th call ends the stream.
            if ((speechWasDetected && mSampleSilenceCounter >= epdHangOverValue) || (!speechWasDetected && mSampleSilenceCounter >= SILENCE_NO_SPEECH_LIMIT)) {
                //EPD is detected
                Log.d(TAG, "EPD happened for Sample speech counter " + mSampleCounter
                        + " and Sample Silence counter = " + mSampleSilenceCounter);
                VSFLog.debug("SVoiceProfiling", "EPD Detected :: " + System.currentTimeMillis());

                //Set recording to false
                stopStreaming();


                return null;
            } else {
                // Silence is only added while no end point has fired.
                mSampleSilenceCounter += size;
            }

        }

        // The noise-reduced buffer is forwarded unless driving mode is on and the device has 2-mic
        // NS enabled; in that case the copy taken before noise reduction is forwarded.
        if (!DeviceInfoUtils.isDrivingModeOn(context) ||
                !DeviceInfoUtils.isDeviceHas2MicNSEnabled()) {
            buffBeforeNS = buffer;
        }

        return buffBeforeNS;

    }

    @Override
    public void onReceiveSpeexEncodedBuffer(byte[] speexEncodeBuffer,
                                     int readSize, int offsetInBytes) {
        VSFLog.info(TAG, "onReceiveSpeexEncodedBuffer : " + speexEncodeBuffer);

        // Forwards the encoded bytes from index 0, covering the header offset plus the encoded
        // size.
        processByteArray(speexEncodeBuffer, 0, readSize
                + offsetInBytes);

    }

    @Override
    public void onReceiveSpeexEncodedBufferWithOutHeaderByte(
            byte[] speexEncodeBytes, int readSize, int offsetInBytes) {
    }

    @Override
    public boolean init(Context context, RecognitionEngineListener listener,
                        Bundle params) {
        mListener = listener;

        RecognitionManager recognitionManager = RecognitionManager.getInstance();

        // The rate read here sizes the NS and EPD instances built in start, so init must come
        // before start.
        SAMPLE_RATE = recognitionManager.getMicSampleRate();

        this.context = context;
        return true;
    }

    @Override
    public void destroy() {
        VSFLog.info(TAG, "destroy");
        // Only stops further processing; native objects are freed by stop's delayed message or the
        // next start.
        isActive = false;

    }

    @Override
    public void start(AudioSink sink) {
        VSFLog.info(TAG, "start");
        VSFLog.saveLogIntoDB(TAG, "start");
        // Per-session flags: the first block logs profiling, and one pre-process request is
        // allowed.
        IS_FIRST_TIME = true;
        IS_PRE_PROCESS_FLAG = true;
        mSampleCounter = 0;
        speechWasDetected = false;
        mSampleSilenceCounter = 0;
        // A release still pending from the last stop is cancelled and done at once, so the old
        // native objects are not destroyed after the new ones are built.
        if (mLEStop.hasMessages(RELEASE_NATIVE_RESOURCES)) {
            mLEStop.removeMessages(RELEASE_NATIVE_RESOURCES);
            if (mEpd != null) {
                mEpd.destroy();
                mEpd = null;
            }
            if (mNs != null) {
                mNs.destroy();
                mNs = null;
            }
        }
        if (SessionRuntime.isAudioSterioSupported()) {
            VSFLog.debug(TAG, "Initializing NoiseReduction with AudioFormat.CHANNEL_IN_STEREO for Carmode only!");
            mNs = new NoiseReduction(
                    NoiseReduction.Mode.DEFAULT, AudioFormat.CHANNEL_IN_STEREO, SAMPLE_RATE);

            mEpd = new EndPointDetector(
                    EndPointDetector.Mode.DEFAULT, AudioFormat.CHANNEL_IN_STEREO, SAMPLE_RATE);
            mEpd.reset();
        } else {
            VSFLog.debug(TAG, "Initializing NoiseReduction with AudioFormat.CHANNEL_IN_MONO by default!");
            mNs = new NoiseReduction(
                    NoiseReduction.Mode.DEFAULT, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE);

            mEpd = new EndPointDetector(
                    EndPointDetector.Mode.DEFAULT, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE);
            mEpd.reset();
        }

        mSink = sink;
        VSFLog.saveLogIntoDB(TAG, "start::, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
        // Each session writes two dump files named by the start time in milliseconds, raw input
        // and processed output, under FILE_FOLDER.
        if (DebugMenu.getInstance().dumpPCM) {
            VSFLog.saveLogIntoDB(TAG, "start::, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
            File dump_root = new File(Environment.getExternalStorageDirectory(), FILE_FOLDER);
            if (!dump_root.exists()) {
                dump_root.mkdirs();
            }

            fileName = System.currentTimeMillis() + "";
            PcmDump.setFileNameNS(fileName + "_withNS.pcm");
            PcmDump.setFileNameWithoutNS(fileName + "_withoutNS.pcm");
            PcmDump.setSpeexWriterFileName(fileName + "_hd.spx");
            // stop nulls both dumpers, so they are rebuilt here for the next session.
            if (dumper == null) {
                dumper = new PcmDump();
            }
            if (preDumper == null) {
                preDumper = new PcmDump();
            }
            dumper.openFile(PcmDump.getFileNameNS());
            preDumper.openFile(PcmDump.getFileNameWithoutNS());
        }
        bufferCount = 0;
        isActive = true;
    }

    @Override
    public boolean isEngineActive() {
        return isActive;
    }

    @Override
    public void stop() {
        VSFLog.info(TAG, "stop");
        VSFLog.saveLogIntoDB(TAG, "stop");
        // A stream the end point has not ended yet gets its end-of-stream marker here.
        if (isActive && !isSpeexEnabled) {
            // stopStreaming has already cleared isActive after sending its own marker, so an end
            // point followed by stop sends only one marker.
            mSink.addBuffer(null, 0, 0, true);
        }
        isActive = false;
        Recorder.mRecording = false;
        // Native release is deferred by RELEASE_NATIVE_RESOURCES_DELAY ms so a block still being
        // processed can finish.
        mLEStop.sendEmptyMessageDelayed(RELEASE_NATIVE_RESOURCES, RELEASE_NATIVE_RESOURCES_DELAY);


        if (DebugMenu.getInstance().dumpPCM) {
            dumper.closeFile();
            dumper = null;
            preDumper.closeFile();
            preDumper = null;
        }
        VSFLog.debug(TAG, "ZeroPadding: Total buffers streamed to server : " + bufferCount);

    }

    /**
     * Called from inside processEPD on end point or timeout; it marks the stream finished and asks
     * RecognitionManager to stop the streamer.
     */
    private void stopStreaming() {
        VSFLog.info(TAG, "stopStreaming");

        if (!isSpeexEnabled) {
            mSink.addBuffer(null, 0, 0, true);
        }
        isActive = false;
        RecognitionManager.getInstance().stopAudioStreamer();
        Recorder.mRecording = false;

    }

    private boolean IS_FIRST_TIME = false;
    private boolean IS_PRE_PROCESS_FLAG = false;

    private NoiseReduction mNs = null;
    private EndPointDetector mEpd = null;

    @Override
    public String processShortArray(short[] input, int offset, int length, boolean isWuwPart, int result) {
        // Blocks that arrive after the end point or stop are dropped.
        if (!isActive) {
            Log.d(TAG,"SEAMLESS: NOT ACTIVE :Entered processShortArray at "+System.currentTimeMillis());
            return null;
        }

        // The first three blocks are printed to stdout, with a line break after index 0 and after
        // each multiple of 160.
        if(bufferCount < 3){
            VSFLog.debug(TAG, "ZeroPadding : " + bufferCount + " buffer received is : ");
            System.out.print("ZeroPadding "); //added for the puspose of zero padding check
            for (int i = 0; i < length; i++) {
                System.out.print(input[i] + ",");
                if (i % 160 == 0) {
                    System.out.print("\n" + "ZeroPadding ");
                }
            }
            System.out.print("\n");
        }
        bufferCount++;

        if (IS_FIRST_TIME) {
            VSFLog.debug(TAG, "SVoiceProfiling: Start Input User Voice :: " + System.currentTimeMillis());
            IS_FIRST_TIME = false;
            Recorder.phrase_detected = false;

        }

        ShortBuffer shortBuffer = null;

        if (DebugMenu.getInstance().dumpPCM) {
            if (input != null) {
                // Raw samples are dumped before processEPD, because noise reduction rewrites input
                // in place.
                ByteBuffer preDumpBuffer = ByteBuffer.allocate(length * 2);
                if (preDumpBuffer != null) {
                    preDumpBuffer.order(ByteOrder.nativeOrder());

                    for (int i = 0; i < length; i++) {
                        preDumpBuffer.putShort(input[i]);
                    }
                    byte[] bytes = preDumpBuffer.array();

                    if (bytes != null) {
                        if (preDumper != null) {
                            preDumper.writeData(bytes);
                        }
                    }
                }
            }
        }

        // perform processing required for EPD
        short[] tmpBuffer = processEPD(input, length, result);

        /**
         * Post processing after EPD and NS so that all the detection are happened on the actual data
         */
        if (tmpBuffer != null) {
            // length/2 because we encode just a single channel
            if (getAudioParameters().getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO) {
                if (!SessionRuntime.getSeamlessState()) {
                    length /= 2;
                    // Keeps the even-indexed samples, the first channel, in the first half; for
                    // example 640 samples become 320, with tmpBuffer[1]=tmpBuffer[2] through
                    // tmpBuffer[319]=tmpBuffer[638]. Index 0 already holds its own value, so the
                    // loop starts at 1.
                    for (int i = 1; i < length; i++) {
                        tmpBuffer[i] = tmpBuffer[2 * i];
                    }
                }
            }
        }
        // tmpBuffer is also null when input is null or the EPD was already released.
        if (tmpBuffer != null) {
            //A valid buffer is returned
            SessionRuntime.getInstance().notifyBufferReceived();

            // A true result means the embedded recognizer keeps this audio, so it is sent to
            // neither the encoder nor the sink.
            boolean embeddedOnly = EmbeddedFrameworkManager.getInstance().processAudio(Arrays.copyOf(tmpBuffer, length));//Copy as we dont want to change the original buffer

            byte cc[];

            // The bytes and the sample copy are built from the same loop; shortBuffer feeds the
            // level callback below.
            ByteBuffer byteBuffer = ByteBuffer.allocate(length * 2);
            byteBuffer.order(ByteOrder.nativeOrder());
            shortBuffer = ShortBuffer.allocate(length);
            for (int i = 0; i < length; i++) {

                byteBuffer.putShort(tmpBuffer[i]);
                shortBuffer.put(tmpBuffer[i]);

            }
            cc = byteBuffer.array();

            if (DebugMenu.getInstance().dumpPCM && cc != null) {
                if (dumper != null) {
                    dumper.writeData(cc);
                }
            }

            // Blocks go either to the Speex queue or straight to the sink as raw PCM, never to
            // both.
            if (!embeddedOnly) {
                if (isSpeexEnabled) {

                    // hand the new speech buffer to the Speex encoder
                    mSpeexEncodeBuffer.add(cc);

                    synchronized (mSpeexLockObject) {
                        mSpeexLockObject.notify();
                    }

                } else {
                    if (mSink != null) {
                        // offset and length count samples, so they are doubled to give byte
                        // positions.
                        mSink.addBuffer(cc, offset * 2, length * 2, false);
                    }
                }
            }

        } else {
            VSFLog.debug(TAG, "EPD detected");
        }

        if (mListener != null && tmpBuffer != null) {
            boolean isSeamless = SessionRuntime.getSeamlessState();
            // Levels are reported only while recording in normal mode, or during the second intent
            // in seamless mode.
            if ((!isSeamless && Recorder.mRecording) || (isSeamless && SessionRuntime.getSecondIntentState())) {

                short[] shortArr = shortBuffer.array();
                System.out.print("robin short buffer : " + Arrays.toString(shortArr));

                // Converts the samples back to native-order bytes for onBufferLevel.
                byte[] bytes = new byte[shortArr.length * 2];
                ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(shortArr);
                mListener.onBufferLevel(bytes);

            }
        }

        VSFLog.debug(TAG,"end of processShortArray");

        return null;
    }

    @Override
    public AudioParameters getAudioParameters() {

        AudioParameters cfg = new AudioParameters();
        // Mono 16-bit PCM read in 320-sample blocks, which is 20 ms at 16 kHz; processEPD and
        // processShortArray consult the channel setting here.
        cfg.setSampleRate(SAMPLE_RATE).setBufferSize(64000)
                .setSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                .setChannelConfig(AudioFormat.CHANNEL_IN_MONO).setFormat(AudioFormat.ENCODING_PCM_16BIT)
                .setReadBlockSize(320);
        return cfg;
    }

    @Override
    public String processByteArray(byte[] input, int offset, int length) {
        if (mSink != null) {

            // A null input is the end-of-stream signal, sent to the sink as an empty final buffer.
            if (input == null) {
                mSink.addBuffer(null, 0, 0, true);
            } else {

                mSink.addBuffer(input, offset, length, false);
            }
        }
        return null;
    }

    @Override
    public void onError(int error) {
        // Errors are dropped when no listener was given to init.
        if (mListener != null)
            mListener.onError(error);
    }

    @Override
    public void setEncodingStart(boolean start) {
        mIsEncodingStart = start;
    }

    private boolean mIsEncodingStart = false;
}

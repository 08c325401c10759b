/*
 * Captures microphone audio through one shared instance and feeds it to the current recognition
 * engine, in one of two modes chosen by setSeamless before setAudioParams and startRecording. In
 * the normal mode, setAudioParams builds an AudioInput, and startRecording retries starting it and
 * launches a poller thread. Under the instance lock, that thread reads blocks into the shared
 * mBuffer and hands them to the engine, first replaying buffered audio up to a wakeup offset when
 * one is reported. In the seamless mode no AudioInput is made: a HandlerThread prepares
 * WakeupAudio, whose listener queues Bundles for an NSEPDthread and posts a cancel message on
 * failure codes. stopRecording undoes whichever mode is active, and release drops the input and
 * sets the state to invalid.
 */
package com.samsung.vsf.core.framework;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.voicerecognition.WakeupAudio;
import com.samsung.android.voicerecognition.WakeupAudioListener;
import com.samsung.vsf.logger.ClientLogger;
import com.samsung.vsf.shared.logging.VSFLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Recorder {
    /**
     * Static, so it is shared by every reader of the class rather than held per instance; the
     * poller loop runs only while it is true, and stopRecording and release clear it to end that
     * loop.
     */
    public  static boolean mRecording = false;
    /**
     * Upper bound on start attempts in doRecordingTrial, which counts down from this value.
     */
    private static final int NUM_RETRY_COUNT = 5;
    /**
     * Consumer of mNsepdBuffer; it is created by initNSEPD or by seamless startRecording, and it
     * is retired only by setting its exit flag, never by interrupt or join.
     */
    private        NSEPDthread mNsepdThread;
    private PcmDump recorderDump;
    public static final int STATE_INVALID = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_RECORDING = 2;

    /**
     * Code posted by the wakeup listener on failure results; the handler built in the constructor
     * turns it into onCancelled.
     */
    protected static final int MSG_CANCEL_SEAMLESS = 0;

    /**
     * Sample count of each slice replayed from the wakeup buffer in the poller, and the starting
     * value of mReadBlockSize.
     */
    public static final int READ_BLOCK_SIZE = 320;
    public static final int BUFFER_SIZE = 64000;
    public static final int ERROR_MIC_BUSY = 0;
    private static volatile Recorder mInstance = null;
    private static final String TAG = "Recorder";
    private final Handler handler;
    private RecorderLinkThread mRecorderLinkThread;
    private int mAudioSource;
    private volatile AudioInput mRecord = null;
    private int mState = STATE_INVALID;
    private volatile Thread mPoller = null;
    /**
     * Starts at 64000 / 20 = 3200 shorts; setAudioParams resizes it to four read blocks, and
     * release sets it to null when an input exists.
     */
    private short[] mBuffer = new short[BUFFER_SIZE/20];
    private RecognitionEngine mEngine = null;
    private RecorderListener mListener = null;
    private int mReadBlockSize = READ_BLOCK_SIZE;
    private boolean mEncodingStart = false;
    public static boolean phrase_detected = false;

    private boolean mIsSeamless = false;

    private boolean dumpPCM = false;
    private String fileName = null;

    /**
     * Bundles carry samples under the key "buffer", and from the listener also the wakeup flags;
     * producers create the queue lazily when it is null.
     */
    private BlockingQueue<Bundle> mNsepdBuffer = null;


    /**
     * Starts a fresh consumer with encoding off and a new empty queue, linking the queue into the
     * thread before start so it is present from the thread's first run. Calling it twice without
     * stopNSEPD leaves the earlier thread's exit flag unset.
     */
    public void initNSEPD() {
        VSFLog.info(TAG, "initNSEPD : ");
        mNsepdThread = new NSEPDthread();
        mEncodingStart = false;
        mNsepdThread.init(mEngine, mEncodingStart);
        mNsepdBuffer = new LinkedBlockingQueue<Bundle>();
        mNsepdThread.mBufferBundle = mNsepdBuffer;
        mNsepdThread.start();
    }

    /**
     * Signals the consumer through its exit flag rather than by interrupt, then clears and drops
     * the queue; each step is null-guarded, so a repeat call does nothing further.
     */
    public void stopNSEPD() {
        VSFLog.info(TAG, "stopNSEPD : ");
        if (mNsepdThread != null) {
            mNsepdThread.mExitThread = true;
            mNsepdThread = null;
        }
        if (mNsepdBuffer != null) {
            mNsepdBuffer.clear();
            mNsepdBuffer = null;
        }
    }

    /**
     * Wraps the array in a Bundle under "buffer", enqueues it and wakes the consumer through its
     * lockObject; a null array is ignored. The queue is unbounded, so put does not wait for space,
     * and any exception is only logged.
     */
    public void  sendAudioBuffer(short [] buffer) {
        VSFLog.info(TAG, "sendAudioBuffer ");
        try {
            if (mNsepdBuffer == null) {
                VSFLog.info(TAG, "mNsepdBuffer buffer is null");
                mNsepdBuffer = new LinkedBlockingQueue<Bundle>();
            }
            if (buffer != null) {
                Bundle bundle = new Bundle();
                bundle.putShortArray("buffer", buffer);
                mNsepdBuffer.put(bundle);
                if (mNsepdThread != null){
                    // notify needs the monitor held, otherwise IllegalMonitorStateException is
                    // thrown.
                    synchronized (mNsepdThread.lockObject) {
                        mNsepdThread.lockObject.notify();
                    }
                }
            }
        } catch (InterruptedException e) {
            VSFLog.info(TAG, "buffer put() exception " + e);
            Log.d(TAG, "InterruptedException " + e.toString());
        } catch (Exception  e) {
            VSFLog.info(TAG, "Exception " + e);
            Log.d(TAG, "Exception " + e.toString());
        }
    }

    /**
     * Forwards the cancel to the service handler as message code 3 with no payload.
     */
    private void onCancelled() {
        VSFLog.info(TAG, " onCancelled()");
        VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(3, null);
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still build a single
     * instance.
     */
    public static Recorder getInstance() {
        if (mInstance == null) {
            synchronized (Recorder.class) {
                if (mInstance == null)
                    mInstance = new Recorder();
            }
        }
        return mInstance;
    }

    private Recorder() {

        // The no-argument Handler binds to the Looper of whichever thread first calls getInstance,
        // so that thread needs a Looper, and cancel messages run on it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CANCEL_SEAMLESS:
                        Log.d("TEST", "Cancelling from handler");
                        onCancelled();
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Builds but does not start the reader thread. Its loop runs only while mRecording is true and
     * the thread is still the current mPoller, so replacing or nulling mPoller retires an old
     * poller even if mRecording stays true.
     */
    private Thread getPoller() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the thread a message queue; after the read loop the looper is quit before
                // Looper.loop, so loop returns at once and the thread ends.
                Looper.prepare();
                VSFLog.info(TAG, "libc Poller thread started");
                Log.d("SystemState", "Recorder thread started.");
                VSFLog.saveLogIntoDB(TAG, "getPoller::poller started, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));

                while (mRecording && mPoller == Thread.currentThread()) {
                    // Each pass holds the Recorder monitor, so the synchronized release cannot
                    // null mRecord or mBuffer in the middle of a read.
                    synchronized (Recorder.this) {
                        // With no input the pass ends at once and the loop checks its condition
                        // again.
                        if (mRecord == null) {
                            continue;
                        }
                        // A nonzero offset, together with an active ListeningEngine and the
                        // session's seamless flag, selects the replay path below; otherwise the
                        // offset carries into the read call further down.
                        int uttStartLocation = mRecord.getBufferOffset();
                        //If there is wakeup detection.
                        if (uttStartLocation != 0 && mEngine != null && mEngine instanceof ListeningEngine && mEngine.isEngineActive() && SessionRuntime.getSeamlessState()) {
                            int consumedSamples = 0;

                            Log.d("SEAMLESS", "offset is " + uttStartLocation);
                            VSFLog.info("SEAMLESS", "current time  of spotter buffer for encoder start" + System.currentTimeMillis());
                            // Copies whole READ_BLOCK_SIZE slices from index 0 while the consumed
                            // count is below the offset: an offset of 640 gives two slices, and an
                            // offset of 1000 gives four slices, 1280 samples, because the last
                            // slice is always full.
                            while (consumedSamples < uttStartLocation) {
                                VSFLog.info("SEAMLESS", "current offset of spotter buffer for encoder " + consumedSamples);
                                short[] splitBuffer = new short[READ_BLOCK_SIZE];
                                short[] recBuff = mRecord.getBuffer();
                                // A null buffer ends the replay early, but the release and flag
                                // reset below still run.
                                if (recBuff == null){
                                   VSFLog.info(TAG, "mRecord.getBuffer() returns null! breaking out");
                                    break; //Should not happen
                                }
                                System.arraycopy(recBuff, consumedSamples, splitBuffer, 0, READ_BLOCK_SIZE);
                                mEngine.setEncodingStart(mEncodingStart);
                                mEngine.processShortArray(splitBuffer, 0, 0+READ_BLOCK_SIZE, false, 0);
                                consumedSamples = consumedSamples + READ_BLOCK_SIZE;

                            }
                            // After replay the input buffer is released, the offset is zeroed so
                            // the following read starts at index 0, and the seamless flag is
                            // cleared so this path does not run again until it is set.
                            mRecord.releaseBuffer();
                            uttStartLocation = 0;
                            SessionRuntime.getInstance().setSeamlessState(false);
                            VSFLog.info("SEAMLESS", "current time  of spotter buffer for encoder end" + System.currentTimeMillis());
                        }

                        // Only ListeningEngine and SpotterEngine instances that report active are
                        // fed; for any other engine the pass ends without reading.
                        if (mEngine != null && mRecording && (mEngine instanceof ListeningEngine || mEngine instanceof SpotterEngine) && mEngine.isEngineActive()) {
                            // Reads up to one read block into mBuffer starting at
                            // uttStartLocation, and the engine later gets keywordSamples +
                            // uttStartLocation samples from index 0, so any samples before the
                            // offset are included.
                            int keywordSamples = mRecord.read(mBuffer, uttStartLocation, getReadBlockSize());
                            // When dumping is on, samples are packed as native-order 16-bit values
                            // into a byte array sized two bytes per sample read, then written to
                            // the PcmDump opened by startRecording.
                            if (dumpPCM && mBuffer != null) {
                                ByteBuffer bArray = ByteBuffer.allocate(keywordSamples*2);
                                bArray.order(ByteOrder.nativeOrder());
                                int i = 0;
                                for ( i=uttStartLocation*2;i<keywordSamples;i++) {
                                    bArray.putShort(mBuffer[i]);
                                }
                                recorderDump.writeData(bArray.array());
                            }

                            // A negative count skips the engine call and starts the next pass.
                            if (keywordSamples < 0) {
                                continue;
                            }

                            // The encoding flag is pushed before every block, so a change from
                            // setEncodingStart or stopRecording takes effect on the next block.
                            mEngine.setEncodingStart(mEncodingStart);
                            mEngine.processShortArray(mBuffer, 0, keywordSamples + uttStartLocation, false, 0);
                        }
                    }
                }

                if (dumpPCM) {
                    recorderDump.closeFile();
                }
                VSFLog.error(TAG, "Poller stopped");
                VSFLog.saveLogIntoDB(TAG, "getPoller::poller stopped, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
                // stops the looper which was prepared in the current thread

                if (!mRecording || mPoller != Thread.currentThread()) {
                    Looper.myLooper().quit();
                }
                Looper.loop();

            }
        }, "SVoice_Recorder");
    }

    /**
     * Returns true when the input reaches the recording state within the retry budget. With no
     * input it returns true without doing anything; startRecording calls it only when an input
     * exists.
     */
    private boolean doRecordingTrial() {
        int count = NUM_RETRY_COUNT;
        VSFLog.info(TAG, "calling recorder start recording method");
        if (mRecord != null) {
            mRecord.startRecording();

            // Trace with 5: the first start, then checks with count 4, 3, 2 and 1, each followed
            // by a 10 ms pause and another start, five starts in all; if the fifth still fails,
            // count reaches 0 and false is returned.
            while (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING && --count > 0) {
                VSFLog.error(TAG, "recorder recording try number " + (NUM_RETRY_COUNT - count));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.d(TAG, "Exception " + e.toString());
                    // Restores the interrupt flag; later sleeps then throw at once, so the
                    // remaining retries run without pausing.
                    Thread.currentThread().interrupt();
                }
                mRecord.startRecording();

            }
        }
        return count > 0;
    }

    /**
     * Normal mode acts only when an input exists and is not already recording, so a call while
     * recording is ignored and the new listener is not stored. The listener is stored before the
     * trial so that onRecordingStart or onRecordingFailed(ERROR_MIC_BUSY) reach it, and mRecording
     * is set before the poller starts because its loop checks it first.
     */
    public void startRecording(RecorderListener listener, boolean encodingStart) {
        VSFLog.saveLogIntoDB(TAG, "startRecording, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));

        mEncodingStart = encodingStart;
        VSFLog.debug(TAG, "startRecording() :: mIsSeamless = " + mIsSeamless);
        if(!mIsSeamless) {
            if ((mRecord != null) && (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)) {
                mListener = listener;
                if (doRecordingTrial()) {
                    VSFLog.debug("SVoiceProfiling","Audio Open Start :: " + System.currentTimeMillis());
                    VSFLog.info(TAG, "##DEBUG## : startRecording " + System.currentTimeMillis());
                    if (mListener != null)
                        mListener.onRecordingStart();

                    mRecording = true;
                    // The new poller replaces mPoller before it starts, so any earlier poller sees
                    // it is no longer current and leaves its loop.
                    mPoller = getPoller();
                    mPoller.start();
                    setState(STATE_RECORDING);
                } else {
                    VSFLog.info(TAG, "Cannot start recording. recording attempts failed.");
                    if (mListener != null)
                        mListener.onRecordingFailed(ERROR_MIC_BUSY);
                }
                // The dump file name is the current time in milliseconds plus a fixed suffix; it
                // is opened whether or not the trial succeeded.
                if (dumpPCM){
                    recorderDump = new PcmDump();
                    fileName = System.currentTimeMillis() + "_Recorder.pcm";
                    recorderDump.openFile(fileName);
                }
            }
        } else { // mIsSeamless condition
            // Seamless mode starts the consumer and a new queue as initNSEPD does, but keeps the
            // caller's encoding flag, then creates the link thread, which starts itself; no
            // listener callback or state change happens on this path.
            VSFLog.info(TAG, " starting seamless recording");
            mNsepdThread = new NSEPDthread();
            mNsepdThread.init(mEngine, mEncodingStart);
            mNsepdBuffer = new LinkedBlockingQueue<Bundle>();
            mNsepdThread.mBufferBundle = mNsepdBuffer;
            mNsepdThread.start();
            mRecorderLinkThread = new RecorderLinkThread();
        }
    }

    /**
     * Clears mRecording and the encoding flag first so the poller loop ends at its next check. In
     * normal mode it waits at most 50 ms for the poller, stops the input and calls onRecordingStop
     * only if the input was recording, then drops the poller and sets STATE_READY. In seamless
     * mode it tears down the wakeup audio, the link thread, the consumer and the queue.
     */
    public void stopRecording() {
        VSFLog.info(TAG, "stopRecording");
        VSFLog.debug("SVoiceProfiling","Audio Open End :: " + System.currentTimeMillis());
        VSFLog.saveLogIntoDB(TAG, "stopRecording::, Current system state:" + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));

        VSFLog.debug(TAG, " StopRecording() :: mIsSeamless = " + mIsSeamless);
        mRecording = false;
        mEncodingStart = false;
        if(!mIsSeamless) {
            Log.d("SystemState", "Recorder thread Stopped.");
            if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                if (mPoller != null)
                    try {
                        VSFLog.info(TAG, "mPoller join");
                        mPoller.join(50);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Exception " + e.toString());
                        Thread.currentThread().interrupt();
                    }
                VSFLog.info(TAG, "mRecord stop");
                if (mRecord != null) {
                    mRecord.stop();
                }
                Log.i(TAG, "##DEBUG## : Recording Stopped " + System.currentTimeMillis());
                if (mListener != null)
                    mListener.onRecordingStop();
            }
            mPoller = null;
            setState(STATE_READY);
        }
        else {
            // Seamless is cleared before the link thread is quit, so a prepareRecordingInternal
            // call that has not run yet only logs and does not start WakeupAudio.
            mIsSeamless = false;
            WakeupAudio.stopWakeupAudioBuffer();
            if(mRecorderLinkThread != null) {
                mRecorderLinkThread.quitSafely();
                mRecorderLinkThread = null;
            }
            if (mNsepdThread != null) {
                mNsepdThread.mExitThread = true;
                mNsepdThread = null;
            }
            if (mNsepdBuffer != null) {
                mNsepdBuffer.clear();
                mNsepdBuffer = null;
            }
        }
    }

    /**
     * Being synchronized, it waits for any poller pass in progress before nulling the input, and
     * the poller's null check then keeps it from reading. Recording needs setAudioParams again
     * afterwards, since startRecording requires an input.
     */
    public synchronized void release() {
        VSFLog.info(TAG, "release");
        mRecording = false;
        setState(STATE_INVALID);
        if (mRecord != null) {
            mBuffer = null;
            mRecord.release();
            mRecord = null;
        }

        if (mPoller != null) {
            mPoller.interrupt();
            mPoller = null;
        }

    }

    /**
     * The buffer holds four read blocks, so a read block size of 320 gives 1280 shorts. Any
     * existing input is stopped if it is recording, released and replaced; in seamless mode none
     * is created, and getAudioRecord then returns null.
     */
    public void setAudioParams(AudioParameters params) {
        VSFLog.info(TAG, "setAudioParams");
        mBuffer = new short[params.getReadBlockSize() * 4];
        mReadBlockSize = params.getReadBlockSize();
        mAudioSource = params.getSource();
        if (mRecord != null) {
            if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                VSFLog.error(TAG, "setAudioParams: AudioRecord is in RECORDING state");
                mRecord.stop();
            }
            mRecord.release();
            mRecord = null;
        }

        if(!mIsSeamless)
            mRecord = createAudioRecord(params);

    }

    public final AudioInput getAudioRecord() {
        VSFLog.info(TAG, "AudioInput");
        return  mRecord;
    }


    public int getSource() {
        return  mAudioSource;
    }

    public int getReadBlockSize() {
        return  mReadBlockSize;
    }

    public  void  setReadBlockSize(int size) {
        VSFLog.info(TAG, "setReadBlockSize");
        mReadBlockSize = size;
    }

    /**
     * The engine must be non-null, because its class name is logged before the assignment.
     */
    public void setEngine(RecognitionEngine engine) {
        VSFLog.info("SystemState", "setEngine to " + engine.getClass().getSimpleName());
        mEngine = engine;
    }

    /********************** Private Methods **********************/

    /**
     * Creates the audio input
     */
    private AudioInput createAudioRecord(AudioParameters params) {
        VSFLog.info(TAG, "createAudioRecord");
        return new AudioInput(params);
    }

    /**
     * Sets the current state of the recorder
     *
     * @param state the new state
     */
    private void setState(int state) {
        VSFLog.info(TAG, "setState");
        if (mState != state) {
            mState = state;
        }
    }


    /**
     * Returns the current state of the recorder
     */
    public int getState() {
        VSFLog.info(TAG, "getState");
        return mState;
    }

    /**
     * Read by the poller before each block and by seamless startRecording; startRecording and
     * stopRecording both overwrite it.
     */
    public void setEncodingStart(boolean encodingStart) {
        mEncodingStart = encodingStart;
    }

    /**
     * startRecording, stopRecording and setAudioParams branch on this flag, so it must be set
     * before them; stopRecording clears it when ending a seamless session.
     */
    public void setSeamless(boolean seamless) {
        this.mIsSeamless = seamless;
    }


    /********************** Interfaces **********************/

    /**
     * Events methods for this class
     */
    public interface RecorderListener {

        /**
         * Invoked when the microphone input has been stopped
         */
        void onRecordingStop();

        /**
         * Invoked when the microphone input has been started
         */
        void onRecordingStart();

        /**
         * Invoked when the microphone input could not be started
         */
        void onRecordingFailed(int error);

    }


    /**
     * Starts itself in the constructor; onLooperPrepared runs prepareRecordingInternal on this
     * thread, so WakeupAudio setup happens off the caller's thread.
     */
    private class RecorderLinkThread extends HandlerThread {

        RecorderLinkThread() {
            super("RecorderLinkThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            prepareRecordingInternal();
            super.onLooperPrepared();
        }
    }

    /**
     * Checks mIsSeamless again, because stopRecording may clear it before this thread's looper is
     * ready. It stops any earlier wakeup buffer, then prepares one with mWakeupAudioListener and
     * starts it; failures are only logged.
     */
    void prepareRecordingInternal() {
        if(mIsSeamless) {
            Log.i(TAG, "prepareRecordingInternal start");
            WakeupAudio.stopWakeupAudioBuffer();
            if (WakeupAudio.prepareWakeupAudioBuffer(VoiceFrameworkService.getSerivceContext(), mWakeupAudioListener)) {
                Log.e(TAG, "prepareWakeupAudio success");
                if (WakeupAudio.startWakeupAudioBuffer()) {
                    Log.e(TAG, "startWakeupAudioBuffer success");
                } else {
                    Log.e(TAG, "startWakeupAudioBuffer fail");
                }
            } else {
                Log.e(TAG, "prepareWakeupAudio fail");
            }
        } else {
            Log.i(TAG, "prepareRecordingInternal called but seamless already stopped");
        }
    }

    /**
     * Result code 0 queues the samples with isWakeupDetected set to true and the endpointer value
     * under isSpeechPresent, then wakes the consumer. Codes 555 and 566 both post a cancel and
     * report 555 to the engine; any other code posts a cancel and records a wakeup-failed cancel
     * type.
     */
    private WakeupAudioListener  mWakeupAudioListener = new WakeupAudioListener() {
        @Override
        public void onRMSChanged(int rmsdB) {
        }

        @Override
        public void onReceiveData(int error, short[] samples, int size, int endpointer) {
            VSFLog.info(TAG, " onReceivedDate() result_code = " + error +"  size = " + size + " speech_type = " + endpointer);
            switch (error) {
                case 0:
                    VSFLog.info(TAG, "onReceiveData : result_code = "+error);
                    VSFLog.info(TAG, "onReceiveData : result_code = "+"SUCCESS");
                    try {
                        if (mNsepdBuffer == null) {
                            VSFLog.info(TAG, "onReceiveData buffer is null");
                            mNsepdBuffer = new LinkedBlockingQueue<Bundle>();
                        }
                        if (samples != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isWakeupDetected", true);
                            bundle.putInt("isSpeechPresent", endpointer);
                            bundle.putShortArray("buffer", samples);
                            mNsepdBuffer.put(bundle);
                            if (mNsepdThread != null){
                                synchronized (mNsepdThread.lockObject) {
                                    mNsepdThread.lockObject.notify();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        VSFLog.info(TAG, "buffer put() exception " + e);
                        Log.d(TAG, "InterruptedException " + e.toString());
                        // Restores the interrupt flag that the caught exception cleared.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        VSFLog.info(TAG, "Exception " + e);
                        Log.d(TAG, "Exception " + e.toString());
                    }
                    break;
                case 555:
                case 566:
                    VSFLog.info(TAG, "My voice was not verified. service result_code = " + error);
                    // A delay of 0 still goes through the handler's queue, so onCancelled runs on
                    // the handler's Looper thread, not on the callback thread.
                    handler.sendEmptyMessageDelayed(MSG_CANCEL_SEAMLESS, 0);
                    mEngine.onError(555);
                    break;
                default:

                    VSFLog.info(TAG, "onReceiveData : result_code = "+error);
                    VSFLog.info(TAG, "onReceiveData : result_code = "+"default");
                    handler.sendEmptyMessageDelayed(MSG_CANCEL_SEAMLESS, 0);
                    ClientLogger.getInstance().setCancelType("Cancelled - Wakeup Failed");
                    break;
            }

        }

    };
}

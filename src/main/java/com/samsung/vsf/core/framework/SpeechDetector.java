/*
 * Lazily created singleton whose constructor calls two empty setup methods and whose public
 * methods only log, returning 0 or nothing and ignoring their arguments.
 */
package com.samsung.vsf.core.framework;

import com.samsung.vsf.shared.logging.VSFLog;

public class SpeechDetector {

    private static final String TAG = "SV_SpeechDetector";
    /* Container of singleton object */
    private static volatile SpeechDetector mInstance = null;

    /*
     * Main singleton interface.
     */
    public static SpeechDetector getInstance() {
        VSFLog.info(TAG," getInstance");
        if (mInstance == null) {
            synchronized (SpeechDetector.class) {
                if (mInstance == null)
                    mInstance = new SpeechDetector();
            }
        }
        return mInstance;
    }

    /*
     * Main singleton interface ends.
     */

    private SpeechDetector() {
        VSFLog.info(TAG," Constructor");
        initVoiceEngineControl();
        initMultiMicControl();
    }

    private void initVoiceEngineControl() {
    }

    private void initMultiMicControl() {
    }
    public void initializeNsDRC(int sampleRateInHz, int channelConfig) {
        VSFLog.info(TAG, "init");
    }
    public void release() {
        VSFLog.info(TAG,"release");
    }
    /**
     * Returns 0 for any input, so callers that branch on the result always take the zero case.
     */
    public int detect(short[] audio_data, int audio_len) {
        VSFLog.info(TAG," detect");
        return 0;
    }
    public int reset() {
        VSFLog.info(TAG," reset");
        return 0;
    }
    public void prepareProcessNSFrame(short[] audio_data, int audio_len) {
    }
    /**
     * Leaves the audio array unchanged and returns 0 whatever the sample count.
     */
    public int processDRC(short[] audio, int samples) {
        VSFLog.info(TAG," Process DRC");
        return 0;
    }
    /**
     * Returns 0 for any frame, size and sample rate.
     */
    public int computeEnergyFrame(short[] audio, int size, int sampleRateInt) {
        VSFLog.info(TAG," computeEnergyFrame");
        return 0;
    }
    public void destroy() {
        VSFLog.info(TAG," destroy");
    }
}

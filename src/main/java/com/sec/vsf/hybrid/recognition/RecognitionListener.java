package com.sec.vsf.hybrid.recognition;

import java.util.Properties;

/**
 * Callbacks of the RecognitionManager, all on the main thread.
 */
public interface RecognitionListener {

    /**
     * The ASR result: "asr-result-text", "confidence" and "confidence-thresh" among others. It
     * comes before the agent action of the same utterance.
     */
    void onASRResult(Properties result);

    void onError(RecognitionErrorCode code, String message);

    /**
     * An engine has loaded its models and can start.
     */
    void onLoadingComplete();

    void onRecognitionStateChanged(IRecognitionManager.State state);

    void onSpeechTimedOut();
}

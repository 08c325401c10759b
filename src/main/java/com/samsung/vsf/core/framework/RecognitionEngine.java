package com.samsung.vsf.core.framework;

import android.content.Context;
import android.os.Bundle;

/**
 * A recognition engine fed by the Recorder. RecognitionManager creates engines through their
 * public no-argument constructors and hands each one itself as the listener.
 */
public interface RecognitionEngine {

    /**
     * Callbacks from an engine to RecognitionManager.
     */
    interface RecognitionEngineListener {
        void onStart();

        void onStop();

        void onError(int error);

        void onProcessResult(Bundle result);

        void onRMSLevel(int level);

        void onBufferLevel(byte[] buffer);

        void onInitCompletion(int key);
    }

    boolean init(Context context, RecognitionEngineListener listener, Bundle params);

    void start(AudioSink sink);

    void stop();

    void destroy();

    boolean isEngineActive();

    AudioParameters getAudioParameters();

    String processShortArray(short[] buffer, int offset, int length, boolean isWakeupPart,
            int speechPresent);

    String processByteArray(byte[] buffer, int offset, int length);

    void setEncodingStart(boolean start);

    void onError(int error);
}

package com.samsung.vsf;

import android.os.Bundle;

import java.util.Properties;

/**
 * Callbacks of a SpeechRecognizer, made on its own threads. Results carry the keys of
 * RecognizerConstants: utterance, instanceId, asrLatency and (when the server sends it) itn.
 */
public interface RecognitionListener {
    /** The server session is prepared and audio is taken; params hold the session id. */
    void onReadyForSpeech(Bundle params);

    void onBeginningOfSpeech();

    /** Level of the last audio block in dB. */
    void onRmsChanged(float rmsdB);

    void onEndOfSpeech();

    void onPartialResults(Properties partialResults);

    void onResults(Properties results);

    /** One of RecognizerConstants.ERROR_NO_NETWORK, ERROR_ASR. */
    void onError(String code);

    /** The text of the failure reported by the last onError. */
    void onErrorString(String code);

    /** The audio taken, when the config asks for it ("bufferNeeded"). */
    void onBufferReceived(short[] buffer);
}

/*
 * An immutable report of one engine failure: its error code, the type of the engine that raised it
 * and a message. RecognitionManager.notifyError logs it and forwards the code and message to the
 * listener.
 */
package com.sec.vsf.hybrid.recognition;

/**
 * An error an engine reports to the RecognitionManager.
 */
public class Error {

    private final RecognitionErrorCode mCode;
    private final RecognitionEngine.Type mEngineType;
    private final String mMessage;

    private Error(RecognitionErrorCode code, RecognitionEngine.Type engineType, String message) {
        mCode = code;
        mEngineType = engineType;
        mMessage = message;
    }

    /**
     * This factory is the only way to build an Error, because the constructor is private.
     */
    public static Error make(RecognitionErrorCode code, RecognitionEngine.Type engineType, String message) {
        return new Error(code, engineType, message);
    }

    public RecognitionErrorCode getCode() {
        return mCode;
    }

    public RecognitionEngine.Type getEngineType() {
        return mEngineType;
    }

    public String getMessage() {
        return mMessage;
    }
}

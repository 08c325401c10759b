package com.sec.vsf.hybrid.recognition;

import com.sec.vsf.hybrid.response.AgentResponse;

public interface IRecognitionManager {

    enum State {
        IDLE,       // no engine has loaded its models
        READY,      // an engine can start
        LISTENING,  // taking audio
        PROCESSING, // stopped, waiting for the result
        ERROR       // no engine could load its models
    }

    void setRecognitionListener(RecognitionListener listener);

    void setActionHandler(AgentResponse.ActionHandler handler);

    String getLocale();

    /**
     * Starts an utterance with the grammar of the model id; false when no engine is ready or one
     * is already running.
     */
    boolean startRecognition(int asrModelId);

    void stopRecognition();

    void cancelRecognition();

    State getState();

    /**
     * Audio from the client, in the format of the SHL config.
     */
    void processAudio(short[] buffer);
}

/*
 * Declares the package-private contract that ClientSDKManager uses to reach the recognition
 * server. It covers session preparation, opening, closing and reopening, audio buffers, text and
 * recorded-file requests, uploads and context, server TTS and NLG requests, and cancellation.
 * ClientSDKManager holds a SamsungServerSDK behind it and null-checks it before each call it
 * forwards.
 */
package com.samsung.vsf.core.server;

import android.os.Bundle;

import org.json.JSONObject;

interface AbstractClientSDK {

    public void init();

    void sendAudioBufferToServer(byte[] buffer, boolean isLastBuffer);

    void createNewRequestFromUserInput(String commandFromUserInput);

    void uploadData(JSONObject uploadObject);

    void stopProcessingCurrentCommand();

    void cancelCurrentCommand(boolean isRaiseError, boolean isCloseEngine);

    void clearContext();

    void sendListItemClickEventsToServer(JSONObject listObject);

    void destroyEngine();

    void openServerSession();

    void closeServerSession(int sessionCloseType);

    void setContext(String contextParam);

    void closeAndOpenSession();

    void prepareServerSession(Bundle recoStateBundleObj);

    void sendHapticCommandsToServer(JSONObject recoStateBundleObj);

    void sendPreProcessRequestToServer();

    void sendServerTTSRequestToServer(String textToTTS);

    void requestNLG(Bundle nlgReqBundle);

    void createNewRequestFromRecordedFile(int encodeformat, String appendtext);

    void handleClientExceptions();

    boolean isServerTTSSupported();
}

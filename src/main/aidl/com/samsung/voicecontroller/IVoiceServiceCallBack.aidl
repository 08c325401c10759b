package com.samsung.voicecontroller;

import com.samsung.voicecontroller.SVResult;

oneway interface IVoiceServiceCallBack {
    void onSoftwareVoiceWakeupCommandRecognized(String command, int speechStartTime, boolean isNeedReInitEngine);
    void onInitComplete(int status);
    void onReady(int status);
    void onError(int errorCode, in Bundle errorData);
    void onBeginning(int transactionId);
    void onRmsChanged(int rmsdB);
    void onBufferReceived(in byte[] buffer);
    void onCancel();
    void onEnd(int status);
    void onPartialResults(in SVResult partialResult);
    void onResults(in SVResult result);
    void onUserDataSyncStarted(boolean localDataExists);
    void onUserDataSyncEnded(boolean isSuccess);
    void onUserDataWipe(boolean isSuccess);
}

package com.samsung.android.svoice.asrserviceinterface;

import com.samsung.android.svoice.asrserviceinterface.ResponseObject;

interface IAsrResponse {
    void onReadyForSpeech(in ResponseObject params);
    void onBeginningOfSpeech();
    void onRmsChanged(int rmsdB);
    void onEndOfSpeech();
    void onPartialResults(in ResponseObject partialResults);
    void onResults(in ResponseObject results);
    void onError(String code);
    void onErrorString(String code);
    void onBufferReceived(in byte[] buffer);
}

package com.samsung.android.svoice.asrserviceinterface;

import com.samsung.android.svoice.asrserviceinterface.IAsrResponse;
import com.samsung.android.svoice.asrserviceinterface.ResponseObject;

interface IAsrService {
    void setConfig(in ResponseObject config);
    void registerResponseListener(IAsrResponse listener);
    void unregisterResponseListener();
    void startListening();
    void stopListening();
    void cancelRecognition();
    void sendAudio(in byte[] audio);
    void destroy();
    void setClientParams(in Bundle serviceParams);
}

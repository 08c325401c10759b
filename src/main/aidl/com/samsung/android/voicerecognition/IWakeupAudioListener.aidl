package com.samsung.android.voicerecognition;

oneway interface IWakeupAudioListener {
    void onReceiveRawData(in byte[] buffer, int length, int speechType);
    void onStop();
    void onError(int error);
    void onRMSChanged(int value);
}

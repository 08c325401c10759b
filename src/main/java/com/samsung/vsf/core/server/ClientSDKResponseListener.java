package com.samsung.vsf.core.server;

import android.os.Bundle;
import android.os.Message;

import java.util.Properties;

/**
 * Receives what the server SDK brings back. SamsungHTTPClient calls it from its main-looper
 * handler; a Message carries the server Properties in obj and any decoded TTS audio in its data.
 */
interface ClientSDKResponseListener {

    void onAsrResponseReceived(Properties asrResult);

    void onError(int errorCode, Bundle errorData);

    void onNluResponseReceived(Message msg);

    void onServerTTSResponseReceived(Message msg);

    void onNLGResponseRecieved(Message msg);

    void onCommandCancelled(boolean isErrorCallback);
}

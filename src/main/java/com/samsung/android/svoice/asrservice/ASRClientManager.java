/*
 * Exposes the service's binder interface to clients and runs no recognition work itself. Each call
 * packs its arguments into a Message whose what code is one of the ASRService constants. It then
 * posts that message to the handler it was constructed with and returns before the work is done.
 * Messages posted to the same handler are handled in posting order. Only setConfig and
 * setClientParams read the caller's PID and UID.
 */
package com.samsung.android.svoice.asrservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.svoice.asrserviceinterface.IAsrResponse;
import com.samsung.android.svoice.asrserviceinterface.IAsrService;
import com.samsung.android.svoice.asrserviceinterface.ResponseObject;

public class ASRClientManager extends IAsrService.Stub {
    private static final String TAG = "ASRSCM";
    private Handler mHandler;

    public ASRClientManager(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void setConfig(ResponseObject config) throws RemoteException {
        // The calling PID and UID are only meaningful during the incoming binder transaction, so
        // they are read here rather than on the handler thread.
        int clientPID = getCallingPid();
        int clientUID = getCallingUid();
        Log.d(TAG, "Client PID = " + clientPID);
        Log.d(TAG, "Client UID = " + clientUID);
        // The config becomes msg.obj. The INIT case in ASRService may skip creating a recognizer,
        // so returning from here does not mean the recognizer exists.
        Message.obtain(this.mHandler, ASRService.INIT, config).sendToTarget();
    }

    @Override
    public void registerResponseListener(IAsrResponse listener) throws RemoteException {
        Message.obtain(this.mHandler, ASRService.REGISTER_LISTENER, listener).sendToTarget();
    }

    @Override
    public void unregisterResponseListener() throws RemoteException {
        Message.obtain(this.mHandler, ASRService.UNREGISTER_LISTENER).sendToTarget();
    }

    @Override
    public void startListening() throws RemoteException {
        Message.obtain(this.mHandler, ASRService.START_LISTENING).sendToTarget();
    }

    @Override
    public void stopListening() throws RemoteException {
        Message.obtain(this.mHandler, ASRService.STOP_LISTENING).sendToTarget();
    }

    @Override
    public void cancelRecognition() throws RemoteException {
        Message.obtain(this.mHandler, ASRService.CANCEL_RECOGNITION).sendToTarget();
    }

    @Override
    public void sendAudio(byte[] audio) throws RemoteException {
        // The array is passed as msg.obj. The handler forwards it only if a recognizer exists at
        // the time the message is handled.
        Message.obtain(this.mHandler, ASRService.SEND_AUDIO, audio).sendToTarget();
    }

    @Override
    public void destroy() throws RemoteException {
        Message.obtain(this.mHandler, ASRService.DESTROY).sendToTarget();
    }

    @Override
    public void setClientParams(Bundle serviceParams) throws RemoteException {
        int clientPID = getCallingPid();
        int clientUID = getCallingUid();
        // These keys are the ones the ASR_SERVICE_PARAMS case reads back. The caller's bundle is
        // changed in place before it is posted.
        serviceParams.putInt("clientPID", clientPID);
        serviceParams.putInt("clientUID", clientUID);
        Message.obtain(this.mHandler, ASRService.ASR_SERVICE_PARAMS, serviceParams).sendToTarget();
    }
}

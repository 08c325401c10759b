/*
 * Serves as a process-wide singleton between the voice framework and a server SDK. Outgoing calls
 * are forwarded to a SamsungServerSDK created in init, and the SDK reports back through the
 * ClientSDKResponseListener callbacks here. Incoming ASR and NLU results are dropped while the
 * embedded engine has accepted the request. Otherwise they are recorded in DebugMenu's short
 * history list and handed to a new SamsungGenericResponseParser. Non-suppressed errors and all
 * cancellations go to SessionRuntime. Until init runs, the calls meant for the SDK are skipped.
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.framework.AudioSink;
import com.samsung.vsf.core.framework.RecognitionManager;
import com.samsung.vsf.core.framework.ServerResponseObject;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.StateManager;
import com.samsung.vsf.core.parser.SamsungGenericResponseParser;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;

public class ClientSDKManager implements ClientSDKResponseListener {

    public static final int DISPLAY_ERROR_MSG = 0;
    public static final int DONOT_DISPLAY_ERROR_MSG = 1;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile ClientSDKManager mClientSDKManager = null;
    private AbstractClientSDK mAbstractClientSDK;
    private AbstractionAudioSink mAudioSink;
    private static String TAG = "ClientSDKManager ";

    public static ClientSDKManager getInstance() {
        if (mClientSDKManager == null) {
            synchronized (ClientSDKManager.class) {
                if (mClientSDKManager == null)
                    mClientSDKManager = new ClientSDKManager();
            }
        }
        return mClientSDKManager;
    }

    private ClientSDKManager() {
    }

    /**
     * Must run before the forwarding methods have any effect. Calling it again replaces both the
     * SDK and the audio sink. A sink fetched earlier still reaches the new SDK because it reads
     * mAbstractClientSDK at call time.
     */
    public void init(Context cntxt) {
        mAbstractClientSDK = new SamsungServerSDK(cntxt, this);
        mAudioSink = new AbstractionAudioSink();
        initNLUResponseList();
    }


    public void createNewCommandFromUserInput(String input) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.createNewRequestFromUserInput(input);
        }
    }

    /**
     * Sink handed to the recognition pipeline. Forwards the size bytes from offset.
     */
    private class AbstractionAudioSink implements AudioSink

    {

        /**
         * Copies only the size bytes starting at offset, so the SDK never sees the rest of the
         * caller's array. Example: offset 4 and size 320 send bytes 4 through 323. A null buffer
         * is passed on as null, so the last-buffer flag still reaches the SDK.
         */
        @Override
        public void addBuffer(byte[] buffer, int offset, int size,
                              boolean isLastBuffer) {
            if (mAbstractClientSDK != null) {
                mAbstractClientSDK.sendAudioBufferToServer(buffer == null ? null
                        : Arrays.copyOfRange(buffer, offset, offset + size), isLastBuffer);
            }
            // This log line runs even when no SDK is set and the buffer was dropped.
            VSFLog.info(TAG, "sending encoded buffer to sdk, isLastBuffer:" + isLastBuffer);
        }

        @Override
        public void audiobufferSavedInFile(String filePath) {
        }

    }

    public void createNewRequestFromRecordedFile(int encodeformat, String appendtext) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.createNewRequestFromRecordedFile(encodeformat, appendtext);
        }
    }

    public void uploadData(JSONObject uploadObject) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.uploadData(uploadObject);
        }
    }

    public void sendListItemClickEventsToServer(JSONObject data) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.sendListItemClickEventsToServer(data);
        }
    }

    /**
     * Maps to stopProcessingCurrentCommand, whereas cancelCurrentCmdWithoutCallback uses
     * cancelCurrentCommand with both flags false.
     */
    public void cancelCurrentCommand() {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.stopProcessingCurrentCommand();
        }
    }

    public void cancelCurrentCmdWithoutCallback() {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.cancelCurrentCommand(false, false);
        }
    }

    public void destroy() {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.destroyEngine();
        }
    }

    /**
     * Returns null before init.
     */
    public AudioSink getAudioSink() {
        return mAudioSink;
    }


    @Override
    public void onAsrResponseReceived(Properties asrResult) {
        // While the embedded engine has accepted the request, server ASR results are ignored
        // entirely, including the debug history.
        if (EmbeddedFrameworkManager.getInstance().getIsEmbeddedAccepted()) {
            VSFLog.info(TAG, "onAsrResponseReceived Embedded Accepted Return");
        } else {
            // A missing "islast" counts as last, as SessionThread counts it. Only final ASR
            // results are recorded in the debug list.
            boolean utterance_mode = asrResult.getProperty("islast") == null
                    || Boolean.valueOf(asrResult.getProperty("islast"));
            if (utterance_mode) {
                ServerResponseObject srObj = new ServerResponseObject();
                srObj.setAsrResult(asrResult.getProperty("utterance"));
                // Recreates the history list if clearNLUResponseList has set it to null.
                initNLUResponseList();
                DebugMenu.getInstance().lastNluResponseList.add(srObj);
                // Caps the history at five entries. With five entries, an add makes six and index
                // 0 is removed.
                if (DebugMenu.getInstance().lastNluResponseList.size() == 6) {
                    DebugMenu.getInstance().lastNluResponseList.remove(0);
                }
            }
            SamsungGenericResponseParser mGenericResponseParser = new SamsungGenericResponseParser();
            mGenericResponseParser.handleASRResponse(asrResult);
        }
    }

    @Override
    public void onError(int erorCode, Bundle errorData) {
        // Errors are suppressed the same way as results while the embedded engine has accepted.
        if (EmbeddedFrameworkManager.getInstance().getIsEmbeddedAccepted()) {
            VSFLog.info(TAG, "onError Embedded Accepted Return");
        } else {
            VSFLog.info(TAG, "onError: " + erorCode);
            SessionRuntime.getInstance().onError(erorCode, errorData);
        }
    }

    @Override
    public void onNluResponseReceived(Message msg) {
        if (EmbeddedFrameworkManager.getInstance().getIsEmbeddedAccepted()) {
            VSFLog.info(TAG, "onError Embedded Accepted Return");
        } else {
            // msg.obj must be a Properties holding the NLU result; any other type fails this cast.
            Properties nluResult = (Properties) msg.obj;
            ServerResponseObject srObj = new ServerResponseObject();
            // Pairs the NLU result with the latest recorded ASR text. If that latest entry has no
            // NLU result yet, the paired entry replaces it instead of being added after it, so one
            // utterance yields one history entry. With a null or empty list nothing is recorded.
            if (DebugMenu.getInstance().lastNluResponseList != null && !DebugMenu.getInstance().lastNluResponseList.isEmpty()) {
                srObj.setAsrResult(DebugMenu.getInstance().lastNluResponseList.get(DebugMenu.getInstance().lastNluResponseList.size() - 1).getAsrResult());
                srObj.setNluResult(nluResult.getProperty("result"));
                if (DebugMenu.getInstance().lastNluResponseList.get(DebugMenu.getInstance().lastNluResponseList.size() - 1).getNluResult() == null) {
                    DebugMenu.getInstance().lastNluResponseList.remove(DebugMenu.getInstance().lastNluResponseList.size() - 1);

                }

                DebugMenu.getInstance().lastNluResponseList.add(srObj);
                if (DebugMenu.getInstance().lastNluResponseList.size() == 6) {
                    DebugMenu.getInstance().lastNluResponseList.remove(0);
                }
            }
            SamsungGenericResponseParser mGenericResponseParser = new SamsungGenericResponseParser();
            mGenericResponseParser.handleNLUResponse(msg);
        }
    }

    @Override
    public void onServerTTSResponseReceived(Message msg) {
        // Server TTS and NLG responses skip the embedded-engine check and always go to a fresh
        // parser.
        SamsungGenericResponseParser mGenericResponseParser = new SamsungGenericResponseParser();
        mGenericResponseParser.handleServerTTSResponse(msg);
    }

    @Override
    public void onNLGResponseRecieved(Message msg) {
        SamsungGenericResponseParser mGenericResponseParser = new SamsungGenericResponseParser();
        mGenericResponseParser.handleNLGResponse(msg);

    }

    /**
     * Cancellation is forwarded even when the embedded engine has accepted.
     */
    @Override
    public void onCommandCancelled(boolean isErrorCallback) {
        SessionRuntime.getInstance().onCommandCancelled(isErrorCallback);
    }

    /**
     * Lazily creates the shared list held by the DebugMenu singleton. The method is static and
     * synchronized on the class, so two callers cannot both see null and each create one.
     */
    public static  synchronized void  initNLUResponseList(){
        if( DebugMenu.getInstance().lastNluResponseList == null) {
            Log.d(TAG, "initNLUResponseList");
            DebugMenu.getInstance().lastNluResponseList = new ArrayList<>(6);
        }
    }

    /**
     * Clears and then nulls the list. Later NLU responses record nothing until a final ASR result
     * recreates it through initNLUResponseList.
     */
    public static synchronized void clearNLUResponseList(){
        if(DebugMenu.getInstance().lastNluResponseList != null) {
            Log.d(TAG, "clearNLUResponseList");
            DebugMenu.getInstance().lastNluResponseList.clear();
            DebugMenu.getInstance().lastNluResponseList = null;
        }
    }





    /**
     * Unlike the audio sink, passes the array through unchanged instead of copying a slice.
     */
    public void sendAudioBufferToServer(byte[] data, boolean isLastBuffer){
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.sendAudioBufferToServer(data,isLastBuffer);
        }
    }

	public void clearContext() {
	    if (mAbstractClientSDK != null) {
            mAbstractClientSDK.clearContext();
        }
    }

    public void setContext(String contextValue) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.setContext(contextValue);
        }
    }

    public void openServerSession(){
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.openServerSession();
        }
    }

    /**
     * The system state update to 1 runs even when no SDK is set.
     */
    public void closeServerSession(int type) {
        if (mAbstractClientSDK != null)
            mAbstractClientSDK.closeServerSession(type);

        Log.d("SystemState", "Updated by ClientSDKMngr : closeServerSession");
        StateManager.getInstance().updateSystemStates(1);
    }

    public void closeAndOpenSession(){
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.closeAndOpenSession();
        }
    }

    public void prepareServerSession(Bundle recoStateBundleObj) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.prepareServerSession(recoStateBundleObj);
        }
    }

    public void sendHapticCommandsToServer(JSONObject recoStateBundleObj) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.sendHapticCommandsToServer(recoStateBundleObj);
        }
    }


    public void sendServerTTSRequestToServer(String textToServerTTS) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.sendServerTTSRequestToServer(textToServerTTS);
        }
    }

    public void requestNLG(Bundle nlgReqBundle) {
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.requestNLG(nlgReqBundle);
        }
    }

    public void sendPreProcessRequestToServer(){
        if (mAbstractClientSDK != null) {
            mAbstractClientSDK.sendPreProcessRequestToServer();
        }
    }

    /**
     * Reports false before init.
     */
    public boolean isServerTTSSupported() {
        boolean serverTTS = mAbstractClientSDK != null ?
                        mAbstractClientSDK.isServerTTSSupported() :
                        false;
        return serverTTS;
    }

    public void handleClientException(){
        if(mAbstractClientSDK != null){
            mAbstractClientSDK.handleClientExceptions();
        }
    }

    /**
     * Goes to RecognitionManager rather than the server SDK.
     */
    public void stopRecording() {
        RecognitionManager.getInstance().stopListening(false);
    }
}

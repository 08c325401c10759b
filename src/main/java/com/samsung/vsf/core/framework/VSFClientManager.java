/*
 * Implements the IVoiceService binder interface as a singleton and turns each client call into
 * work for the framework. Most calls log, post a numeric message code with a payload to
 * VoiceFrameworkServiceHandler and return 0 at once, so the return value means only that the
 * request was queued. Results go back through the IVoiceServiceCallBack objects handed to the
 * listener setters and to initialize. The JSON-taking calls parse first and return -1 without
 * posting when parsing fails. The context, server-wipe, wake-up-status and locale calls run
 * directly on the calling thread against SessionRuntime, VSFServiceUtils or the app resources.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.svoice.R;
import com.samsung.voicecontroller.IVoiceService;
import com.samsung.voicecontroller.IVoiceServiceCallBack;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VSFClientManager extends IVoiceService.Stub{

	private static String TAG = "VSFClientManager ";
	
	/**
	 * The context from the first getInstance call. Later calls that pass another context still get
	 * this instance and this context.
	 */
	private Context mContext;
	private String clientID;
	private static final int ERROR_NONE = 0;
	private static final int ERROR_INVALID_STATE = -1;

	private VSFClientManager(Context context) {
		super();
		this.mContext = context;
	}

	private static volatile VSFClientManager mVSFClientManager;
	/**
	 * Double-checked locking on the volatile field creates the instance only once. The context
	 * argument matters only on that first call.
	 */
	public static VSFClientManager getInstance(Context context) {
		if(mVSFClientManager == null) {
			synchronized(VSFClientManager.class) {
				if(mVSFClientManager == null) {
					mVSFClientManager = new VSFClientManager(context);
				}
			}
		}
		return mVSFClientManager;
	}

	@Override
	public String registerClient(String clientId) throws RemoteException {
		// Stores the id, overwriting any earlier one, and echoes it back unchanged.
		clientID = clientId;
		return clientId;
	}

	/**
	 * Sets the callback for response events sent back to the client.
	 */
	@Override
	public void setResponseResultListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"setResponseResultListener() start");
		// The callback is posted, not stored here, so it takes effect only once the handler
		// processes message 6. Each set and unset pair below uses its own pair of codes in the
		// same way.
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(6, cb);
	}

	/**
	 * Unsets the callback for response events sent back to the client.
	 */
	@Override
	public void unsetResponseResultListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"unsetResponseResultListener");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(7, cb);
	}

	/**
	 * Sets the callback for error events sent back to the client.
	 */
	@Override
	public void setErrorResultListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"setErrorResultListener");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(91, cb);
	}

	/**
	 * Unsets the callback for error events sent back to the client.
	 */
	@Override
	public void unsetErrorResultListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"unsetErrorResultListener");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(92, cb);
	}

	/**
	 * Sets the callback for user data change events sent back to the client.
	 */
	@Override
	public void setUserDataChangeListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"setUserDataChangeListener");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(93, cb);
	}

	/**
	 * Unsets the callback for user data change events sent back to the client.
	 */
	@Override
	public void unsetUserDataChangeListener(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"unsetUserDataChangeListener");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(94, cb);
	}

	/**
	 * Initializes the service.
	 */
	@Override
	public void initialize(Bundle voiceServiceCreateConfig, IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"initialize ");
		// The callback is registered with SVClientInternal before the config is posted, so results
		// produced while handling message 0 can reach it.
		SVClientInternal.registerServiceResultListener(cb);
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(0, voiceServiceCreateConfig);
	}

	/**
	 * Deinitializes the service.
	 */
	@Override
	public int deinitialize(IVoiceServiceCallBack cb) throws RemoteException {
		VSFLog.info(TAG,"deinitialize ");
		// The deinit message is only queued, while the callback is unregistered right away.
		// Results produced while handling message 20 may therefore no longer reach cb.
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(20, null);
		SVClientInternal.unRegisterServiceResultListener(cb);
		// Always 0, whatever the handler later does with the request.
		return ERROR_NONE;
	}

	/**
	 * Starts the client defined recognition.
	 */
	@Override
	public int startRecognition(Bundle recognitionConfig, Bundle userPreferencesConfig, String recoStateConfig) throws RemoteException {
		VSFLog.info(TAG,"startRecognition ");
		Bundle allRecogBundle = new Bundle();
		// The three inputs travel to the handler as one Bundle, under the keys recognitionConfig,
		// userPreferencesConfig and recoStateConfig.
		allRecogBundle.putBundle("recognitionConfig", recognitionConfig);
		allRecogBundle.putBundle("userPreferencesConfig", userPreferencesConfig);
		allRecogBundle.putString("recoStateConfig", recoStateConfig);
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(1,allRecogBundle);
		return ERROR_NONE;
	}

	/**
	 * Starts the text processing. 
	 */
	@Override
	public int processText(String input) throws RemoteException {
		VSFLog.info(TAG,"processText ");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(8, input);
		return ERROR_NONE;
	}

	/**
	 * Stops the recognition.
	 */
	@Override
	public int stopRecognition() throws RemoteException {
		VSFLog.info(TAG,"stopRecognition ");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(2, null);
		return ERROR_NONE;
	}


	/**
	 * Cancels the recognition.
	 */
	@Override
	public int cancel() throws RemoteException {
		VSFLog.info(TAG,"cancel ");
        VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(3, null);
		return ERROR_NONE;
	}


	/**
	 * Forwards a data response; returns -1 if it is not valid JSON.
	 */
	@Override
	public int processDataResponse(String dataResponse) throws RemoteException {
		int error = ERROR_NONE;
		JSONObject responseObj;
		try {
			VSFLog.info(TAG,"processDataResponse ");
			// Parsing happens here, so code 11 is posted only with a JSONObject. For example,
			// {"a":1} is posted and the call returns 0, while abc throws JSONException, posts
			// nothing and returns -1.
			responseObj = new JSONObject(dataResponse);
			VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(11, responseObj);
		} catch (JSONException e) {
			error = ERROR_INVALID_STATE;
			VSFLog.debug(TAG,"JSONException" + e.getMessage());			
		}
		return error;
	}


	/**
	 * Forwards a list event; returns -1 if it is not valid JSON.
	 */
	@Override
	public int processListEvent(String dataResponse) throws RemoteException {
		int error = ERROR_NONE;
		JSONObject responseObj;
		try {
			VSFLog.info(TAG,"processListEvent ");
			// Same parse-then-post rule as processDataResponse, with code 12.
			responseObj = new JSONObject(dataResponse);
			VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(12, responseObj);
		} catch (JSONException e) {
			error = ERROR_INVALID_STATE;
			VSFLog.debug(TAG,"JSONException" + e.getMessage());			
		}
		return error;
	}


	/**
	 * Forwards a haptic event; returns -1 if it is not valid JSON.
	 */
	@Override
	public int processHapticEvent(String hapticEvt) throws RemoteException {
		int error = ERROR_NONE;
		JSONObject responseObj;
		try {
			VSFLog.info(TAG,"processHapticEvent ");
			// Same parse-then-post rule, with code 13.
			responseObj = new JSONObject(hapticEvt);
			VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(13, responseObj);
		} catch (JSONException e) {
			error = ERROR_INVALID_STATE;
			VSFLog.debug(TAG,"JSONException" + e.getMessage());			
		}
		return error;
	}

	/**
	 * Requests a TTS buffer for the text.
	 */
	@Override
	public int processTTSBufferRequest(String textData) throws RemoteException {
		int error = ERROR_NONE;
		VSFLog.info(TAG,"processTTSBufferRequest ");
		// Unlike the JSON calls, the text is posted as it is, with no check, and the call always
		// returns 0.
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(
				14, textData);
		return error;
	}

	/**
	 * Clears the NLU context.
	 */
	@Override
	public void clearNLUContext() throws RemoteException {
		VSFLog.info(TAG,"clearNLUContext ");
		// Runs synchronously on the binder thread rather than through the handler queue.
		SessionRuntime.getInstance().clearContext();		
	}

	/**
	 * Sets the locale.
	 */
	@Override
	public int setLanguage(String newLocale) throws RemoteException {
		VSFLog.info(TAG,"setLanguage ");
		// Returns whatever VSFServiceUtils.updateLocale reports, unlike the queued calls, which
		// always return 0.
		return VSFServiceUtils.updateLocale(newLocale,mContext);
		
	}

	/**
	 * Gets the supported locale array.
	 */
	@Override
	public String[] getSupportedLocaleArr() throws RemoteException {
		VSFLog.info(TAG,"getSupportedLocaleArr");
		// Read from the app resources on every call. getSupportedLocaleNameArr reads the names
		// array in the same way.
		return mContext.getResources().getStringArray(R.array.languages_iso);
	}

	/**
	 * Gets the supported locale name array.
	 */
	@Override
	public String[] getSupportedLocaleNameArr() throws RemoteException {
		VSFLog.info(TAG,"getSupportedLocaleNameArr ");
		return mContext.getResources().getStringArray(R.array.languages_names);
	}

	/**
	 * Wipes the user data on the server.
	 */
	@Override
	public void wipeUserDataOnServer() throws RemoteException {
		VSFLog.info(TAG,"wipeUserDataOnServer ");
		// Like clearNLUContext, this runs directly on the calling thread.
		SessionRuntime.getInstance().wipeServerData();		
	}

	/**
	 * Requests NLG resources.
	 */
	@Override
	public void requestNLG(Bundle nlgRequst) throws RemoteException {
		VSFLog.info(TAG,"requestNLG ");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(18, nlgRequst);
	}

	/**
	 * Stops software wake up.
	 */
	@Override
	public int stopSoftwareWakeUp() throws RemoteException {
		VSFLog.info(TAG,"stopSoftwareWakeUp ");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(10,null);
		return ERROR_NONE;
	}

	/**
	 * Starts software wake up.
	 */
	@Override
	public int startSoftwareWakeUp(Bundle softwareWakeupGrammars) throws RemoteException {
		VSFLog.info(TAG,"startSoftwareWakeUp ");
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(9,
				softwareWakeupGrammars);
		return ERROR_NONE;
	}


	/**
	 * Sets the voice commands.
	 */
	@Override
	public int setCommands(String domainName, String domainActivityName, List<String> commandNames) throws RemoteException {
		VSFLog.info(TAG,"setCommands called");
		// Only commandNames is posted; domainName and domainActivityName are not passed on.
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(15,commandNames);
		return ERROR_NONE;
	}
	
	@Override
	public int unsetCommands(String applicationName, String activityName, List<String> aGrammarList) throws RemoteException {
		VSFLog.info(TAG,"unsetCommands called");
		return 0;
	}

	/**
	 * Tells whether software wake up is active.
	 */
	@Override
	public boolean isSoftwareWakeUpActive() throws RemoteException {
		VSFLog.info(TAG,"isSoftwareWakeUpActive ");
		// Answered directly from SessionRuntime, with no queuing.
		return SessionRuntime.getInstance().isSoftwareWakeUpActive();
	}

	/**
	 * Sets the recorded data.
	 */
	@Override
	public int setRecordedData(byte[] recordedData, int length, boolean isEPD) throws RemoteException {
		VSFLog.info(TAG,"setRecordedData ");
		// Arrays.copyOf keeps the first length bytes. For example, with a 4096-byte array and
		// length 3200, 3200 bytes are posted. A length above the array size pads the copy with
		// zeros, and a negative length throws NegativeArraySizeException. isEPD is not passed on.
		VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(17, Arrays.copyOf(recordedData, length));
		return ERROR_NONE;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

}

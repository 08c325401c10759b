/*
 * Queues voice-request operations for one worker SessionThread and turns the results that come
 * back on a Handler into listener callbacks and system state updates. Each public method builds a
 * Message with a what code and optional Bundle, wraps it in QueueItems with a number (1 or 3) and
 * the current time, and adds it to the thread's task list. The send and request methods also
 * restart a watch timer on the handler; if the timer runs out before a result, exception or cancel
 * clears it, and the system state is not 1, the command is cancelled and error 18 is reported.
 * State shared with the worker is the singleton, the static SessionThread.isCommandProcessPlaced
 * flag, and the thread's send-data cache guarded by its stream lock object.
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.framework.PcmDump;
import com.samsung.vsf.core.framework.StateManager;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.shared.logging.VSFLog;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

class SamsungHTTPClient {

	private static String TAG = "SamsungHTTPClient";

	/**
	 * Singleton instance of the client
	 */
	private static volatile SamsungHTTPClient mSamsungHTTPClient = null;

	/**
	 * Delay in milliseconds for NORESPONSE_FROM_SERVER_CANCEL_CMD, so a request is given 50
	 * seconds from the last timer restart before it is treated as timed out.
	 */
	private int DEFAULT_TIMEOUT_VALUE = 50000;

	/**
	 * Worker thread that executes the queued session tasks
	 */
	private SessionThread mSessionThread = null;

	/**
	 * This variable is used to get response from voice interaction
	 */
	private ClientSDKResponseListener mClientSDKResponseListener;

	/**
	 * Method to get SamsungHTTPClient instance
	 */
	public static SamsungHTTPClient getInstance(ClientSDKResponseListener idResponseListener, Context context) {
		// Double-checked locking on the volatile field, so concurrent first calls create only one
		// client; after that the listener and context arguments are ignored, e.g. a second call
		// with a different listener still returns the client bound to the first one.
		if (mSamsungHTTPClient == null) {
			synchronized (SamsungHTTPClient.class) {
				if (mSamsungHTTPClient == null) {
					mSamsungHTTPClient = new SamsungHTTPClient(idResponseListener, context);
				}
			}
		}
		return mSamsungHTTPClient;
	}

	/**
	 * Creates SamsungHTTPClient instance and initializes
	 */
	private SamsungHTTPClient(ClientSDKResponseListener idResponseListener, Context context) {
		// The handler field initializer has already run before this body, so
		// samsungHTTPClientHandler is non-null when passed to the thread; its no-argument Handler
		// constructor binds it to the Looper of whichever thread first creates the client, and all
		// responses are handled there.
		VSFLog.saveLogIntoDB(TAG, "MY THREAD ID UI : " + Thread.currentThread().getId());
		VSFLog.info(TAG, "MY THREAD ID UI : " + Thread.currentThread().getId());
		mClientSDKResponseListener = idResponseListener;
		// The worker is started immediately, so tasks can be queued as soon as the constructor
		// returns.
		mSessionThread = new SessionThread(samsungHTTPClientHandler, context);
		mSessionThread.setName("SessionThread");
		mSessionThread.start();
	}

	/**
	 * This method is used to send request for new session
	 */
	void sessionOpen() {
		Message openSessionMsg = Message.obtain();
		openSessionMsg.what = OperationValue.SESSION_OPEN;
		mSessionThread.addToTaskList(new QueueItems(openSessionMsg, 1, System.currentTimeMillis()));
	}

	/**
	 * This method is used to send request for new session after closing existing sessions
	 */
	void closeAndOpenSession() {
		// post closing session
		Message closeSessionMsg = Message.obtain();
		// The close task is added before the open task that sessionOpen adds, so the worker sees a
		// close followed by an open for the same call.
		closeSessionMsg.what = 12;
		mSessionThread.addToTaskList(new QueueItems(closeSessionMsg, 3, System.currentTimeMillis()));
		sessionOpen();// adding next command to the queue
	}

	/**
	 * This method is used to close session
	 *
	 * @param op type
	 */
	void sessionClose(int op) {
		VSFLog.debug(TAG, " sessionClose() type = " + op);
		// Only types 2 and 3 queue a close; any other value is logged and ignored, and pending
		// timers stay armed in that case.
		if (op == 2 || op == 3) {
			Message closeSessionMsg = Message.obtain();
			closeSessionMsg.what = OperationValue.SESSION_CLOSE;
			closeSessionMsg.arg1 = op;
			mSessionThread.addToTaskList(new QueueItems(closeSessionMsg, 3, System.currentTimeMillis()));
			// Clearing the prepare and response timers stops a later timeout from cancelling a
			// session that is already being closed.
			samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
			samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
			samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
		}
	}

	/**
	 * Queued like a normal request but does not restart the response timer, since no server result
	 * is awaited here.
	 */
	public void clearContext() {
		Message clearContextMsg = Message.obtain();
		clearContextMsg.what = OperationValue.CLEAR_CONTEXT;
		mSessionThread.addToTaskList(new QueueItems(clearContextMsg, 1, System.currentTimeMillis()));
	}

	/**
	 * The value travels in the Bundle under key SET_CONTEXT for the worker to read; as with
	 * clearContext, no timer is started.
	 */
	public void setContext(String value) {
		Message setContext = Message.obtain();
		Bundle setBundle = new Bundle();
		setBundle.putString("SET_CONTEXT", value);
		setContext.setData(setBundle);
		setContext.what = OperationValue.SET_CONTEXT;
		mSessionThread.addToTaskList(new QueueItems(setContext, 1, System.currentTimeMillis()));
	}

	/**
	 * Text goes in the Bundle under serverTTSRequestText with arg1 and arg2 zeroed; the timer is
	 * restarted so a missing SEND_TTS_TEXT_TO_SERVER reply ends in a timeout cancel.
	 */
	public void sendServerTTSRequestToServer(String textData) {
		Message serverTTSMessage = Message.obtain();
		serverTTSMessage.what = OperationValue.SEND_TTS_TEXT_TO_SERVER;
		Bundle textTTSData = new Bundle();
		textTTSData.putString("serverTTSRequestText", textData);
		VSFLog.info(TAG, "serverTTSRequestText " + textData);
		serverTTSMessage.setData(textTTSData);
		serverTTSMessage.arg1 = 0;
		serverTTSMessage.arg2 = 0;
		mSessionThread.addToTaskList(new QueueItems(serverTTSMessage, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}

	/**
	 * This method is used to cancel the current process
	 *
	 * @param isTimeout which indicates whether the cancel command is called by
	 *                  timeout or not
	 */
	public void cancelCurrentCommand(boolean isTimeout) {
		VSFLog.debug(TAG, " cancelCurrentCommand isTimeout: " + isTimeout);
		// The thread is told to cancel directly before the CANCEL_CURRENT_COMMAND task is queued,
		// so the cancel does not have to wait its turn behind earlier tasks.
		mSessionThread.cancel(isTimeout);
		Message cancelRequestMsg = Message.obtain();
		cancelRequestMsg.what = OperationValue.CANCEL_CURRENT_COMMAND;
		Bundle cancelRequestData = new Bundle();
		cancelRequestData.putBoolean("isTimeout", isTimeout);
		cancelRequestMsg.setData(cancelRequestData);
		mSessionThread.addToTaskList(new QueueItems(cancelRequestMsg, 1, System.currentTimeMillis()));
		// All four timer codes are removed so no stale prepare timeout, watch restart, no-response
		// cancel or delayed process fires after this cancel.
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.PROCESS);
		// This overload always notifies the listener with false, and the listener must be non-null
		// here.
		mClientSDKResponseListener.onCommandCancelled(false);
	}

	/**
	 * Same steps as the single-argument cancel, but the listener is told with true and only when
	 * isCallBackRequired is set; the handler's timeout paths pass false so they report through
	 * SVClientInternal.onError instead.
	 */
	public void cancelCurrentCommand(boolean isTimeout,boolean isCallBackRequired) {
		VSFLog.debug(TAG, " cancelCurrentCommand isTimeout: " + isTimeout+ "isCallBackRequired: " + isCallBackRequired);
		mSessionThread.cancel(isTimeout);
		Message cancelRequestMsg = Message.obtain();
		cancelRequestMsg.what = OperationValue.CANCEL_CURRENT_COMMAND;
		Bundle cancelRequestData = new Bundle();
		cancelRequestData.putBoolean("isTimeout", isTimeout);
		cancelRequestMsg.setData(cancelRequestData);
		mSessionThread.addToTaskList(new QueueItems(cancelRequestMsg, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.PROCESS);
		if(isCallBackRequired) {
			mClientSDKResponseListener.onCommandCancelled(true);
		}
	}
	/**
	 * This method is used to handle exceptions
	 */
	public void handleClientException() {
		VSFLog.debug(TAG, " handleClientException() ");
		// Only the response timers are cleared; the state is then forced to 1, which also makes
		// any no-response timeout that was already posted do nothing.
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
		Log.d("SystemState", "Updated by SHTTPClient : handleClientException");
		StateManager.getInstance().updateSystemStates(1);
	}

	/**
	 * This method is used to send audio data to server
	 * @param isLastBufferData boolean
	 * @param samsungAudioBuffer of type byte[]
	 */
	public void sendAudioBufferToServer(byte[] samsungAudioBuffer, boolean isLastBufferData) {
		// A SEND_BUFFER task is queued for every non-last buffer, including the two-byte marker;
		// the bytes themselves reach the worker through mSendDataCache, not through the message.
		if (!isLastBufferData) {
			VSFLog.saveLogIntoDB(TAG, "SDK : Sending AudioBuffer : " + samsungAudioBuffer.length);
			VSFLog.info(TAG, "SDK : Sending AudioBuffer : " + samsungAudioBuffer.length);
			Message audioMessage = Message.obtain();
			audioMessage.what = OperationValue.SEND_BUFFER;
			mSessionThread.addToTaskList(new QueueItems(audioMessage, 1, System.currentTimeMillis()));
			// a two byte buffer {1, 1} marks a request to process the audio sent so far
			if (2 == samsungAudioBuffer.length && samsungAudioBuffer[0] == 0x1 && samsungAudioBuffer[1] == 0x1) {
				// The marker re-issues process only when a process is already pending, e.g. {1, 1}
				// arriving right after a process call queues a second PROCESS; if real audio
				// arrived since, the flag is false and the marker only adds a SEND_BUFFER task.
				if (SessionThread.isCommandProcessPlaced) {
					VSFLog.debug(TAG, "calling process() from send()" + SessionThread.isCommandProcessPlaced);
					process();
				}
			} else {
				// Real audio clears the flag, so a later marker will not trigger process until
				// process runs again.
				SessionThread.isCommandProcessPlaced = false;
				// A copy is written so that later changes the caller makes to its own array do not
				// alter queued data.
				byte[] audioBuffer = Arrays.copyOf(samsungAudioBuffer,
						samsungAudioBuffer.length);
				Object streamLock = mSessionThread.mStreamLockObject;
				// The lock and cache are read from the worker and checked for null because
				// prepareServerSession can reset and null both; with a null lock the buffer is
				// dropped.
				if(streamLock != null) {
					synchronized (streamLock) {
						if (mSessionThread.mSendDataCache != null) {
							mSessionThread.mSendDataCache.write(audioBuffer, 0, audioBuffer.length);
						}
					}
				}
			}
		} else {
			// For the last buffer the bytes are not used at all; only the process request is
			// queued, so the caller must send any final audio in an earlier call.
			process();
		}
	}


	/**
	 * Internal method to call for process command
	 */
	private void process( ) {

		// Queues PROCESS, marks a process as placed for sendAudioBufferToServer's marker check,
		// and restarts the response timer so the server has the full delay to answer.
		VSFLog.saveLogIntoDB(TAG, "Trigger process call for audio");
		VSFLog.info(TAG, "Trigger process call for audio");
		Message closeOutputMsg = Message.obtain();
		closeOutputMsg.what = OperationValue.PROCESS;
		mSessionThread.addToTaskList(new QueueItems(closeOutputMsg, 1, System.currentTimeMillis()));
		VSFLog.debug(TAG, "calling process()" + SessionThread.isCommandProcessPlaced);
		SessionThread.isCommandProcessPlaced = true;
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}

	/**
	 * This method is used to get response from the server for text input
	 */
	public void sendTextCommandToServer(String textData) {
		// Text is carried under key textData; the timer restart means no NLU result within the
		// delay leads to a timeout cancel.
		Message textMessage = Message.obtain();
		textMessage.what = OperationValue.SEND_TEXT;
		Bundle requestAudioData = new Bundle();
		requestAudioData.putString("textData", textData);
		textMessage.setData(requestAudioData);
		mSessionThread.addToTaskList(new QueueItems(textMessage, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}

	/**
	 * This method is used to get response from server for haptic input
	 */
	public void sendHapticCommandToServer(JSONObject hapticData) {
		// The JSON is passed as its string form under hapticCommand, so the worker receives text,
		// not the JSONObject.
		Message hapticMessage = Message.obtain();
		hapticMessage.what = OperationValue.SEND_COMMAND;
		Bundle hapticDataObject = new Bundle();
		hapticDataObject.putString("hapticCommand", hapticData.toString());
		hapticMessage.setData(hapticDataObject);
		mSessionThread.addToTaskList(new QueueItems(hapticMessage, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}

	/**
	 * This method is used to send events of list items
	 */
	public void sendListItemClickEventsToServer(JSONObject hapticObject) {
		// The selection JSON is logged and passed as a string under selectListItem, following the
		// same queue-then-restart-timer pattern.
		Message selectListItem = Message.obtain();
		selectListItem.what = OperationValue.LIST_ITEM;
		Bundle selectListItemObj = new Bundle();
		selectListItemObj.putString("selectListItem", hapticObject.toString());
		VSFLog.info(TAG, "sendListItemClickEventsToServer " + hapticObject.toString());
		selectListItem.setData(selectListItemObj);
		mSessionThread.addToTaskList(new QueueItems(selectListItem, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}


	/**
	 * This method is used to send driver response to server
	 */
	public void sendDriverResponseToServer(JSONObject driverObject) {
		// The driver reply JSON goes as a string under driverResponse; the timer restart means a
		// missing reply ends in a timeout cancel.
		Message driverResponse = Message.obtain();
		driverResponse.what = OperationValue.SEND_DRIVER_RESPONSE;
		Bundle driverObj = new Bundle();
		driverObj.putString("driverResponse", driverObject.toString());
		driverResponse.setData(driverObj);
		mSessionThread.addToTaskList(new QueueItems(driverResponse, 1, System.currentTimeMillis()));
		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}



	public void sendRequestToServer(String s) {
		return;
	}

	/**
	 * This method is used to check whether server TTS is supported
	 */
	public boolean isServerTTSSupported() {
		// Returns false when no worker exists rather than throwing.
		if (mSessionThread != null) {
			return mSessionThread.isServerTTSSupported();
		}
		return false;
	}

	/**
	 * This method is used for start server session
	 *
	 * @param recoStateBundle of type Bundle
	 */
	public void prepareServerSession(Bundle recoStateBundle) {
		// The Bundle rides in msg.obj, not setData, so the worker must read obj for the PREPARE
		// task.
		Log.d(TAG, "SamsungHttpClient: prepareServerSession recoState " + recoStateBundle);
		Message prepareSessionMsg = Message.obtain();
		prepareSessionMsg.what = OperationValue.PREPARE;
		prepareSessionMsg.obj = recoStateBundle;
		if (mSessionThread == null) {
			VSFLog.error(TAG, " prepareServerSession() mSessionThread is null!!");
		} else {
			Thread.State state = mSessionThread.getState();
			boolean isAlive = mSessionThread.isAlive();
			VSFLog.info(TAG, " prepareServerSession() session thread state : " + state + " and isAlive : " + isAlive);
			VSFLog.saveLogIntoDB(TAG, " prepareServerSession() session thread state : " + state + " and isAlive : " + isAlive);
			// A live thread gets the task at once; a NEW thread is started first; a TERMINATED
			// thread cannot restart, so a whole new client is built instead.
			if (!isAlive) {
				VSFLog.saveLogIntoDB(TAG, "SesstionThread was not alive. Restarting it");
				if (state == Thread.State.TERMINATED) {
					// Nulling the singleton makes the getInstance call below construct a fresh
					// client with a new SessionThread instead of returning this one.
					mSamsungHTTPClient = null;
					// The old thread's buffered audio is reset and dropped, under its lock when
					// one exists, so sendAudioBufferToServer cannot write into it while this runs.
					Object streamLock = mSessionThread.mStreamLockObject;
					if (streamLock != null) {
						synchronized (streamLock) {
							if(mSessionThread.mSendDataCache != null) {
								mSessionThread.mSendDataCache.reset();
								mSessionThread.mSendDataCache = null;
							}
						}
					} else if(mSessionThread.mSendDataCache != null) {
						mSessionThread.mSendDataCache.reset();
						mSessionThread.mSendDataCache = null;
					}
					mSessionThread.mStreamLockObject = null;
					mSamsungHTTPClient = SamsungHTTPClient.getInstance(mClientSDKResponseListener, VoiceFrameworkService.getSerivceContext());
					// The prepare task goes to the new client's thread, and the method returns so
					// it is not also queued on the dead thread below.
					mSamsungHTTPClient.mSessionThread.addToTaskList(new QueueItems(prepareSessionMsg, 1, System.currentTimeMillis()));
					return;
				} else if (state == Thread.State.NEW) {
					mSessionThread.start();
				}
			}
			mSessionThread.addToTaskList(new QueueItems(prepareSessionMsg, 1, System.currentTimeMillis()));
		}
	}

	/**
	 * This handler receive all the response and send to listener
	 */
	private Handler samsungHTTPClientHandler = new Handler() {
		// Runs on the Looper thread the handler was bound to, so the cases below never run at the
		// same time as each other.
		public void handleMessage(android.os.Message message) {

			switch (message.what) {
			case OperationValue.ASR_RESULT:
				if (mClientSDKResponseListener != null) {
					// msg.obj must be a Properties; utterance, islast and utteranceid are read
					// from it.
					Properties properties = (Properties) message.obj;
					String asrResult = properties.getProperty("utterance");
					VSFLog.debug(TAG, "SVoice asr::" + asrResult);
					VSFLog.saveLogIntoDB(TAG, "SVoice asr::" + asrResult);
					boolean isLastUtterance = false;

					// Boolean.valueOf gives true only for the text true in any case; a missing
					// islast key yields false.
					isLastUtterance = Boolean.valueOf(properties.getProperty("islast"));
					if (isLastUtterance) {
						VSFLog.debug(TAG, "TEST_PLATFORM: RESULTS: asr result: " +
								((asrResult == null) ? "" : "\"" + asrResult + "\"")
						);
					}

					// The listener is called before renaming, and renaming only happens when a
					// listener exists.
					mClientSDKResponseListener.onAsrResponseReceived(properties);
					renamePCMFile(properties.getProperty("utteranceid"));
					VSFLog.saveLogIntoDB(TAG, "SVoice asr for audio file " + PcmDump.getFileName()
							+ " :: " + asrResult);
					VSFLog.saveLogIntoDB(TAG, "Utterence ID ::  " + properties.getProperty("utteranceid")
							+ "  , and STT is ::  " + asrResult);
				}
				break;
			case OperationValue.NLU_RESULT:

				// msg.obj must be a Properties whose result key holds the JSON response text.
				Properties nluProperties = (Properties) message.obj;
				String mNLUResult = nluProperties.getProperty("result");
				if (mNLUResult != null && !mNLUResult.isEmpty()) {

					String responseType = null;
					try {
						JSONObject mNLUCompleteREsponse = new JSONObject(mNLUResult);
						if(VSFLog.isDebugLoggingEnabled()) {
							System.out.println("TEST_PLATFORM: RESULTS: nlu result: \""+mNLUCompleteREsponse.toString(2)+"\"");
						}
						// optJSONObject gives null when result is missing, leaving responseType
						// null; optString gives an empty string when type is missing, so
						// {"result":{}} yields "".
						JSONObject mNLUJSONObject = mNLUCompleteREsponse.optJSONObject("result");
						if (mNLUJSONObject != null) {
							responseType = mNLUJSONObject.optString("type");
						}

						// A Driver Request response moves the state to 2 before the listener sees
						// it, and the later idle update is skipped for it.
						if (responseType != null && responseType.equalsIgnoreCase("Driver Request")) {

							Log.d("SystemState", "Updated by SHHTPClnt : OperationValue.NLU_RESULT");
							//System state will be updated to NLU Result
							StateManager.getInstance().updateSystemStates(2);

						}
					} catch (JSONException e) {
						// A parse failure sets state 1 and reports error 4, yet the raw result is
						// still passed to the listener below with responseType null.
						StateManager.getInstance().updateSystemStates(1);
						SVClientInternal.onError(4, null);


						Log.d(TAG, "JSONException " + e.toString());
					}

					if (mClientSDKResponseListener != null) {
						VSFLog.saveLogIntoDB(TAG, "SVoice nlu response:: " + mNLUResult);
						// we are canceling timeout as response is received
						samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);

						// The whole Message goes to the listener, which reads the result itself.
						mClientSDKResponseListener.onNluResponseReceived(message);
						// State returns to 1 for any parsed type other than Driver Request,
						// including an empty type, but not when responseType is null.
						if (responseType != null && !responseType.equalsIgnoreCase("Driver Request")) {
							//System state will be updated to IDLE
							StateManager.getInstance().updateSystemStates(1);

						}
					}
				} else {
					// A null or empty result is treated as a failure: state 1 and error 4, with no
					// listener call and the no-response timer left running.
					VSFLog.info(TAG, "NLU result received is empty or null");
					//System state will be updated to IDLE
					StateManager.getInstance().updateSystemStates(1);
					SVClientInternal.onError(4, null);

				}

				break;

			case OperationValue.PROCESS:
				// when audio length is greater than 40 seconds process/cancel command must be called
				VSFLog.saveLogIntoDB(TAG, "Trigger process call for audio 40 sec over");
				VSFLog.info(TAG, "Trigger process call for audio 40 sec over");
				// This PROCESS task is queued with 3 instead of the 1 that process() uses, and
				// recording is stopped at once.
				Message closeOutputMsg = Message.obtain();
				closeOutputMsg.what = OperationValue.PROCESS;
				mSessionThread.addToTaskList(new QueueItems(closeOutputMsg, 3, System.currentTimeMillis()));
				ClientSDKManager.getInstance().stopRecording();
				/* when mic request is completed, we start a time for request complete
				 * so, that we can detect server call to be timedout
				 */
				samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
				samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
				break;
			case OperationValue.START_WATCHING_RESPONSE:
				// Removing before re-posting keeps at most one pending no-response message, so
				// each request restarts the full delay rather than stacking timers.
				samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
				samsungHTTPClientHandler.sendEmptyMessageDelayed(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD, DEFAULT_TIMEOUT_VALUE);
				break;

			case OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD:
				// When the state is already 1 the timeout is ignored, so a result that arrived
				// without clearing the timer does not cause a cancel.
				if (StateManager.getInstance().getSystemState() != 1) {
					VSFLog.saveLogIntoDB(TAG, "SDK : cancelRequest got called because of default timeout");
					VSFLog.info(TAG, "SDK : cancelRequest got called because of default timeout");
					StateManager.getInstance().updateSystemStates(1);
					// Passes isTimeout true and no callback, so the listener is not told of the
					// cancel and learns of it through error 18.
					SamsungHTTPClient.this.cancelCurrentCommand(true, false);
					SVClientInternal.onError(18, null);
				}
				break;

			case OperationValue.PREPARE_CANCEL_CMD:
				// Unlike the no-response timeout, this path does not check the system state and
				// passes isTimeout false.
				VSFLog.saveLogIntoDB(TAG, "SDK : cancelRequest got called because of prepare timeout");
				VSFLog.info(TAG, "SDK : cancelRequest got called because of prepare timeout");
				StateManager.getInstance().updateSystemStates(1);
				SamsungHTTPClient.this.cancelCurrentCommand(false, false);
				SVClientInternal.onError(18, null);
				break;

			case OperationValue.SEND_TTS_TEXT_TO_SERVER:
				// A TTS reply stops the timer and returns the state to 1; with no listener the
				// state is still reset and error 32 is reported.
				if (mClientSDKResponseListener != null) {
					VSFLog.info(TAG, "SVoice SEND_TTS_TEXT_TO_SERVER::");
					// we are canceling timeout as response is received
					samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);

					mClientSDKResponseListener.onServerTTSResponseReceived(message);
					//System state will be updated to IDLE
					StateManager.getInstance().updateSystemStates(1);
				} else {
					VSFLog.info(TAG, "SVoice SEND_TTS_TEXT_TO_SERVER:: mClientSDKResponseListener is null");
					//System state will be updated to IDLE
					StateManager.getInstance().updateSystemStates(1);
					SVClientInternal.onError(32, null);
				}
				break;

			case OperationValue.NLG_RESULT:
				// NLG results are only forwarded; the timer and state are left unchanged here.
				if (mClientSDKResponseListener != null) {
					VSFLog.info(TAG, "SVoice NLG_RESULT::");
					mClientSDKResponseListener.onNLGResponseRecieved(message);
				}
				break;

			case OperationValue.SVOICE_EXCEPTION:
				VSFLog.saveLogIntoDB(TAG, "SVoiceException has occurred!");
				VSFLog.info(TAG, "SVOICE_EXCEPTION");
				Bundle setError = new Bundle();
				if (mClientSDKResponseListener != null) {
					// Only arg1 equal to 1 reaches the listener, with arg2 as the error code and
					// response_type set to Task Complete; other arg1 values are only logged.
					if (message.arg1 == 1) {
						VSFLog.info(TAG, "SVOICE_EXCEPTION 1");
						setError.putString("response_type", "Task Complete");
						mClientSDKResponseListener.onError(message.arg2, setError);
					}
				}

				// All four timer codes are cleared for every exception message, whatever arg1 is.
				samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
				samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
				samsungHTTPClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
				samsungHTTPClientHandler.removeMessages(OperationValue.PROCESS);
				break;
			case OperationValue.ASR_SET_STATE_TO_IDLE:

				StateManager.getInstance().updateSystemStates(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This method is used to rename file for pcm dump with utterance id
	 */
	private void renamePCMFile(String utteranceId) {
		// Nothing is renamed unless PCM dumping is on in the debug menu.
		if(DebugMenu.getInstance().dumpPCM) {
			//renaming PCM with NS
			if (renameDumpedFile(PcmDump.getFileNameNS(), "_withNS.pcm", utteranceId)) {
				PcmDump.setFileNameNS(utteranceId + "_withNS.pcm");
			}
			//renaming PCM without NS
			if (renameDumpedFile(PcmDump.getFileNameWithoutNS(), "_withoutNS.pcm", utteranceId)) {
				PcmDump.setFileNameWithoutNS(utteranceId + "_withoutNS.pcm");
			}
			//renaming spx file
			if (renameDumpedFile(PcmDump.getSpeexWriterFileName(), "_hd.spx", utteranceId)) {
				PcmDump.setSpeexWriterFileName(utteranceId + "_hd.spx");
			}
		}
	}

	/**
	 * This method is used to rename file
	 *
	 * @param extension string which indicates the extension of the file
	 * @return true if the dumped file existed and was renamed
	 */
	private boolean renameDumpedFile(String dumperFileName, String extension, String utteranceId) {
		// Returns false for a null name or a file that does not exist, otherwise the result of
		// File.renameTo; a null utteranceId still builds a name, starting with the text null.
		boolean isRenameSuccessFul = false;
		if (dumperFileName != null) {
			// renaming existing file
			File file = new File(Environment.getExternalStorageDirectory(), "N66_SVoice/PCM/" + dumperFileName);
			if (file.exists()) {
				File audioFile = new File(Environment.getExternalStorageDirectory(), "N66_SVoice/PCM/" + utteranceId + extension);
				isRenameSuccessFul = file.renameTo(audioFile);
			}
		}
		return isRenameSuccessFul;
	}

	/**
	 * The Bundle is attached with setData for the worker to read, and the timer is restarted so an
	 * NLG request that gets no answer is cancelled after the delay.
	 */
	@SuppressWarnings("deprecation")
	public void requestNLG(Bundle nlgBundle) {
		VSFLog.info(TAG, "requestNLG ");

		Message requestNLG = Message.obtain();
		requestNLG.what = OperationValue.REQUEST_NLG;
		requestNLG.setData(nlgBundle);
		mSessionThread.addToTaskList(new QueueItems(requestNLG, 1, System.currentTimeMillis()));

		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}

	@SuppressWarnings("deprecation")
	public void destroyEngine() {
		VSFLog.info(TAG, "onDestroy");

		// Pending handler messages are swept both before and after DESTROY is queued, so responses
		// or timers posted during the queueing are dropped too.
		removeAllMessages();
		Message destroyEngine = Message.obtain();
		destroyEngine.what = OperationValue.DESTROY;
		mSessionThread.addToTaskList(new QueueItems(destroyEngine, 3, System.currentTimeMillis()));

		removeAllMessages();
	}



	@SuppressWarnings("deprecation")
	public void sendPreProcessRequestToServer() {

		VSFLog.debug(TAG, "sendPreProcessRequestToServer");

		// Queues a PRE_PROCESS task with no payload and restarts the response timer like the other
		// requests.
		Message makPreprocessRequest = Message.obtain();
		makPreprocessRequest.what = OperationValue.PRE_PROCESS;
		mSessionThread.addToTaskList(new QueueItems(makPreprocessRequest, 1, System.currentTimeMillis()));

		samsungHTTPClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
		samsungHTTPClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
		samsungHTTPClientHandler.sendEmptyMessage(OperationValue.START_WATCHING_RESPONSE);
	}


	private void removeAllMessages() {

		// Removes pending handler messages one what code at a time; codes 5 and 6 are not in the
		// list, so messages with those codes stay queued.
		samsungHTTPClientHandler.removeMessages(0);
		samsungHTTPClientHandler.removeMessages(1);
		samsungHTTPClientHandler.removeMessages(2);
		samsungHTTPClientHandler.removeMessages(3);
		samsungHTTPClientHandler.removeMessages(4);
		samsungHTTPClientHandler.removeMessages(7);
		samsungHTTPClientHandler.removeMessages(8);
		samsungHTTPClientHandler.removeMessages(9);
		samsungHTTPClientHandler.removeMessages(10);
		samsungHTTPClientHandler.removeMessages(11);
		samsungHTTPClientHandler.removeMessages(12);
		samsungHTTPClientHandler.removeMessages(13);
		samsungHTTPClientHandler.removeMessages(14);
		samsungHTTPClientHandler.removeMessages(15);
		samsungHTTPClientHandler.removeMessages(16);
		samsungHTTPClientHandler.removeMessages(17);
		samsungHTTPClientHandler.removeMessages(18);
		samsungHTTPClientHandler.removeMessages(19);
		samsungHTTPClientHandler.removeMessages(20);
		samsungHTTPClientHandler.removeMessages(21);
		samsungHTTPClientHandler.removeMessages(22);
		samsungHTTPClientHandler.removeMessages(23);
		samsungHTTPClientHandler.removeMessages(24);
		samsungHTTPClientHandler.removeMessages(25);
		samsungHTTPClientHandler.removeMessages(26);

	}

}

/*
 * Runs one worker thread that drives a voice-server session through an SVoice client. Callers
 * queue prioritized QueueItems, and processTask takes them one at a time and turns each message
 * into a setState transition that opens, prepares, sends audio, processes, requests NLG or closes
 * on the server. The current state and mode decide which transitions are allowed, and they decide
 * when an OPEN or PREPARE is inserted first. A CancelThread with its own looper issues cancel
 * calls; it shares cclCancelCloseSyncObject with sessionClose so that cancel and close do not
 * interleave. Server replies arrive through SVoiceCallback, which parses result properties and
 * JSON, collects and decodes OPUS server TTS audio, and forwards ASR, NLU, NLG or exception
 * messages to the client handler, queuing a session close on errors.
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.SMTCodec.VoiceCodec;
import com.samsung.android.svoice.R;
import com.samsung.velvet.client.Type;
import com.samsung.vsf.constants.BixbyServerConstants;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.framework.RecognitionManager;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.logger.ClientLogger;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.LatencyAnalyzer;
import com.samsung.vsf.utils.PLMUtils;
import com.sec.svoice.api.SVoice;
import com.sec.svoice.api.SVoiceDNSLookupException;
import com.sec.svoice.api.SVoiceFatalException;
import com.sec.svoice.api.SVoiceIncompatibilityException;
import com.sec.svoice.api.SVoiceRPCTimeoutException;
import com.sec.svoice.api.SVoiceRuntimeException;
import com.sec.svoice.api.SVoiceSentinel;
import com.sec.svoice.api.SVoiceTcpConnectionException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *           Thread which is responsible for handling the CCL API with the server
 *           
 */
public class SessionThread extends Thread {
	//Exceptional handling for the NO AGENT Responses
	private static final String NOT_AGENT_RESPONSE = "NOT_AGENT_RESPONSE";
	private String TAG = "sessionThread";
	private String TAG_SERVERTTS = "SERVERTTS";
	/**
	 * Server connection used by every CCL call. configure builds it when it is null, and
	 * sessionOpen rebuilds it when the server names another endpoint. sessionClose and cleanUp
	 * destroy it and set it to null, so each later open creates a new one.
	 */
	private SVoice mSVoiceClient;
	/**
	 * Rebuilt on each configure call and handed to the new SVoice client, which reports prepare,
	 * ASR, NLU and NLG results through it.
	 */
	private SVoiceCallback cb = null;
	private Context mContext;
	/**
	 * Assigned inside CancelThread.run on that thread's own looper, so CancelThread.cancel posts
	 * to it only after that thread has started running.
	 */
	private Handler cancelHandler;
	private CancelThread cancelThread;
	/**
	 * Static, so its value survives across instances. sessionOpen stores the session id from each
	 * open here, and the next open sends it as prevsession only while the cached context id is
	 * still inside its validity window.
	 */
	private static String prevSessionID = "";
	/**
	 * Set from NLU results, from SET_CONTEXT and by CLEAR_CONTEXT, so it may be null or empty.
	 * Every reader checks that it is non-empty and that cachedContextIdValidityTime is non-zero
	 * and still in the future before using it.
	 */
	private String cachedContextId = "";
	// This is default time out Value for cached context Id
	private final long cachedContextIdDefaultTimeout = 360 * 1000; // 360 Seconds

	/**
	 * Static and updated from result.client.utteranceId of each NLU result. composeServerURL
	 * parses it as a millisecond timestamp.
	 */
	public static String currentUtteranceId = "";
	private ServerRequestJSONComposer mServerRequestJSONComposer;
	private Handler samsungClientHandler;
	/**
	 * Set when an NLU result has no agentResponses. The next process then skips closing the
	 * data|Send latency span, opens the NLU span instead and clears the flag.
	 */
	private boolean driverRequest = false;
	/**
	 * composeServerURL subtracts these milliseconds from the utterance timestamp to form the from
	 * bound and adds them to form the until bound.
	 */
	private static final int SERVER_URL_TIME_PADDING = 30000;

	/**
	 * Both static timestamps are reset in the finally block of every prepare. sendStartedTime is
	 * set again on the first audio packet, and sendLastTime after each send.
	 */
	public static long sendLastTime;
	public static long sendStartedTime;
		
	// Cached Context Id's Validity time which helps to take the decision of sending Context Id
	private long cachedContextIdValidityTime = 0;

	private static final String IS_RETRY_FOR_PREPARE = "isRetryForPrepare";
	/**
	 * retryForPrepare runs only while currentRetryCountForPrepare is below this value, so a failed
	 * prepare gets exactly one close-open-prepare retry. A send or process that reaches the server
	 * resets the count to 0.
	 */
	private int maxRetryCount = 1;//Maximum 1 retry will be done
	private int currentRetryCountForPrepare = 0;

	/**
	 * Ordered by the natural ordering of QueueItems. Producers on any thread add to it; only
	 * processTask takes from it, and flushTaskListItems or cleanUp clear it.
	 */
	private PriorityBlockingQueue<QueueItems> mTaskList;

	/**
	 * A PREPARE message sets this when msg.obj carries a Bundle. getNluParams then drops the
	 * cached context and builds the NLU configuration from that bundle. Server-TTS and NLG
	 * requests clear it.
	 */
	public boolean isRecoState;
	
	//Used to wake up the session thread when a new task is added
	private final Object mLockObject = new Object();
	/**
	 * Volatile so that addToTaskList on other threads sees whether the worker is running an item.
	 * It notifies the lock only when this flag is false.
	 */
	private volatile boolean isSessionThreadBusy = false;
	/**
	 * A non-BIXBY_MODE voice prepare resets this. The first send after it records sendStartedTime
	 * and removes the pending PREPARE_CANCEL_CMD timeout.
	 */
	private boolean isFirstPacket = true;
	/**
	 * When true, getAsrParams asks the server for metadata, and performASRLogging keeps that
	 * metadata in asrMeta.
	 */
	public static boolean isASRMetadataEnabled = false;
	public static String asrMeta = null;
	/**
	 * getAsrParams uses this to write LE or BE into the byteorder of the raw-audio content type.
	 */
	private boolean isLittleEndian = true;
	/**
	 * Collects the OPUS TTS chunks of one response. The end of each prepare creates it fresh, and
	 * releaseServerTTSComponents closes it and sets it to null, after which incoming chunks are
	 * not stored.
	 */
	private ByteArrayOutputStream serverTtsStream = null;
	/**
	 * Cleared at the start of each prepare, after an NLU error and after the stored response has
	 * been forwarded.
	 */
	private Properties tempArg1 = null; //stores the value of server response having ServerTTS stream.
	/**
	 * Created after each open and finalized on close. handleServerTTSBuffer uses it to read the
	 * header of the merged TTS stream and decode it.
	 */
	private VoiceCodec mCodec; //Decodes the OPUS server TTS buffer to PCM
	private final boolean useOpusEncoder = true;

	/**
	 * setCurrentMode moves the old value into mPreviousMode. setState reads mPreviousMode to
	 * detect a text-like request that follows a voice prepare.
	 */
	private int mCurrentMode = OperationValue.Mode.NONE;
	private int mPreviousMode = OperationValue.Mode.NONE;
	/**
	 * Guarded by stateSyncObject. While isCancelled is true, setCurrentStateValue accepts only
	 * CANCEL.
	 */
	private int currentState = OperationValue.State.CLOSE;
	
	/**
	 * Static and not final: the constructor raises it to 20000 ms when
	 * DeviceInfoUtils.checkForChineseModel returns true, which affects every instance. It is
	 * passed to time_out before each client call.
	 */
	public static int CCL_API_TIMEOUT_VALUE = 10000;
	public static final int CCL_CHINESE_API_TIMEOUT_VALUE = 20000;
	
	/**
	 * Held around the take in processTask and around each open, prepare, send, process, preProcess
	 * and nlgRequest client call.
	 */
	private final Object syncObject = new Object();
	/**
	 * Guards currentState for readers and writers on the worker, on CancelThread and in the
	 * callbacks.
	 */
	private final Object stateSyncObject = new Object();
	/**
	 * Held by sessionClose on the worker and by cancelCommand on CancelThread, so a close and a
	 * cancel never run on the client at the same moment.
	 */
	private final Object cclCancelCloseSyncObject = new Object();

	/**
	 * Static flag that is cleared in the finally blocks of process, sessionClose and
	 * cancelCommand.
	 */
	public static boolean isCommandProcessPlaced = false;
	
	
	/**
	 * Request type passed to prepare2, chosen in prepare from the mode and the input mode.
	 * setState also reads it to decide whether a dummy send is needed.
	 */
	private int flag=0;
	/**
	 * Message code that CancelThread's handler recognizes.
	 */
	private static final int CANCEL_COMMAND  = 1;
	/**
	 * Message code that sessHandler turns into a queued SESSION_CLOSE.
	 */
	private static final int MSG_SESSION_CLOSE  = 100;
			
	/**
	 * After a voice prepare, a PROCESS message is posted to the client handler with this 40000 ms
	 * delay. process, preProcess, requestNLG, sessionClose and cancelCommand remove it.
	 */
	private final int SPEECH_MAX_DURATION = 40000;

	/**
	 * Public so that producers can append encoded audio. The SEND state copies the buffer and
	 * resets it under mStreamLockObject, so bytes written after the copy go out with the next
	 * SEND.
	 */
	public ByteArrayOutputStream mSendDataCache;

	/**
	 * Lock shared by writers of mSendDataCache and by the SEND and dummy-send paths in setState.
	 */
	public Object mStreamLockObject;
	
	/**
	 * Two bytes written into the send cache and sent before a text-like process that follows a
	 * voice prepare with flag 3 or 11.
	 */
	private byte[] dummySendArray = new byte[] {0x01,0x01};
	public static final String ENABLE_DEBUG = "enable_debug";

	//Test Case SharedPreferences
	private SharedPreferences mTestCaseSharedPreferences;

	/**
	 * Unique id from the composer. configure creates a client only when it is non-empty, and the
	 * id also appears in the log lines.
	 */
	private String deviceId;
    /**
     * Delay for the PREPARE_CANCEL_CMD message posted after a voice prepare; the first audio send
     * removes that message.
     */
    public int PREPARE_TIMEOUT_VALUE = 10000;

	// Before sending requests to server, check with this flag if command is
	// cancelled or not
	// If this flag is TRUE, then DONT send any request to server
	private boolean isCancelled = false;

	// Set when the final server ASR result is received in parallel mode
	public static boolean isServerResponseReceived = false;

	// Boolean to store the current progress status of requests
	// If TRUE, then system is in middle of some other request
	private boolean isBusy = false;
    /**
     * The "nlu_version" preferences, reloaded by each performNLULogging, which stores nlu_bin and
     * nlu_data when they change.
     */
    private SharedPreferences nluVersionPrefs;
    /**
     * sessionOpen writes this from the ttscap reply, and OnServerTTSHelper writes it from a
     * background thread, so the value from whichever of them finishes last is kept.
     */
    private boolean isServerTTSSupported = false;
	/**
	 * Taken from the useservertts property of an NLU result. While it is true, the 5-argument
	 * resultNLU holds the result until the last TTS buffer arrives, and releaseServerTTSComponents
	 * clears it.
	 */
	private boolean isServerTTSReceived = false;
	/**
	 * These keys index the NLU result JSON. Its top object holds a result object carrying client,
	 * resultCode, agentResponses, type and engineVersion.
	 */
	private static final String NLU_RESP_JSON_RESULT = "result";
	private static final String NLU_RESP_JSON_RESULT_CODE = "resultCode";
	private static final String NLU_RESP_JSON_CLIENT = "client";
	private static final String NLU_RESP_JSON_VALUE = "value";
	private static final String NLU_RESP_JSON_MESSAGE = "message";
	private static final String NLU_RESP_JSON_AGENT_RESP = "agentResponses";
	private static final String NLU_RESP_JSON_DISPLAYTEXT= "displayText";
	private static final String NLU_RESP_JSON_SPOKENTEXT = "spokenText";
	private static final String NLU_RESP_JSON_UTTERANCE_ID = "utteranceId";
	private static final String NLU_RESP_JSON_CACHED_CONTEXT_ID = "cachedContextId";
	private static final String NLU_RESP_JSON_ENGINE_VERSION = "engineVersion";
	private static final String NLU_RESP_JSON_VERSION = "version";
	private static final String NLU_RESP_JSON_NLU_BIN = "nlu_bin";
	private static final String NLU_RESP_JSON_NLU_DATA = "nlu_data";
	private static final String NLU_RESP_JSON_ACTION = "action";
	private static final String NLU_RESP_JSON_TYPE = "type";

    /**
     * The order of steps matters. The composer must exist before configure reads the device id and
     * locale, and the queue and send cache are created before the cancel thread starts. The worker
     * loop runs only once the caller starts this thread.
     */
    SessionThread(Handler hand, Context context) {
		mContext = context;
		samsungClientHandler = hand;
		mServerRequestJSONComposer = new ServerRequestJSONComposer(context);
        VSFLog.saveLogIntoDB(TAG, "SessionThread initialized!");

		configure();

		mTaskList = new PriorityBlockingQueue<QueueItems>();

		// This write changes the static timeout shared by every instance, not only this one.
		if(DeviceInfoUtils.checkForChineseModel())
			CCL_API_TIMEOUT_VALUE = CCL_CHINESE_API_TIMEOUT_VALUE;

		mSendDataCache = new ByteArrayOutputStream();
		mStreamLockObject = new Object();

		startCancelThread();
	}

    /**
     * Static setter; the process, close and cancel paths clear the same flag in their finally
     * blocks.
     */
    public static void setIsCommandProcessPlaced(boolean isProcessPlaced){
        VSFLog.info("sessionThread", "setIsCommandProcessPlaced = " + isProcessPlaced );
        isCommandProcessPlaced = isProcessPlaced;
    }

    /**
     * Chooses host and port (the default constants, or the BixbyServerConstants pair in
     * BIXBY_MODE), builds a new callback and an SVoice client for them, and starts an
     * OnServerTTSHelper. When the device id is null or empty, mSVoiceClient is not assigned, and
     * the later client calls that check for null skip their work.
     */
    private void configure() {

		String serverIP = ServiceConstants.SERVER_HOST_IP;
		int port = ServiceConstants.PORT;
		Log.i(TAG, "create instance for svoice client");

        cb = new SVoiceCallback(this, samsungClientHandler);
        
		// Each handset needs a unique ID
        deviceId = mServerRequestJSONComposer.getUniqueId();
        VSFServiceUtils.updateServerBasedOnlanguage(mServerRequestJSONComposer.getCurrentLocale(), VoiceFrameworkService.getSerivceContext());
		
        // Only BIXBY_MODE overrides host and port. With no preference handler, the default
        // constants read above stay in place.
        if(SessionRuntime.getInstance().getRecogPrefHandler() != null &&
        		SessionRuntime.getInstance().getRecogPrefHandler().getClientMode() ==
        		SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE.getIntValue()){
			serverIP = BixbyServerConstants.SERVER_HOST_IP;
			port = BixbyServerConstants.PORT;
		}
	
        if(deviceId != null && !deviceId.isEmpty()){        
		    mSVoiceClient = new SVoice(serverIP, port,
				deviceId, cb, true, "/system/etc/security/cacerts/399e7759.0");
	    } else {
		    VSFLog.info(TAG, "CCL API : device id received is null or empty");
		}
		// Asks this server whether it speaks the current locale, before any session opens.
		new OnServerTTSHelper().execute();
	}

	/**
	 * Runs on the worker thread: it prepares a looper for that thread and then enters processTask,
	 * which keeps taking items while they arrive.
	 */
	@Override
	public void run() {

        VSFLog.saveLogIntoDB(TAG, "DEBUG : SDK : Session Thread run got called : ");
        Log.i(TAG, "DEBUG : SDK : Session Thread run got called : ");
		Looper.prepare(); 
		processTask();
	}
	
	/**
	 * 
	 *	Whenever a Task has to be Added to Task List it is added to priority queue
	 *  and it notifies the session thread that a task is set.
	 *  
	 * @param item task to be queued
	 * @return true if the task was queued
	 */
	public boolean addToTaskList(QueueItems item) {
		// Returns false only when add or the logging throws. The item is queued before the busy
		// check, so a worker that is about to sleep rechecks the queue inside the lock and finds
		// it there.
		boolean ret = false;

		try {
			mTaskList.add(item);
			VSFLog.saveLogIntoDB(TAG, "CCL API : addToTaskList: item: " + item.getMessageObject().what);
			VSFLog.info(TAG, "CCL API : addToTaskList: item: " + item.getMessageObject().what);

			// The notify is skipped while the worker is busy, because the worker re-reads the
			// queue before every wait.
			if(!isSessionThreadBusy) {
				synchronized (mLockObject) {
					VSFLog.saveLogIntoDB(TAG, "addToTaskList: lockobject notified");
					VSFLog.info(TAG,"addToTaskList: lockobject notified");
					mLockObject.notify();
				}
			}
			
			ret = true;

		} catch (Exception e) {
			VSFLog.info(TAG, "Exception ==> " + e.getMessage());
		}

		return ret;
	}

	/**
	 * 
	 * If the TaskList is empty then it holds on until it is notified by addToTaskList().
	 * 
	 * Once notified it picks up the requests in priority order
	 * and takes decisions like open(), close(), prepare(), process(), send()
	 * 
	 */
	private void processTask() {
		// Endless loop that sleeps on mLockObject while the queue is empty and otherwise takes one
		// item and runs its case; only a null item or message makes it return.
		while (true) {
			if (mTaskList != null) {
				// Task is empty, so the SessionThread sleeps until a new task is added.
				if (mTaskList.isEmpty()) {
					synchronized (mLockObject) {
						try {
							VSFLog.saveLogIntoDB(TAG, "Inside processTask while loop; task is empty so sleeping : ");
							VSFLog.info(TAG, "Inside processTask while loop; task is empty so sleeping : ");
							
							// Cleared inside the lock before the queue is checked again, so a task
							// added after the check outside the lock either is seen here or finds
							// the flag false and notifies once this thread is waiting.
							isSessionThreadBusy = false;
							
							// Rechecked under the lock, so an item added between the outer check
							// and this point is taken without waiting.
							if (mTaskList.isEmpty())
								mLockObject.wait();
						} catch (InterruptedException e) {
							VSFLog.info(TAG, "Exception ==> " + e.getMessage());
						}
					}
					continue;
				}

				if (!mTaskList.isEmpty()) {
					// While this flag is true, addToTaskList does not notify, and the worker finds
					// new items on its next pass.
					isSessionThreadBusy = true;

					QueueItems messageItem = null;
					// If cancel empties the queue from another thread after the emptiness check,
					// take blocks here until the next add.
					synchronized (syncObject) {
						try {
							messageItem = mTaskList.take();
						} catch (InterruptedException e) {
							VSFLog.info(TAG, "Exception ==> " + e.getMessage());
						}
					}

					// A null item or a null message falls through to the return below, which ends
					// processTask, run and the worker thread.
					if (messageItem != null) {
						Message msg = messageItem.getMessageObject();

						if (msg != null) {
							VSFLog.info(TAG,"CCL API: msg queue item taken: " + msg.what);
							VSFLog.saveLogIntoDB(TAG, "CCL API: msg queue item taken: " + msg.what);

							// States: 0 none/close, 1 open, 2 prepare, 3 send, 4 process, 5 cancel, 6 preprocess, 7 NLG request
							switch (msg.what) {
								case OperationValue.SESSION_OPEN:
									setState(OperationValue.State.OPEN, null);
									break;

								// While a voice command is being processed, further audio is
								// dropped by clearing the queue and the send cache. Otherwise the
								// SEND state sends whatever the cache holds.
								case OperationValue.SEND_BUFFER:
									if (getCurrentState() == OperationValue.State.PROCESS && getCurrentMode() == OperationValue.Mode.VOICE_COMMAND)
										flushTaskListItems();
									else
										setState(OperationValue.State.SEND, msg.getData());
									break;

								// Resets the context, the mode and the busy flags so the next
								// request starts fresh. The cancel flag is cleared only after the
								// close, so a cancel still in effect makes sessionClose skip the
								// server close call while it still destroys the client.
								case OperationValue.SESSION_CLOSE:
									VSFLog.info(TAG, "clossing session");

									cachedContextId = "";
									DebugMenu.getInstance().currentSessionId = "";

									setCurrentMode(OperationValue.Mode.NONE);
									mPreviousMode = OperationValue.Mode.NONE;
									isSessionThreadBusy = false;
									setState(OperationValue.State.CLOSE, null);
									setCancelFlag(false);
									isBusy = false;
									break;

								// Text-like requests insert a PREPARE when the state is OPEN,
								// PROCESS, CANCEL or CLOSE, and PREPARE opens the session itself
								// when needed. From PREPARE or SEND the process runs directly.
								// Example: from CLOSE this runs open, prepare with flag 2 or 10,
								// then process with textData.
								case OperationValue.SEND_TEXT:
									setCurrentMode(OperationValue.Mode.TEXT_COMMAND);
									if (getCurrentState() == OperationValue.State.OPEN || getCurrentState() == OperationValue.State.PROCESS || getCurrentState() == OperationValue.State.CANCEL
											|| getCurrentState() == OperationValue.State.CLOSE) {
										setState(OperationValue.State.PREPARE, null);
									}
									setState(OperationValue.State.PROCESS, msg.getData());
									break;

								// Same prepare-then-process pattern as SEND_TEXT, in LIST_ITEM
								// mode.
								case OperationValue.LIST_ITEM:
									setCurrentMode(OperationValue.Mode.LIST_ITEM);
									if (getCurrentState() == OperationValue.State.OPEN || getCurrentState() == OperationValue.State.PROCESS || getCurrentState() == OperationValue.State.CANCEL
											|| getCurrentState() == OperationValue.State.CLOSE) {
										setState(OperationValue.State.PREPARE, null);
									}
									setState(OperationValue.State.PROCESS, msg.getData());
									break;

								// A Bundle in msg.obj marks a reco-state request; when msg.obj is
								// null, isRecoState is cleared.
								case OperationValue.PREPARE:
									Bundle recoStateBundle = (Bundle) msg.obj;
									isRecoState = recoStateBundle != null;
									setCurrentMode(OperationValue.Mode.VOICE_COMMAND);
									setState(OperationValue.State.PREPARE, recoStateBundle);
									break;

								// Message code 12 closes the session without the context and mode
								// reset that SESSION_CLOSE does.
								case 12:
									setState(OperationValue.State.CLOSE, null);
									break;

								// Same prepare-then-process pattern as SEND_TEXT, in SEND_COMMAND
								// mode.
								case OperationValue.SEND_COMMAND:
									setCurrentMode(OperationValue.Mode.SEND_COMMAND);
									if (getCurrentState() == OperationValue.State.OPEN || getCurrentState() == OperationValue.State.PROCESS || getCurrentState() == OperationValue.State.CANCEL
											|| getCurrentState() == OperationValue.State.CLOSE) {
										setState(OperationValue.State.PREPARE, null);
									}
									setState(OperationValue.State.PROCESS, msg.getData());
									break;

								// No prepare is inserted here; the PROCESS state accepts this mode
								// only from OPEN or PROCESS.
								case OperationValue.SEND_DRIVER_RESPONSE:
									setCurrentMode(OperationValue.Mode.DRIVER_RESPONSE);
									setState(OperationValue.State.PROCESS, msg.getData());
									break;

								case OperationValue.CLEAR_CONTEXT:
									// After this, getNluParams uses no cached context until a new
									// one is parsed from an NLU result or set by SET_CONTEXT.
									if (cachedContextId != null) {
										cachedContextId = null;
									}
									break;

								// In voice mode, a PROCESS that arrives while already processing
								// clears the queue, and one that arrives from SEND moves to
								// PROCESS. In any other mode it only removes pending watch and
								// no-response messages from the client handler.
								case OperationValue.PROCESS: {
									int currentState = getCurrentState();
									int currentMode = getCurrentMode();

									if (currentState == OperationValue.State.PROCESS && currentMode == OperationValue.Mode.VOICE_COMMAND) {
										flushTaskListItems();
									} else if (currentMode == OperationValue.Mode.VOICE_COMMAND) {
										if (currentState == OperationValue.State.SEND) {
											setState(OperationValue.State.PROCESS, null);
										}
									} else {
										VSFLog.info(TAG, "Remove the watching response messages");
										samsungClientHandler.removeMessages(OperationValue.START_WATCHING_RESPONSE);
										samsungClientHandler.removeMessages(OperationValue.NORESPONSE_FROM_SERVER_CANCEL_CMD);
									}
									break;
								}

								// Same prepare-then-process pattern in SERVER_TTS_COMMAND mode;
								// clearing isRecoState keeps later NLU parameters from using a
								// stale reco bundle.
								case OperationValue.SEND_TTS_TEXT_TO_SERVER:
									setCurrentMode(OperationValue.Mode.SERVER_TTS_COMMAND);
									if (getCurrentState() == OperationValue.State.OPEN || getCurrentState() == OperationValue.State.PROCESS || getCurrentState() == OperationValue.State.CANCEL
											|| getCurrentState() == OperationValue.State.CLOSE) {
										setState(OperationValue.State.PREPARE, null);
									}
									setState(OperationValue.State.PROCESS, msg.getData());
									isRecoState = false;
									break;

								case OperationValue.SET_CONTEXT:
									// Only the id is replaced. The validity time stays as it was,
									// so the id is used only while an earlier NLU result's
									// validity time is still in the future.
									cachedContextId = msg.getData().getString("SET_CONTEXT", "");
									break;

								// A pre-process request is sent only mid-stream: in voice mode
								// with the state at SEND.
								case OperationValue.PRE_PROCESS: {
									int currentPreProcessState = getCurrentState();
									int currentPreProcessMode = getCurrentMode();
									VSFLog.debug(TAG, "sendPreProcessRequestToServer currentState = "+currentPreProcessState+ "currentMode ="+currentPreProcessMode);

									if (currentPreProcessState == OperationValue.State.SEND && currentPreProcessMode == OperationValue.Mode.VOICE_COMMAND) {
										setState(OperationValue.State.PRE_PROCESS, null);
									}
									break;
								}

								case OperationValue.DESTROY:
									VSFLog.debug(TAG, "DESTROY");
									// Closes the session and clears the queue, but the loop keeps
									// running and takes later items.
									cleanUp();
									break;

								case OperationValue.REQUEST_NLG:
									VSFLog.info(TAG, "request NLG");
									if (getCurrentState() != OperationValue.State.OPEN && getCurrentState() != OperationValue.State.PROCESS && getCurrentState() != OperationValue.State.CANCEL
											&& getCurrentState() == OperationValue.State.CLOSE) {
									}
									// The REQUEST_NLG state opens the session first when it is not
									// OPEN, PREPARE or PROCESS.
									setState(OperationValue.State.REQUEST_NLG, msg.getData());
									isRecoState = false;
									break;

								default:
									break;
							}
							// Returns to the top of the loop to sleep or take the next item.
							continue;
						}
						VSFLog.info(TAG,"msg is null  ");
					} else {
						VSFLog.info(TAG,"messageItem is null ");
					}
					return;
				}
			}
		}
	}

	/**
	 * Set current mode of operation
	 * @param mode  - mode value to be set
	 */
	private synchronized void setCurrentMode(int mode) {
        // Synchronized on the instance, the same monitor setCurrentStateValue takes, so the mode
        // and previous mode change together.
        VSFLog.saveLogIntoDB(TAG, "setCurrentMode :: newMode :" + mode);
        VSFLog.info(TAG,"setCurrentMode :: newMode :" + mode);
		
		mPreviousMode = mCurrentMode;
		mCurrentMode = mode;
	}

	/**
	 * 
	 * Get the currentMode that is running.
	 * @return current mode value
	 */
	private synchronized  int getCurrentMode() {
		// Synchronized reader; callbacks on other threads use it to check the voice mode.
		VSFLog.info(TAG, "getCurrentMode : " + mCurrentMode);
		return mCurrentMode;
	}
	
	/**
	 * 
	 * Get the previous mode of operation called before
	 * @return previous mode value
	 */
	private int getPreviousMode() {
		// Read without the monitor, only on the worker inside setState.
		return mPreviousMode;
	}

	/**
	 * Set the current state of operation that can be Open, Prepare, Send, Process
	 * Internal Operation of SessionThread to change the current state
	 * 
	 * @param state  - the new state value to be set e.g prepare, open, close.
	 */
	private void setState(int state, Bundle msgdata) {

        VSFLog.saveLogIntoDB(TAG,"setState :: newState :" + state);
        VSFLog.info(TAG,"setState :: newState :" + state);
		// Set on every transition. The callbacks, cancelCommand, handleExceptionState and
		// sendExceptionMessage clear it, and isCurrentlyBusy reads it to decide whether cancel
		// must reach the server.
		isBusy = true;
		switch (state) {
			// A retry close passes IS_RETRY_FOR_PREPARE = true, so sessionClose keeps the queued
			// items that follow the failed prepare.
			case OperationValue.State.CLOSE: {
				boolean isRetryForPrepare = false;
				if (msgdata != null && msgdata.containsKey(IS_RETRY_FOR_PREPARE)) {
					isRetryForPrepare = msgdata.getBoolean(IS_RETRY_FOR_PREPARE);
				}
				sessionClose(isRetryForPrepare);
				break;
			}

			case OperationValue.State.OPEN:
				// Open is allowed only from CANCEL or CLOSE. From any other state,
				// sendExceptionMessage reports code 17 and closes the session.
				if (getCurrentState() != OperationValue.State.CANCEL && getCurrentState() != OperationValue.State.CLOSE) {
					VSFLog.info(TAG, "Session State is not cancel/close during Open() Call");
					sendExceptionMessage();
					break;
				}
				sessionOpen();
				break;
	
			case OperationValue.State.PREPARE:
				// A second PREPARE while one is current is ignored, so repeated voice prepares do
				// not reset flag or the TTS stream.
				if (getCurrentState() == OperationValue.State.PREPARE) {
					VSFLog.info(TAG, "Session State is already in Prepare . Ignore Prepare Request");
					break;
				}
				// From any state other than OPEN or PROCESS the session opens first, and the
				// prepare is retried only if the open left the state at OPEN. Example: CLOSE leads
				// to sessionOpen and then prepare(msgdata); an open that fails or is cancelled
				// stops here.
				if (getCurrentState() != OperationValue.State.OPEN && getCurrentState() != OperationValue.State.PROCESS) {
					setState(OperationValue.State.OPEN, null);
					if (getCurrentState() == OperationValue.State.OPEN) {
						setState(OperationValue.State.PREPARE, msgdata);
					}
					break;
				}
				prepare(msgdata);
				break;
	
			case OperationValue.State.SEND:
				// Audio is sent only while preparing or sending. In CANCEL the request is only
				// logged, and in other states it is dropped without a trace.
				if (getCurrentState() == OperationValue.State.PREPARE || getCurrentState() == OperationValue.State.SEND) {
					if (mSendDataCache.size() > 0) {

						VSFLog.info(TAG, "OperationValue.State.SEND mSendDataCache.size() > 0");

						byte [] sendBuf = null;

						if(mStreamLockObject != null)
							synchronized(mStreamLockObject) {
								sendBuf = mSendDataCache.toByteArray();
								VSFLog.info(TAG, "OperationValue.State.SEND copy mSendDataCache");
								mSendDataCache.reset();
							}

						VSFLog.info(TAG, "OperationValue.State.SEND sendBufferToServer");
						sendBufferToServer(sendBuf);
					} else {
						// An empty cache means an earlier SEND already carried this audio, so this
						// one only sleeps 10 ms to slow down a tight run of SEND messages.
						Log.v("Robin", "Skip empty send: Buffer already sent in piggybacking");
						try {
							Thread.sleep(10);//add small delay to reduce the loop rate.
						} catch (InterruptedException e) {
							VSFLog.info(TAG, "Exception ==> " + e.getMessage());
						}
					}
				} else if (getCurrentState() == OperationValue.State.CANCEL) {
					Log.v(TAG, "Send received but state is in CANCEL");
				}
				break;
	
			// Decides from the mode whether the state allows a process call: voice needs SEND,
			// text-like modes need PREPARE or SEND, and driver responses need OPEN or PROCESS. Any
			// other case is ignored.
			case OperationValue.State.PROCESS: {
				boolean canProcess = false;
				switch (mCurrentMode) {
					case OperationValue.Mode.VOICE_COMMAND:
						if (getCurrentState() == OperationValue.State.SEND)
							canProcess = true;
						break;
				
					case OperationValue.Mode.TEXT_COMMAND:
					case OperationValue.Mode.SEND_COMMAND:
					case OperationValue.Mode.LIST_ITEM:
					case OperationValue.Mode.SERVER_TTS_COMMAND:
						if (getCurrentState() == OperationValue.State.PREPARE || getCurrentState() == OperationValue.State.SEND) {
							// A dummy send is appended when switching from voice mode with NLU enabled
							if (getCurrentState() == OperationValue.State.PREPARE && getPreviousMode() == OperationValue.Mode.VOICE_COMMAND && (flag == 3 || flag == 11)) {
								if(mStreamLockObject != null)
									synchronized(mStreamLockObject) {
										if(mSendDataCache != null){
											VSFLog.info(TAG, "setState :: DummySend Called");
											mSendDataCache.write(dummySendArray, 0, dummySendArray.length);
										}
									}
									
								Bundle dummysend = new Bundle();
								// The nested SEND drains the cache, which now holds the dummy
								// bytes; sendBufferToServer sets the state to SEND, and process
								// then runs from there.
								setState(OperationValue.State.SEND, dummysend);
							}

							canProcess = true;
						}
						break;
											
					case OperationValue.Mode.DRIVER_RESPONSE:
						if (getCurrentState() == OperationValue.State.OPEN || getCurrentState() == OperationValue.State.PROCESS) {
							canProcess = true;
						}
						break;				
					
					default:
						break;
				}
				
				if (canProcess) {
					process(msgdata);
				}
				break;
			}

			// Pre-process is allowed only for a voice command whose audio is streaming.
			case OperationValue.State.PRE_PROCESS: {
				boolean canSendPreprocess = false;
				switch(mCurrentMode) {
					case OperationValue.Mode.VOICE_COMMAND:
						if (getCurrentState() == OperationValue.State.SEND) {
							canSendPreprocess= true;
						}
						break;

					default:
						break;
				}
				VSFLog.debug(TAG, "sendPreProcessRequestToServer "+ "isStateValid = "+canSendPreprocess);
				if (canSendPreprocess) {
					preProcess(msgdata);
				}
				break;
			}
					
			// Like PREPARE, except that PREPARE also counts as a ready state. A session in CLOSE
			// or CANCEL is opened first, and the request is retried only if the open succeeded.
			case OperationValue.State.REQUEST_NLG: {
				int currentState = getCurrentState();
				
				if (currentState != OperationValue.State.OPEN && currentState != OperationValue.State.PREPARE && currentState != OperationValue.State.PROCESS) {
					setState(OperationValue.State.OPEN, null);
					if (getCurrentState() == OperationValue.State.OPEN) {
						setState(OperationValue.State.REQUEST_NLG, msgdata);
					}
					break;
				}
				requestNLG(msgdata);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Set the current state of operation that can be Open, Prepare, Send, Process
	 * Whenever current state needs to be updated and per operation happening.
	 * Internal Operation of SessionThread to change the current state
	 * 
	 * @param state  - the new state value to be set e.g prepare, open, close.
	 */
	private synchronized void setCurrentStateValue(int state) {
        synchronized (stateSyncObject) {
            VSFLog.info(TAG,"setCurrentState: currentstate:"+currentState +", newState:"+state+", is cancelled:: "+isCancelled);
            if (!isCancelled) {
                currentState = state;
            } else {
                if(state == OperationValue.State.CANCEL) {
                    currentState = state;
                } else {
                    VSFLog.info(TAG,"Cannot update state as command is cancelled");
                }
            }
        }
	}
	
	/**
	 * Return the current state of operation 
	 * 
	 * @return state  - the current state value e.g prepare, open, close.
	 */
	 public int getCurrentState() {
         // Called from the worker, CancelThread and the callbacks, so it always goes through
         // stateSyncObject.
         synchronized (stateSyncObject) {
            VSFLog.info(TAG,"getCurrentState: " + currentState);
            return currentState;
         }
	 }

	/**
	 * If during running mode of the Session thread you want to flush off the contents of the queue
	 * Example of usage Cancel() received, then the queued states are flushed off.
	 */
	public void flushTaskListItems() {
		if(mSendDataCache != null)
			mSendDataCache.reset();

		VSFLog.info(TAG,"CCL API: clear queue");
		
		if (mTaskList != null) {
			   mTaskList.clear();
		}
	}

	/**
	 * Send request for Open() of connection for Server
	 */
	private void sessionOpen() {
		// Rebuilds the client after a close or cleanUp destroyed it; configure can still leave it
		// null when there is no device id.
		if (mSVoiceClient == null) {
			configure();
			Log.i(TAG, "create instance for svoice client");
		}

		PLMUtils.requestSync(false, mContext);

		try {
			
		    Properties ret = null;
			// When a cancel is in effect nothing is sent and the state is not changed, so a caller
			// waiting to see OPEN skips the prepare that depends on it.
			if (!isCancelled) {

                synchronized (syncObject) {
					int rCounter = 0;
					setCurrentStateValue(OperationValue.State.OPEN);
					// Ends when open returns nothing, when isValidEndpoint is missing, empty or
					// "true", or when permission is "1". Otherwise the server has named another
					// endpoint: the client is rebuilt there and open runs again, at most 5 times
					// in total.
					while (rCounter < 5) {
						rCounter++;
							
                        Properties deviceinfo = new Properties();
						
						String locale =  mServerRequestJSONComposer.getCurrentLocale();
						// CCL expects hyphenated locales like ko-KR / en-US
						locale = locale.replace("_", "-");
						deviceinfo.put("locale", locale);

						VSFLog.info(TAG, "CCL API: Open() locale : " + locale);

						String serviceinfo = DeviceInfoUtils.getModelAndVersion();
						deviceinfo.put("serviceinfo", serviceinfo);
						// Previous session id is sent only while the cached context id is still valid
                        if (prevSessionID != null && prevSessionID.trim().length() > 0) {
							if (cachedContextId != null && !cachedContextId.isEmpty()
                                    && cachedContextIdValidityTime != 0 && System.currentTimeMillis() < cachedContextIdValidityTime) {
								deviceinfo.put("prevsession", prevSessionID);
							}
							else {
								Log.i(TAG, "SessionOpen Reset prevSessionID");
								prevSessionID = "";
								deviceinfo.put("prevsession", prevSessionID);
							}
						}
						deviceinfo.put("usehash", "true");
						deviceinfo.put("ttscap", "true");
						
						deviceinfo.put("client_log", ClientLogger.getInstance().getOpenClientLog());
						
						// currentendpoint is sent only when a preference handler exists and its
						// client mode is not BIXBY_MODE.
						if(SessionRuntime.getInstance().getRecogPrefHandler() != null &&
								SessionRuntime.getInstance().getRecogPrefHandler().getClientMode() !=
								SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE.getIntValue()){
							deviceinfo.put("currentendpoint", ServiceConstants.SERVER_HOST_IP);
						}

						long startTime = System.currentTimeMillis();

						LatencyAnalyzer.addMileStone("open", "openIn");
						LatencyAnalyzer.d("CCL", Type.START, "open", null);
							
						ret = mSVoiceClient.open(deviceinfo);

						// Calculate APIs actual latency
						// Values will be used for logging
						long endTime = System.currentTimeMillis();
						long timeTaken = endTime - startTime;
				        LatencyAnalyzer.d("CCL", Type.END, "open", null);
				        LatencyAnalyzer.addMileStone("open", "openOut");
						ClientLogger.getInstance().setOpenLatency(timeTaken);
						
						// A null or empty reply ends the loop, and the session id step below is
						// skipped.
						if ((ret == null) || (ret.size() == 0)) {
							VSFLog.info(TAG, "CCL API: Open() Info is null");
							break;
						}

						// Any ttscap value, even an empty one, counts as server TTS support.
						String getTTSCapacity = ret.getProperty("ttscap");
						
						VSFLog.info(TAG,"getTTSCapacity: " + getTTSCapacity);
						if (getTTSCapacity != null) {
                            isServerTTSSupported = true;
                            VSFLog.info(TAG_SERVERTTS, "sessionOpen getTtsCapacity Supported");
						}
						else {
                            isServerTTSSupported = false;
                            VSFLog.info(TAG_SERVERTTS, "sessionOpen getTtsCapacity not Supported");
						}
						
                        String isValid = ret.getProperty("isValidEndpoint");
						VSFLog.info(TAG, "CCL API: Open() isValid : " + isValid);

						if ((isValid == null) || (isValid.length() <= 0) || isValid.equalsIgnoreCase("true")) {
							break;
						}

                        String permission = ret.getProperty("permission");
						VSFLog.info(TAG, "CCL API: Open() Permission " + permission);
						
						if ( (permission != null) && (permission.length() >= 0) && (permission.equalsIgnoreCase("1") == true)) {
							VSFLog.info(TAG, "CCL API: Open() Device is BLOCKED ");
							break;
						}	

						// Server asked to move to another endpoint, so the client is recreated
						String serverEndPoint = ret.getProperty("serverEndpoint");
                        // The static host is overwritten with the redirect target, which configure
                        // then reads when it builds the new client.
                        ServiceConstants.SERVER_HOST_IP = serverEndPoint;

						mSVoiceClient.destroy();
						mSVoiceClient = null;
					
						configure();
					
						Log.i(TAG, "create instance for svoice client");
						VSFLog.saveLogIntoDB(TAG, "create instance for svoice client");
										
						VSFLog.info(TAG,"CCL API: Open() rCounter " + rCounter);
					}

					//default values for cachedContextInfo
					if (cachedContextId != null) {
					  cachedContextId = null;
					}
					cachedContextIdValidityTime =  0;

					if (ret != null && ret.size() != 0) {
						String id = ret.getProperty("sessionid");
						
						// A missing session id keeps the previous prevSessionID and debug session
						// id.
						if (id != null && !id.isEmpty()) {
							VSFLog.info(TAG, "CCL API: Open() Session id : " + id);
							prevSessionID = id; // For new session being Opened saving this.
							
							DebugMenu.getInstance().currentSessionId = id; //For debug menu for current session
						}
					}																

				}
			}
     		
			mCodec = new VoiceCodec();
            
        } catch(Exception e) {
			VSFLog.info(TAG, "CCL API:  SVoiceClient.sessionopen() exception : " + e);
			VSFLog.saveLogIntoDB(TAG, "CCL API:  SVoiceClient.sessionopen() exception : " + e);
			handleExceptionState(e);
		}

		mCodec = new VoiceCodec();
	}

		/**
		 * Once a connection is opened for sending request to Server, prepare is sent.
		 * Prepare is sent to know client is ready to accept instructions before sending utterances
		 * 
		 * Set Message Timeout which sets that within the timeout server response should come
		 *
		 */

		private void prepare(Bundle bundle) {
			
		    VSFLog.info(TAG, "Currently configured server for NLU is on prepare "+ ServiceConstants.SERVER_HOST_IP);

			flag = 0;
			isServerResponseReceived = false;
						
            VSFLog.info(TAG, "CCL API: Prepare() IN " + "Mode:" + mCurrentMode + ", sessionId: "
                    + DebugMenu.getInstance().currentSessionId + " , deviceid: " + deviceId
                    + " , cachedContextId: " + cachedContextId);

			String isCensored = "true";
			Properties asrinfo = null;
			Properties nluinfo = null;
			Properties ttsinfo = null;
			
			// A snapshot used to choose the parameter sets; the send step below reads mCurrentMode
			// again.
			int currentMode = mCurrentMode;
            
            tempArg1 = null; //Reset stored tempArg1 in the case of new utterance    
            
            // Defaults used when no preference handler exists: GLOBAL_MODE and ASR_NLU_TTS, which
            // gives flag 11 for voice.
            int clientMode = SVConstants.RecognitionConfig.ClientMode.GLOBAL_MODE.getIntValue();
            int inputMode = SVConstants.RecognitionConfig.InputMode.ASR_NLU_TTS.getIntValue();
            
            if(SessionRuntime.getInstance().getRecogPrefHandler() != null) {
            	clientMode = SessionRuntime.getInstance().getRecogPrefHandler().getClientMode();
            	inputMode = SessionRuntime.getInstance().getRecogPrefHandler().getInputMode();
            }

			switch (currentMode) {
				case OperationValue.Mode.VOICE_COMMAND:
	
                    if (DebugMenu.getInstance().isOnlyASRTest
                            || inputMode == SVConstants.RecognitionConfig.InputMode.ASR
                            .getIntValue()) { //ASRonly mode Flag 
                        VSFLog.info(TAG, "CCL API: Prepare() ASR only Mode");
						flag= 1;
					} else if(inputMode == SVConstants.RecognitionConfig.InputMode.ASR_NLU
							.getIntValue()){
						VSFLog.info(TAG, "CCL API: Prepare() N66_ASR_NLU_MODE only Mode");
						flag= 3;
					}else {
						VSFLog.info(TAG, "CCL API: Prepare() N66_ASR_NLU_TTS_MODE only Mode");
						flag= 11;
					}
					
					if(bundle != null) 
                        VSFLog.info(TAG, "BIXBY : recoStateBundle : " + bundle.toString());

					// When SessionRuntime.isSendBuffer is false the audio is declared as speex
					// with a header byte, otherwise as raw PCM. Example: at a 16000 Hz mic rate
					// getAsrParams writes audio/raw;coding=linear;sampleRate=16000;byteorder=LE.
					if (SessionRuntime.isSendBuffer == false) { // listening mode

                        VSFLog.info(TAG, " listening mode ");
						
                        if (clientMode == SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE
								.getIntValue()) {
							asrinfo = BixbyServerRequestJSONComposer.getAsrParams(
                                    "audio/x-speex-with-header-byte", RecognitionManager.getMicSampleRate(),
									isLittleEndian, mServerRequestJSONComposer.getCurrentLocale(), isCensored, bundle, mContext);
						} else {
							asrinfo = getAsrParams(
                                    "audio/x-speex-with-header-byte", RecognitionManager.getMicSampleRate(),
									isLittleEndian, mServerRequestJSONComposer.getCurrentLocale(), isCensored, bundle);
						}
					
					} else {
						
						if(clientMode == SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE
								.getIntValue()) {
							asrinfo = BixbyServerRequestJSONComposer.getAsrParams(
                                "audio/raw",
								RecognitionManager.getMicSampleRate(),isLittleEndian, mServerRequestJSONComposer.getCurrentLocale(), isCensored, bundle, mContext);
                        } else {
                        	VSFLog.info(TAG, " Streaming mode ");
							asrinfo = getAsrParams(
                                "audio/raw",
								RecognitionManager.getMicSampleRate(),isLittleEndian, mServerRequestJSONComposer.getCurrentLocale(), isCensored, bundle);
						}
					}
	
					// ASR-only requests send an empty NLU property set.
					if (DebugMenu.getInstance().isOnlyASRTest
							|| (inputMode == SVConstants.RecognitionConfig.InputMode.ASR
									.getIntValue())) {
                        VSFLog.info(TAG, "CCL API: Prepare() ASR only Mode");

						nluinfo = new Properties();
					} else {
                        if (clientMode == SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE
									.getIntValue()) {
								nluinfo = BixbyServerRequestJSONComposer
										.getDeviceCogNluParams(bundle,mContext);
								VSFLog.info(TAG, "DEBUG : getNluParams : " + nluinfo.toString());
							} else {
								nluinfo = getNluParams(isCensored,bundle);
								nluinfo.put("client_log",ClientLogger.getInstance().getPrepareClientLog());
						}
					}
										
					//ttsinfo 
					ttsinfo = new Properties();

                    // Non-BIXBY_MODE voice requests ask for OPUS audio at 24000 Hz, the same rate
                    // handleServerTTSBuffer decodes with. isFirstPacket is reset only on this
                    // branch.
                    if (clientMode != SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE
								.getIntValue()) {
						String locale = mServerRequestJSONComposer.getCurrentLocale();
						locale = locale.replace("_", "-");
					
						ttsinfo.put("locale", locale);
						ttsinfo.put("accept", "audio/raw;coding=opus;sampleRate=24000;bitRate=24000");
						isFirstPacket = true;
					}

					break;
	
					case OperationValue.Mode.TEXT_COMMAND:
					case OperationValue.Mode.SEND_COMMAND:
					case OperationValue.Mode.LIST_ITEM:
					case OperationValue.Mode.SERVER_TTS_COMMAND:
						if(inputMode == SVConstants.RecognitionConfig.InputMode.ASR_NLU
								.getIntValue()){
                            VSFLog.info(TAG, "CCL API: Prepare() N66_ASR_NLU_MODE only Mode");
							flag= 2;
                        } else {
                            VSFLog.info(TAG, "CCL API: Prepare() N66_ASR_NLU_TTS_MODE only Mode");
							flag= 10;
						}
						
						// Server TTS overrides the flag chosen above, whatever the input mode is.
						if(currentMode == OperationValue.Mode.SERVER_TTS_COMMAND) {
							flag= 8;
						}
					    
						// Text-like modes carry no audio, so the ASR property set is empty.
						asrinfo = new Properties();
                        if (clientMode == SVConstants.RecognitionConfig.ClientMode.BIXBY_MODE
								.getIntValue()) {
                            nluinfo = BixbyServerRequestJSONComposer.getDeviceCogNluParams(bundle,
                                    mContext);
							VSFLog.info(TAG, "DEBUG : getNluParams : " + nluinfo.toString());
							ttsinfo = new Properties();
						} else {	
						    nluinfo = getNluParams(isCensored, bundle);
						                                    
                            ttsinfo = new Properties();
							String locale = mServerRequestJSONComposer.getCurrentLocale();
							locale = locale.replace("_", "-");
							
							ttsinfo.put("locale", locale);
                            ttsinfo.put("accept", "audio/raw;coding=opus;sampleRate=24000;bitRate=24000");
						}
						break;
						
					default:
						return;
				} //end switch mode
	
			
				try {
					long timeTaken = 0;
					try {
						int currentState = getCurrentState();

	                    // Prepare is sent only from OPEN or PROCESS and only when no cancel is in
	                    // effect. Otherwise nothing is sent, yet the TTS stream is still renewed
	                    // and the finally block still runs.
	                    if (!isCancelled && ((currentState == OperationValue.State.OPEN) || (currentState == OperationValue.State.PROCESS))) {
							synchronized (syncObject) {
								if (mSVoiceClient != null) {
									LatencyAnalyzer.addMileStone("prepare", "prep_in");
									LatencyAnalyzer.d("CCL", Type.START, "prepare", null);
									mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
	                                // The state becomes PREPARE before the call, so an exception
	                                // leaves it at PREPARE and the close path sees a live session.
	                                setCurrentStateValue(OperationValue.State.PREPARE);
									long startTime = System.currentTimeMillis();

	                                // A server TTS request sends only the tts property set; the
	                                // asr and nlu sets go out empty.
	                                if (mCurrentMode == OperationValue.Mode.SERVER_TTS_COMMAND) {
										Properties emptyAsrInfo = new Properties();
										Properties emptyNluInfo = new Properties();
										mSVoiceClient.prepare2(flag, emptyAsrInfo, emptyNluInfo, ttsinfo);
									} else {
										mSVoiceClient.prepare2(flag, asrinfo, nluinfo, ttsinfo);
									}
									// Calculate APIs actual latency
									// Values will be used for logging
									long endTime = System.currentTimeMillis();
									timeTaken = endTime - startTime;
									LatencyAnalyzer.d("CCL", Type.END, "prepare", null);
									LatencyAnalyzer.addMileStone("prepare", "prep_out");
									LatencyAnalyzer.d("CCL", Type.START, "data|Send", null);
								}
							}
							ClientLogger.getInstance().setPrepareLatency(timeTaken);

	                        // For voice, two timers start: PREPARE_CANCEL_CMD after
	                        // PREPARE_TIMEOUT_VALUE, removed by the first send, and PROCESS after
	                        // 40000 ms, removed when processing starts.
	                        if (mCurrentMode == OperationValue.Mode.VOICE_COMMAND) {
								samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
								samsungClientHandler.sendEmptyMessageDelayed(OperationValue.PREPARE_CANCEL_CMD, PREPARE_TIMEOUT_VALUE);
								samsungClientHandler.removeMessages(OperationValue.PROCESS);
								samsungClientHandler.sendEmptyMessageDelayed(OperationValue.PROCESS, SPEECH_MAX_DURATION);
							}
						}

	                    // Releasing first drops any chunks left from the previous response and
	                    // releases the OPUS codec before the new stream starts.
	                    releaseServerTTSComponents();
	                    serverTtsStream = new ByteArrayOutputStream();

	                } catch (Exception e) {
	                    VSFLog.info(TAG, "CCL API:  SVoiceClient.prepare() exception : " + e);
	                    VSFLog.saveLogIntoDB(TAG, "CCL API:  SVoiceClient.prepare() exception : " + e);
	                    releaseServerTTSComponents();

	                    // Example: a first failure with count 0 < 1 retries. If the retry's
	                    // prepare fails too, the count is now 1, so the error is reported through
	                    // handleExceptionState and the count returns to 0.
	                    if (maxRetryCount > currentRetryCountForPrepare) {
	                        retryForPrepare();
	                    } else {
	                        Log.i(TAG, "CCL API:  prepare retry failed due to exception");
	                        VSFLog.saveLogIntoDB(TAG, "CCL API:  prepare retry failed due to exception");
	                        currentRetryCountForPrepare = 0;
	                        handleExceptionState(e);
	                        e.printStackTrace();
	                    }
	                    // The finally block below still resets the send timestamps and the client
	                    // log after this return.
	                    return;
	                }
                } finally {
                    sendLastTime = System.currentTimeMillis();
                    sendStartedTime = System.currentTimeMillis();
                    ClientLogger.getInstance().resetClientLogParams();
                }
	}

    /**
     * Closes with IS_RETRY_FOR_PREPARE so that queued items survive, reopens the session, and
     * restores the mode it saved before preparing again. The retried prepare receives no bundle,
     * and it runs only if the open left the state at OPEN.
     */
    private void retryForPrepare() {
         int currentMode = mCurrentMode;
         currentRetryCountForPrepare++;
         Bundle bun = new Bundle();
         bun.putBoolean(IS_RETRY_FOR_PREPARE, true);

         setState(OperationValue.State.CLOSE,bun);

         setState(OperationValue.State.OPEN,null);

         if(getCurrentState() == OperationValue.State.OPEN) {
             mCurrentMode = currentMode;
             setState(OperationValue.State.PREPARE, null);
         }
	}
	
	/**
	 * 
	 * Sending is done simultaneously mean MIC is opened and voice is sent inbetween 
	 * once voice is sent utterance is sent to the server
	 * @param buffer byte array which contains the encoded utterance
	 * 
	 */
	 private void sendBufferToServer(byte[] buffer) 
		{
			byte[] data = buffer;

			try {
				// The first chunk after a voice prepare removes the PREPARE_CANCEL_CMD timeout, so
				// only a prepare that is never followed by audio trips it.
				if(isFirstPacket){ //For 1st packet alone remove Message
					LatencyAnalyzer.addMileStone("firstSendIn", "firstSendIn");
					isFirstPacket = false;
					
					sendStartedTime = System.currentTimeMillis();
					samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
				}

	            VSFLog.info(TAG, "CCL API: Send() IN " + "Mode:" + mCurrentMode + ","
	                                    + "sessionId: " + DebugMenu.getInstance().currentSessionId
	                                    + "," + "deviceid:" + deviceId);
				
				// During a cancel the chunk is dropped, yet the timestamp and retry count below
				// are still updated.
				if (!isCancelled) {
					synchronized (syncObject) {
						VSFLog.debug("SVoiceProfiling", "Sending data to Server :: "+System.currentTimeMillis());
						
						if (mSVoiceClient != null) {
							
                          // SEND is recorded before the call, so a PROCESS request that arrives
                          // mid-stream finds the state the voice checks need.
                          setCurrentStateValue(OperationValue.State.SEND);
							mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
							mSVoiceClient.send(data);
						}
					}
				}
	
				sendLastTime = System.currentTimeMillis();
				// Any send that gets this far clears the prepare retry count.
				currentRetryCountForPrepare = 0;
			} catch (Exception e) {
                VSFLog.info(TAG, "CCL API: SVoiceClient.send() exception : " + e);
				VSFLog.saveLogIntoDB(TAG, "CCL API: SVoiceClient.send() exception : " + e);
				e.printStackTrace();
				handleExceptionState(e);
			}
		}
	
	 /**
	  * Sends an NLG request with the data and content-type from the bundle. Only voice mode gets
	  * past the switch, but the PREPARE_CANCEL_CMD and PROCESS timers are removed in every mode
	  * first.
	  */
	 private void requestNLG(Bundle b) {

         String data = b.getString("data");
         String mContentType = b.getString("content-type");

         VSFLog.info(TAG, " requestNLG  - > data : " + data + " content Type : " + mContentType);

        VSFLog.info(TAG, "CCL API: requestNLG IN " + "Mode: " + mCurrentMode
                + ", Session ID: " + DebugMenu.getInstance().currentSessionId
                + ", Device id: " + deviceId);

		samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD); //remove no response timout
		samsungClientHandler.removeMessages(OperationValue.PROCESS);
		
		Properties nlginfo = new Properties();
		nlginfo.setProperty("data", data);
		nlginfo.setProperty("content-type", mContentType);
		
		// Any mode other than voice returns here without contacting the server.
		switch (mCurrentMode) {
			case OperationValue.Mode.VOICE_COMMAND:
				break;
			default:
				return;
		}
	
		try {
			if (!isCancelled) {
				synchronized (syncObject) {
					if (mSVoiceClient != null) {
						VSFLog.debug(TAG, "requestNLG");
						mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
						VSFLog.info(TAG, " requestNLG print : "+ nlginfo);
						mSVoiceClient.nlgRequest(nlginfo);
					}
								
				}
			}
	
		} catch (Exception e) {
			VSFLog.info(TAG, "CCL API: SVoiceClient.requestNLG() exception : " + e.getMessage());
			VSFLog.saveLogIntoDB(TAG, "CCL API: SVoiceClient.requestNLG() exception : " + e);
			handleExceptionState(e);
		}
	}

	/**
	 * Sends an empty pre-process property set, in voice mode only. As in requestNLG, the pending
	 * timers are removed even when the mode check then returns.
	 */
	private void preProcess(Bundle b) {

        VSFLog.info(TAG, "CCL API: preProcess IN " + "Mode: " + mCurrentMode + ", Session ID: "
                + DebugMenu.getInstance().currentSessionId + ", Device id: " + deviceId);
	
		samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD); //remove no response timout
		samsungClientHandler.removeMessages(OperationValue.PROCESS);
	
		Properties preProcessInfo = new Properties();
	
		switch (mCurrentMode) {
			case OperationValue.Mode.VOICE_COMMAND:
				break;
			default:
				return;
		}
	
		try {
			if (!isCancelled) {
				synchronized (syncObject) {
					if (mSVoiceClient != null) {
                        VSFLog.debug(TAG, "sendPreProcessRequestToServer");
						mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
						mSVoiceClient.preProcess(preProcessInfo);
					}
				}
			}
			
		} catch (Exception e) {
			VSFLog.info(TAG, "CCL API: SVoiceClient.preProcess() exception : " + e.getMessage());
			VSFLog.saveLogIntoDB(TAG, "CCL API: SVoiceClient.preProcess() exception : " + e);
			handleExceptionState(e);
		}
	}
	

	 /**
	  * Builds the process properties for the current mode and calls process on the server.
	  * Example: TEXT_COMMAND with textData "hello" sends _text=hello plus client_log. Voice sends
	  * only client_log, because its audio already went out through send.
	  */
	 private void process(Bundle b) {

					// After a driver request, the data|Send span is not closed here, because that
					// request had no audio send.
					if (!driverRequest) {
						LatencyAnalyzer.d("CCL", Type.END, "data|Send", null);
					}
					
                    VSFLog.info(TAG, "CCL API: process IN " + "Mode: " + mCurrentMode
                                                + ", Session ID: " + DebugMenu.getInstance().currentSessionId
                                                + ", Device id: " + deviceId);
				    LatencyAnalyzer.addAddtionalInfo("Session ID:", DebugMenu.getInstance().currentSessionId + "\n");
                    
                    VSFLog.info(TAG, "Currently configured server for NLU is on process "+ ServiceConstants.SERVER_HOST_IP);
	
					// Processing has started, so the no-response and max-speech-duration timers
					// are no longer needed.
					samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD); //remove no response timout
					samsungClientHandler.removeMessages(OperationValue.PROCESS);
	
					String textData = "";
					String hapticData = "";
					String listItemClickData = "";
					String driverResponseData = "";
					String serverTTSRequestText = "";
					Properties processInfo = new Properties();
					
					int currentMode = mCurrentMode; 
	
					switch (currentMode) {
						case OperationValue.Mode.VOICE_COMMAND:
							ClientLogger.getInstance().setEpdTime(System.currentTimeMillis());
							break;
				
                        case OperationValue.Mode.TEXT_COMMAND:
                            textData = b.getString("textData");
                            processInfo.put("_text", textData);
                            break;
		
                        case OperationValue.Mode.SEND_COMMAND:
                            hapticData = b.getString("hapticCommand");
                            String hapticJSON = mServerRequestJSONComposer.getJSONObjectForHapticCommand(hapticData);
                            processInfo.put("command", hapticJSON);
                            break;
		
                        case OperationValue.Mode.LIST_ITEM:
                            listItemClickData = b.getString("selectListItem");
                            // Returns an empty command when the cached context is missing or
                            // expired.
                            listItemClickData = getJSONObjectForListItemClick(listItemClickData);

                            processInfo.put("command", listItemClickData);
                            break;
		
                        case OperationValue.Mode.DRIVER_RESPONSE:
                            driverResponseData = b.getString("driverResponse");
                            driverResponseData = mServerRequestJSONComposer.getJSONObjectForDriverResponseToServer(driverResponseData);
                        	processInfo.put("state", driverResponseData);
                            VSFLog.debug("SVoiceProfiling", "Driver request Sent :: " + System.currentTimeMillis());
                        	LatencyAnalyzer.d("Client", Type.METHOD,"DriverResponse",driverResponseData);
                        	LatencyAnalyzer.d("Client", Type.END,"DriverResponse",null);
                        	LatencyAnalyzer.addMileStone("DriverResponse", "Driver Response");
                        	break;

                        case OperationValue.Mode.SERVER_TTS_COMMAND:
                            serverTTSRequestText = b.getString("serverTTSRequestText");
                            processInfo.put("_ttstext", serverTTSRequestText);
                            break;

						// Unknown modes return before the try, so isCommandProcessPlaced keeps its
						// value.
						default:
							return;
					}
	
					try {
						
						if (!isCancelled) {
							synchronized (syncObject) {
								if (mSVoiceClient != null) {

                                processInfo.put("client_log", ClientLogger.getInstance()
										.getProcessClientLog());

                                // PROCESS is recorded before the call. The voice PROCESS and
                                // SEND_BUFFER cases use it to flush duplicate requests.
                                setCurrentStateValue(OperationValue.State.PROCESS);
				
								LatencyAnalyzer.addMileStone("process", "proc_In");
								LatencyAnalyzer.d("CCL", Type.START, "process", null);
								mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
								mSVoiceClient.process(processInfo);
								LatencyAnalyzer.d("CCL", Type.END, "process", null);
								LatencyAnalyzer.addMileStone("process", "proc_Out");
								if(driverRequest){
					            	LatencyAnalyzer.d("NLU", Type.START,"NLUBlock",null);
									driverRequest = false;
					            } else {
									LatencyAnalyzer.d("ASR", Type.START,"finalASR",null);
					            }
							}
						}
						}
						// Runs only when the try completes, whether or not a cancel skipped the
						// client call.
						currentRetryCountForPrepare = 0;

						SharedPreferences setDebugModeSettings = PreferenceManager
								.getDefaultSharedPreferences(VoiceFrameworkService
										.getSerivceContext());
						boolean debugFlagFromPreference = setDebugModeSettings
								.getBoolean(ENABLE_DEBUG, false);

						// With the debug preference on, the process start time is recorded so that
						// ASR and NLU logging can compute latency.
						if (debugFlagFromPreference) {
							addProcessTimeToSharedPreference(false);
						}
					} catch (Exception e) {
						VSFLog.info(TAG, "CCL API: SVoiceClient.process() exception : " + e.getMessage());  
						VSFLog.saveLogIntoDB(TAG, "CCL API: SVoiceClient.process() exception : " + e.getMessage());
						handleExceptionState(e); 
						return; 
					} finally {
						isCommandProcessPlaced = false;
					}
	}

		/**
		 * Only in voice mode: stores the server process start time that performASRLogging and
		 * performNLULogging subtract from. When a QA test case id is set, it also appends a start
		 * line to the QA log.
		 */
		private void addProcessTimeToSharedPreference(boolean isProcessStart) {
			if (mCurrentMode == OperationValue.Mode.VOICE_COMMAND) {
				mTestCaseSharedPreferences = getQATCSharedPrefs();
				VSFLog.setServerProcessStartedTime(System.currentTimeMillis());

                if (mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
                    long runningCount = mTestCaseSharedPreferences.getLong("running_count", 0);
                    String qaTCSTTAndSystemResp = "\n\n Test Case No|"
                            + mTestCaseSharedPreferences.getInt("tc_id", 0) + "-"
                            + mTestCaseSharedPreferences.getInt("tc_sub_id", 0)
                            + "|START TIME|"
                            + VSFServiceUtils.getFormattedDate()
                            + "|Running Count|"
                            + runningCount;
                 System.out.println("QALogging-Testing ==> process  " + qaTCSTTAndSystemResp);
					VSFLog.appendServerQATCSTTAndSystemResp(qaTCSTTAndSystemResp);
				}
			}
		}
	
	 /**
	  * Closes the session on the server when one is live, then always destroys and releases the
	  * client and the codec, so the next open starts over with configure.
	  */
	 private void sessionClose(boolean isRetryForPrepare) {

         VSFLog.info(TAG, "CCL API: Close() IN " + "Current state :" + currentState);
	
			samsungClientHandler.removeMessages(OperationValue.PREPARE_CANCEL_CMD);
			samsungClientHandler.removeMessages(OperationValue.PROCESS);

		// Taken on the worker so that a cancelCommand on CancelThread cannot use the client while
		// it is closed and destroyed.
		synchronized (cclCancelCloseSyncObject) 
				{	
				try {
					//Flush Residue messages in queue
                    if (!isRetryForPrepare) {
						flushTaskListItems();
				}
						
				if (!isCancelled) 
					{
						if (mSVoiceClient != null) 
							{
								int currentState = getCurrentState();
													
                                // A session already in CANCEL or CLOSE is not closed again; the
                                // state becomes CLOSE before the call.
                                if ((currentState != OperationValue.State.CANCEL)
                                        && (currentState != OperationValue.State.CLOSE)){
									
                                	setCurrentStateValue(OperationValue.State.CLOSE);
									mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
									mSVoiceClient.close();
								}
							}
					}
					else 
						{
							VSFLog.info(TAG, "CCL API : close() isCancelled : " + isCancelled);
						}
				} catch (Exception e) {
					VSFLog.info(TAG,"CCL API : close() " + "OUT " + "Mode:" + mCurrentMode);
					VSFLog.saveLogIntoDB(TAG,"CCL API : SVoiceClient.sessionClose() exception : "+ e);
                    VSFLog.info(TAG, "Exception ==>" + e.getMessage());
					
				} finally {
						VSFLog.info(TAG, "CCL API : Close Called mSVoiceClient = " + mSVoiceClient);
					isCommandProcessPlaced = false; 
					// The client is destroyed even when close was skipped or threw.
					if( mSVoiceClient != null)
						{
							VSFLog.info(TAG, "CCL API : Destroy Called");
							mSVoiceClient.destroy();
							mSVoiceClient = null;
						}
				}
			}

		if (mCodec != null)
			{
				mCodec.finalize();
				mCodec = null;
			}	
		}

	/**
	 * Reports a client exception and closes the session. Unless a cancel is in effect, the
	 * exception type picks the code: TCP or DNS failures give 18, an RPC timeout 1, an
	 * incompatibility 16, anything else 5. It is sent as SVOICE_EXCEPTION with arg1 1.
	 */
	private void handleExceptionState(Exception e) {

        VSFLog.debug(TAG, "handleExceptionState");
        
        int errCode = 0;
        
        // Any client exception ends the seamless state.
        if(SessionRuntime.getSeamlessState() ){
        	SessionRuntime.getInstance();
        	SessionRuntime.setSeamlessState(false);
        }
        
        // During a cancel the exception is treated as a consequence of the cancel: no error code
        // is sent, and the runtime is told that the command was cancelled.
        if(isCancelled){ //When Cancelled feedback is given in that scenario donot throw error as its misinterpreted error.
        	VSFLog.debug(TAG, "Exception happened due to previous cancel call. Hence, DO NOT show any error message to user");
        	SessionRuntime.getInstance().onCommandCancelled(true);
        }
        else {  //Show error message based on different exception received
				
            if (e instanceof SVoiceTcpConnectionException
                    || e instanceof SVoiceDNSLookupException) {
                    errCode = 18;
											
            } else if (e instanceof SVoiceRPCTimeoutException) {
                    errCode = 1;
						}
            else if (e instanceof SVoiceIncompatibilityException) {
                    errCode = 16;
						}
            else {
                    errCode = 5;
						}
					}
        
        if (errCode != 0) {
            VSFLog.debug(TAG, "handleExceptionState:errorCode :" + errCode);
            Message retmsg = Message.obtain();
			retmsg.what = OperationValue.SVOICE_EXCEPTION;
			retmsg.arg1 = 1;
			retmsg.arg2 = errCode;
			samsungClientHandler.sendMessage(retmsg);
		}

		// isBusy is cleared before the close, which sets it again through setState.
		isBusy = false;
		setState(OperationValue.State.CLOSE,null);
	}
	
	/**
	 * Rewind requests the server to step back, so some requests can be repeated
	 */
	void sessionRewind() {
		try {
			if (mSVoiceClient != null) {
				mSVoiceClient.rewind();
			}
		} catch (SVoiceTcpConnectionException e) {
			VSFLog.info(TAG, "CCL API : SVoiceClient.rewind() exception : " + e.getMessage());
			VSFLog.saveLogIntoDB(TAG, "CCL API : SVoiceClient.rewind() exception : " + e.getMessage());
			handleExceptionState(e);
		} catch (SVoiceFatalException e) {
			VSFLog.info(TAG,"CCL API : SVoiceClient.rewind() exception : " + e.getMessage());
			VSFLog.saveLogIntoDB(TAG,"CCL API : SVoiceClient.rewind() exception : " + e.getMessage());
			handleExceptionState(e);
		}
	}
	
	
	
	/**
	 * Builds the list-click command from the cached context, or returns an empty string when that
	 * context is missing or expired.
	 */
	private String getJSONObjectForListItemClick(String indexToDismiss) {
		String ret = "";

        if (cachedContextId != null && !cachedContextId.isEmpty() && cachedContextIdValidityTime != 0 && System.currentTimeMillis() < cachedContextIdValidityTime) {

            ret = mServerRequestJSONComposer.getJSONObjectForListItemClick(cachedContextId, indexToDismiss);

		}

		return ret;
	}
	
	/**
	 * Builds the ASR properties: content type, optional metadata and wake-up word, locale,
	 * location unless the locale is ko-KR, censor flag, rampcode and client log. Example:
	 * audio/x-speex-with-header-byte at 16000 Hz gives contenttype
	 * audio/x-speex-with-header-byte;rate=16000.
	 */
	private Properties getAsrParams(String mimetype, int samplerate, boolean littleendian, String asrLocale, String isCensored, Bundle recoStateBundle) {
		
		Properties asrinfo = new Properties();
		String endian = "";
		
		if (littleendian) {
			endian = "LE";
		}
		else {
			endian = "BE";
		}
				
        if (mimetype.compareTo("audio/raw") == 0) {
			asrinfo.put("contenttype", mimetype + ";coding=linear" + ";sampleRate=" + samplerate + ";byteorder=" + endian);
		}
        else if (mimetype.compareTo("audio/x-speex-with-header-byte") == 0) {
			asrinfo.put("contenttype", mimetype + ";rate=" + samplerate);
		}
        else {
			asrinfo.put("contenttype", mimetype);
		}
		
        if (isASRMetadataEnabled) {
			asrinfo.put("getmetadata", "true");	
		}
		
        // In the seamless state, wakeupword is sent only when PLMUtils reports the wake-up word as
        // synced, and wuwtext only when the resource string is non-empty.
        if (SessionRuntime.getSeamlessState()) {
        	Context context = VoiceFrameworkService.getSerivceContext();
        	if(context!=null){
        	boolean isWakeUpWordSynced = PLMUtils.getWakeUpwordSyncedStatus(context);
        	VSFLog.info(TAG, "alex wakeup : status being sent to ASR server is : " +isWakeUpWordSynced);
                if (isWakeUpWordSynced) {
					VSFLog.info(TAG, "DEBUG : wakeupword parameter sent:");
					asrinfo.put("wakeupword", "true");
				}
            else
                {
                  VSFLog.info(TAG, "DEBUG : wakeupword word is not synced");
                }

            String wuwText = context.getResources().getString(R.string.wakeupword);

            if (wuwText != null && !wuwText.isEmpty()) {
                        asrinfo.put("wuwtext", wuwText);
                        VSFLog.info(TAG,"wakeup word is :" + wuwText);
                    }
        	}
        }
        else
        {
            VSFLog.info(TAG,"DEBUG : seamless state is FALSE");
        }
        
        // Example: en_US becomes en-US, and ko_KR becomes ko-KR, which skips the coordinates
        // below.
        asrLocale = asrLocale.replace("_", "-");
		asrinfo.put("locale", asrLocale);

		Location loc = DeviceInfoUtils.getLatLong();
		
        if (!asrLocale.equalsIgnoreCase("ko-KR")) {
			// With no known location, 0.0 is sent for both coordinates.
			if (loc == null) {
                asrinfo.put("longitude", "0.0");
				asrinfo.put("latitude", "0.0");
			} else {
                asrinfo.put("longitude", "" + loc.getLongitude());
				asrinfo.put("latitude", "" + loc.getLatitude());
			}
		}
		
		SharedPreferences mQaTCPref = VoiceFrameworkService.getSerivceContext().getSharedPreferences(
				"qa_tc_id_pref", 0);
        String latitude = mQaTCPref.getString("latitude", "");
        String longitude = mQaTCPref.getString("longitude", "");
        boolean fake_gps_enabled = mQaTCPref.getBoolean("enable_fake_gps", false);
		
		// With fake GPS enabled and both test values set, the stored coordinates replace the real
		// ones, even for ko-KR where none were added.
		if (!latitude.isEmpty() && !longitude.isEmpty() && fake_gps_enabled) {
            asrinfo.put("latitude", "" + latitude);
			asrinfo.put("longitude", "" + longitude);
		}
		
		asrinfo.put("censor", isCensored);
	
        // rampcode is sent when the host matches dev-server.example or enable_dnn is true, which
        // is its default, so only an explicit false on another host omits it.
        if (ServiceConstants.SERVER_HOST_IP.equalsIgnoreCase("dev-server.example")
                || PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                        "enable_dnn", true)) {
			
            asrinfo.put("rampcode", "dash");
		}
		
        asrinfo.put("client_log",ClientLogger.getInstance().getPrepareClientLog());
		return asrinfo;
	}

	/**
	 * Chooses the NLU configure value. A reco-state request drops the cached context and uses the
	 * bundle; a valid cached context is used next; otherwise the bundle is used, and it may be
	 * null.
	 */
	private Properties getNluParams(String isCensored, Bundle recoStateBundle) {

		Properties nluinfo = new Properties();
		String nluSetReco ="";
		Log.d("N66NobleCarMode", "SessionThread : getNluParams : isRecoState :: " + isRecoState);
	    if(isRecoState) {
	    	
	    	Log.d("N66NobleCarMode", "RecoState triggered");
	    	
	    	if (cachedContextId != null) {
				cachedContextId = null;
			}
	    	
	    	nluSetReco = mServerRequestJSONComposer.getNluParamsForSetRecoState(recoStateBundle);
	    }
	    else if (cachedContextId != null && !cachedContextId.isEmpty()
                && cachedContextIdValidityTime != 0 && System.currentTimeMillis() < cachedContextIdValidityTime) {
			nluSetReco = mServerRequestJSONComposer.getNluParamsForCachedContext(cachedContextId);
		}
        else {
            nluSetReco = mServerRequestJSONComposer.getNluParamsForSetRecoState(recoStateBundle);
		}
		String locale = mServerRequestJSONComposer.getCurrentLocale();
		locale = locale.replace("_", "-"); //Server expects hyphenated locales like ko-KR and en-US

		nluinfo.put("locale", locale);
		nluinfo.put("configure", nluSetReco);
		nluinfo.put("censor", isCensored);
		nluinfo.put("client_log",ClientLogger.getInstance().getPrepareClientLog());

        VSFLog.info(TAG, "DEBUG : getNluParams : " + nluinfo.toString());
		
	return nluinfo;
	}
	
	public static String getCurrentUtteranceId() {
		return currentUtteranceId;
	}
	
	
	    /**
	     * Only in qa_automation_mode: writes one line to SVoicePCMResponse.txt on external
	     * storage. ASR logging passes append = false and so starts the file anew; NLU logging
	     * appends to it.
	     */
	    private void logForQAAutomation(String mJSONObj, boolean append) {

		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                "qa_automation_mode", false) == true) {
			
            String PCMResponseFileName = Environment.getExternalStorageDirectory() + "/SVoicePCMResponse.txt";
			
			BufferedWriter mBufferedWriter = null;

			try {
                mBufferedWriter = new BufferedWriter(new FileWriter(PCMResponseFileName, append));

                mBufferedWriter.append(mJSONObj + "\n");
				mBufferedWriter.flush();
			
			} catch (IOException e) {
				VSFLog.info(TAG, "Exception ==> "+e.getMessage());
			} finally {
				if (mBufferedWriter != null) {
					try {
						mBufferedWriter.close();
					} catch (IOException e) {
						VSFLog.info(TAG, "Exception ==> "+e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for null or empty input and when result has no client; a client without
	 * utteranceId gives "". JSON parse errors are logged and give null.
	 */
	private String getUtteranceId(String jsonResponse)
	{
		JSONObject mJSONObj;
		String mStr = null;
		
        if (jsonResponse == null || jsonResponse.equals("")) { return mStr; }
				
		try {
			mJSONObj = new JSONObject(jsonResponse);
			
			if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_CLIENT)) {
				mStr = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).optJSONObject(NLU_RESP_JSON_CLIENT).optString(NLU_RESP_JSON_UTTERANCE_ID);
			}
			
		}
		catch (JSONException e) {
			VSFLog.info(TAG, "Exception ==> "+e.getMessage());
		}
	
		return mStr;
	}
	
	public static String getPrevSessionID() {
		return prevSessionID;
	}
	
	
	/**
	 * Returns result.client.cachedContextId, or null when client is missing. The validity time is
	 * refreshed in either case, so a null return still replaces the caller's cached id.
	 */
	private String parseCachedContextId(String jsonResponse)
	{
		JSONObject mJSONObj;

		String mStr = null;

		if (jsonResponse == null || jsonResponse.equals("")) {
			return mStr;
		}

		try {
			mJSONObj = new JSONObject(jsonResponse);
			if (mJSONObj != null) {
				if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_CLIENT)) {
                    mStr = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                            .optJSONObject(NLU_RESP_JSON_CLIENT)
                            .optString(NLU_RESP_JSON_CACHED_CONTEXT_ID);
				}
				parseCachedContextIdValidity (mJSONObj);
			}	
		} catch (JSONException e) {
			VSFLog.info(TAG,"Exception ==> "+e.getMessage());
		}
		return mStr;
	}
	
	private void parseCachedContextIdValidity (JSONObject mJSONObj) {
		// The default is set first and stays when the seconds field is absent or invalid. Example:
		// cachedContextIdValiditySeconds "120" gives now + 120 * 1000 = now + 120000 ms.
		cachedContextIdValidityTime = System.currentTimeMillis()+cachedContextIdDefaultTimeout;

        try {
            JSONObject resultJSONObj = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT);

            if (resultJSONObj.has(NLU_RESP_JSON_CLIENT)) {
                JSONObject clientJSONObj = resultJSONObj.optJSONObject(NLU_RESP_JSON_CLIENT);

                if (clientJSONObj.has("cachedContextIdValiditySeconds")) {
                    String mStr = clientJSONObj.optString("cachedContextIdValiditySeconds");
                    if (mStr != null) {
                        long cCIDTimeoutValue = Long.parseLong(mStr);
                        Log.i(TAG, "cachedContextId Timeout Value = " + cCIDTimeoutValue);
                        cachedContextIdValidityTime = System.currentTimeMillis()
                                + (cCIDTimeoutValue * 1000);
                    }
                } else {
                    Log.i(TAG, "cachedContextId ValidityTime is set as default");
                }
            }
        } catch (NullPointerException npe) {
            VSFLog.info(TAG, "Exception ==> " + npe.getMessage());
        } catch (NumberFormatException nfe) {
            VSFLog.info(TAG, "Exception ==> " + nfe.getMessage());
        }
	}
	
    /**
     * Returns "" unless resultCode.value equals 0x00000000. In that case it returns the first
     * agent response's displayText, "" if that response has none, or NOT_AGENT_RESPONSE when
     * agentResponses is absent.
     */
    private String parseForDisplaytext(String jsonResponse) {
		
		JSONObject mJSONObj;
        String displayText = "";

        if (jsonResponse == null || jsonResponse.equals("")) {
			return displayText;
		}
		
		try {
			mJSONObj = new JSONObject(jsonResponse);

            if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                    .has(NLU_RESP_JSON_RESULT_CODE)
                    && mJSONObj
                            .optJSONObject(NLU_RESP_JSON_RESULT)
                            .optJSONObject(NLU_RESP_JSON_RESULT_CODE)
                            .optString(NLU_RESP_JSON_VALUE)
                            .equalsIgnoreCase("0x00000000")) {

                if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_AGENT_RESP)) {

                    if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                            .optJSONArray(NLU_RESP_JSON_AGENT_RESP).optJSONObject(0)
                            .has(NLU_RESP_JSON_DISPLAYTEXT))
                        displayText = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                .optJSONArray(NLU_RESP_JSON_AGENT_RESP).optJSONObject(0)
                                .optString(NLU_RESP_JSON_DISPLAYTEXT);

                } else {
                    displayText = NOT_AGENT_RESPONSE;
                }
			}
		} catch (JSONException e) {
            VSFLog.info(TAG, "Exception==>" + e.getMessage());
        }

		
		return displayText;
	}
	
    /**
     * Builds display and spoken text joined by "|NLU Spoken Text|". Example: displayText "Hi" and
     * spokenText "Hello" give "Hi|NLU Spoken Text|Hello". Without a displayText the spoken text
     * fills both sides, and with another result code the message is followed by the separator.
     */
    private String parseForDisplayAndSpokentext(String jsonResponse) {
		JSONObject mJSONObj;

        String displayAndSpokenText = "";

		try {
			
            if (jsonResponse == null || jsonResponse.equals(""))
				return displayAndSpokenText;
			
			mJSONObj = new JSONObject(jsonResponse);
						
			if(mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_RESULT_CODE)) {
                if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                        .optJSONObject(NLU_RESP_JSON_RESULT_CODE).optString(NLU_RESP_JSON_VALUE)
                        .equalsIgnoreCase("0x00000000")) {
                    if (mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_AGENT_RESP)) {
                           if(mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                  .optJSONArray(NLU_RESP_JSON_AGENT_RESP).optJSONObject(0)
                                  .has(NLU_RESP_JSON_DISPLAYTEXT)) {
                               displayAndSpokenText = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                                        .optJSONArray(NLU_RESP_JSON_AGENT_RESP)
                                                        .optJSONObject(0)
                                                        .optString(NLU_RESP_JSON_DISPLAYTEXT);
                               displayAndSpokenText += "|NLU Spoken Text|";
                               displayAndSpokenText += mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                                        .optJSONArray(NLU_RESP_JSON_AGENT_RESP)
                                                        .optJSONObject(0)
                                                        .optString(NLU_RESP_JSON_SPOKENTEXT);
                           }else {
                               displayAndSpokenText = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                                        .optJSONArray(NLU_RESP_JSON_AGENT_RESP)
                                                        .optJSONObject(0)
                                                        .optString(NLU_RESP_JSON_SPOKENTEXT)
                                                        + "|NLU Spoken Text|"
                                                        + mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT)
                                                        .optJSONArray(NLU_RESP_JSON_AGENT_RESP)
                                                        .optJSONObject(0)
                                                                .optString(NLU_RESP_JSON_SPOKENTEXT);
                            }
                        }
                }else {
					displayAndSpokenText = mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).optJSONObject(NLU_RESP_JSON_RESULT_CODE).optString(NLU_RESP_JSON_MESSAGE);
                    displayAndSpokenText += "|NLU Spoken Text|";
				}
			}else {
				        // A result with neither resultCode nor type gives the bare separator;
				        // parse errors give "".
				        if(!mJSONObj.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_TYPE))
                            displayAndSpokenText = "|NLU Spoken Text|";
			    	}
			}catch (JSONException e) {

            }
		return displayAndSpokenText;
	}
	
	
	/**
	 * Loads the qa_tc_id_pref preferences once and then reuses them.
	 */
	private SharedPreferences getQATCSharedPrefs() {
		if(mTestCaseSharedPreferences == null) {
			mTestCaseSharedPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(
                    "qa_tc_id_pref", 0);
		}
		
		return mTestCaseSharedPreferences;
	}
	
	/**
	 * After the NLU response from the server is received, need to get the proper action type
	 */
    private String getActionType(String nluResp) {
		String actionType = "";

		JSONObject mNLUCompleteREsponse;

		try {
			if (nluResp == null || nluResp.isEmpty()) {
				VSFLog.info(TAG,"NLU resp is null or empty");
				return actionType;
			}

			mNLUCompleteREsponse = new JSONObject(nluResp);

            if (mNLUCompleteREsponse.optJSONObject(NLU_RESP_JSON_RESULT).has(NLU_RESP_JSON_TYPE)) {
                String nluResponseType = mNLUCompleteREsponse.optJSONObject(NLU_RESP_JSON_RESULT)
                        .optString(NLU_RESP_JSON_TYPE);

                if (nluResponseType != null && nluResponseType.equalsIgnoreCase("Agent Response")) {
                    String resultCode = mNLUCompleteREsponse.optJSONObject(NLU_RESP_JSON_RESULT)
                            .optJSONObject(NLU_RESP_JSON_RESULT_CODE)
                            .optString(NLU_RESP_JSON_VALUE);

                    if ((resultCode.trim()
                            .equals("0x00000000")
                            || resultCode.trim().equals("0x00000001")
                            || resultCode.trim().equals("0x00000002")
                            || resultCode.trim()
                                    .equals("0x82bc0011"))
                            && (nluResponseType.equalsIgnoreCase("Agent Response")
                            || nluResponseType
                                    .equalsIgnoreCase("Status Response"))) {

                        actionType = mNLUCompleteREsponse.optJSONObject(NLU_RESP_JSON_RESULT)
                                .optJSONArray(NLU_RESP_JSON_AGENT_RESP).getJSONObject(0)
                                .optJSONObject(NLU_RESP_JSON_ACTION).optString(NLU_RESP_JSON_TYPE);
                    }
                }
            }
		} catch (JSONException e) {
			actionType = "";
        }

        return actionType;
	}

    /**
     *
     * @return isServerTTSSupported, whether the server reported TTS capability
     */
    public boolean isServerTTSSupported() {
    	return isServerTTSSupported;
    }
	
	
	/**
	 * cancelCommand sets this around its cancel call, and SESSION_CLOSE clears it. While it is
	 * true, the worker skips its client calls and may set only the CANCEL state.
	 */
	public void setCancelFlag(boolean iscancel) {
        VSFLog.info(TAG, "setCancelFlag :" + iscancel);
		isCancelled = iscancel;
	}

    /**
     * Busy means a request is in progress or items are waiting in the queue.
     */
    public boolean isCurrentlyBusy() {
        VSFLog.info(TAG, "isCurrentlyBusy: isBusy:"+isBusy);
        
        if(mTaskList!=null) {
        	VSFLog.info(TAG, "taskList size: "+mTaskList.size());
        }
        
		if(isBusy || (mTaskList != null && !mTaskList.isEmpty())) {
			return true;
		}
		
		return false;
	}
	
	 /**
	  * Clears the queue first. A server cancel is then posted only when the thread is still busy,
	  * and CancelThread is restarted if it has ended. Example: with nothing in progress, cancel
	  * only clears the queue and the response flag.
	  */
	 public void cancel(boolean isTimeout) {
		 
	     VSFLog.info(TAG, "cancel :: isTimeout: "+isTimeout+", isCancelled: "+isCancelled);
	        // flush items in the task queue
	        flushTaskListItems();
        isServerResponseReceived = false;
        if (isCurrentlyBusy()) {
        	if(!cancelThread.isAlive()) {
        		startCancelThread();
        	}
        	
        	cancelThread.cancel(isTimeout);
        }
	}
	
	
	/**
	 * The new thread creates cancelHandler inside its own run, so the handler exists once that
	 * thread is running.
	 */
	private void startCancelThread() {
		cancelThread = new CancelThread();
		cancelThread.setName("Cancelthread");
		cancelThread.start();
	}

	/**
	 * Reports code 17 with arg1 0 and closes the session. The direct CLOSE write covers paths
	 * where sessionClose leaves the state alone, such as a null client.
	 */
	private void sendExceptionMessage() {
		Message retmsg = Message.obtain();
		retmsg.what = OperationValue.SVOICE_EXCEPTION;
		int errorCode = 17;
		VSFLog.info(TAG, "sendExceptionMessage:errorCode :" + errorCode);
		retmsg.arg1 = 0;
		retmsg.arg2 = errorCode;
		samsungClientHandler.sendMessage(retmsg);
		isBusy = false;
		setState(OperationValue.State.CLOSE, null);
		setCurrentStateValue(OperationValue.State.CLOSE);
	}
	
	
	
	/**
	 * Runs server cancels on its own looper thread, so a cancel does not wait behind the worker's
	 * queue.
	 */
	class CancelThread extends Thread {

        /**
         * Cancels the live request on the server, holding the lock that sessionClose also uses.
         * The state becomes CANCEL before the cancel flag is set, and the flag stays set for the
         * call, which blocks worker requests and state changes; afterwards it is cleared. A
         * timeout cancel then reports code 17.
         */
        private void cancelCommand(boolean isTimeout) {
            VSFLog.info(TAG, "cancelCommand IN");
			
			try {
				samsungClientHandler
                        .removeMessages(OperationValue.PREPARE_CANCEL_CMD);
				samsungClientHandler
                        .removeMessages(OperationValue.PROCESS);

                VSFLog.info(TAG, "CCL API: cancel IN " + "Mode:" + mCurrentMode + ", "
                        + Thread.currentThread().getName());

				VSFLog.debug("SVoiceProfiling", "Cancel Command Called :: "+System.currentTimeMillis());
	
				synchronized (cclCancelCloseSyncObject) {
				
					if (mSVoiceClient != null) {
						
						int currentState = getCurrentState();
						
                        // A session already cancelled or closed is left alone, and the isTimeout
                        // report below still goes out.
                        if ((currentState != OperationValue.State.CANCEL)
                                && (currentState != OperationValue.State.CLOSE)) {
                            setCurrentStateValue(OperationValue.State.CANCEL);
							setCancelFlag(true); //set cancel true
				
                            mSVoiceClient.time_out(CCL_API_TIMEOUT_VALUE);
							mSVoiceClient.cancel();
							
							setCancelFlag(false); //and set cancel false
						}
					}
				}
				
				isBusy = false;
	
                if (isTimeout) {
                    VSFLog.info(TAG, "isTimeout true");
                    Message retmsg = Message.obtain();
					retmsg.what = OperationValue.SVOICE_EXCEPTION;
                    retmsg.arg1 = 1;
					retmsg.arg2 = 17;
					samsungClientHandler.sendMessage(retmsg);
				}
			
                } catch (Exception e) {
                    VSFLog.info(TAG, "CCL API: SVoiceClient.cancel() exception " + e.getMessage());
                    VSFLog.saveLogIntoDB(TAG, "CCL API: SVoiceClient.cancel() exception " + e);
	    		
					// Close the session when cancel fails
					sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);
                } finally {
                    isCommandProcessPlaced = false;
	    	}
	}
		
	
	@Override
	public void run() 
		{
            // Gives this thread the looper that cancelHandler binds to and that Looper.loop below
            // serves.
            Looper.prepare();
			cancelHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) 
						{
							case CANCEL_COMMAND:
									VSFLog.info(TAG,"CANCEL_COMMAND Cancelling current command");
									cancelCommand(msg.getData().getBoolean("isTimeout", false));
									VSFLog.info(TAG, "Cancelling current command");
								break;
							default:
							break;
						}
				}
			};
			
			Looper.loop(); // This is needed to run the handler for a particular Looper instance

		}
			
		/**
		 * Removing pending CANCEL_COMMAND messages first means that a burst of cancels leaves only
		 * the newest one, carrying its isTimeout value.
		 */
		public void cancel(boolean isTimeout) 
		{
            VSFLog.info(TAG, "cancel , isTimeout:" + isTimeout + ", thread: "
                    + Thread.currentThread().getName());
			Message msg = Message.obtain();
			msg.what = CANCEL_COMMAND;
			
			Bundle b = new Bundle();
			b.putBoolean("isTimeout", isTimeout);
			
			msg.setData( b );
			cancelHandler.removeMessages(CANCEL_COMMAND);
			cancelHandler.sendMessage(msg);
		}
	}

    /**
     * Created during construction, so it is bound to the looper of the thread that builds
     * SessionThread. Its only work is to queue a SESSION_CLOSE for the worker.
     */
    private Handler sessHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) 
	{
                case MSG_SESSION_CLOSE:
                    Message closeMsg = Message.obtain();
                    closeMsg.what = OperationValue.SESSION_CLOSE;
				// The priority 3 and the current time go into QueueItems, whose ordering decides
				// when this close is taken.
				addToTaskList(new QueueItems(closeMsg,3,System.currentTimeMillis()));
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Receives the SVoice client's results and reads and writes SessionThread's fields directly,
	 * forwarding results to the handler given at construction. Error results queue a SESSION_CLOSE
	 * through sessHandler.
	 */
	class SVoiceCallback extends SVoiceSentinel {

		private Handler mSamsungHandler;

		SVoiceCallback(SessionThread session, Handler samsungHandler) {
			mSamsungHandler = samsungHandler;
		}

		@Override
        public void resultPrepare(int type, Properties props) {
            String err = props.getProperty("err");

            Log.d(TAG, "resultPrepare Error code is: " + err);

            if (err != null && !"0".equals(err)) {
                Message retmsg = Message.obtain();
				int errorCode = 1;
				
                if (errorCode != 0 && mSamsungHandler != null) {
					Log.d(TAG, "errorCode: " + errorCode);
					/**
					 *  For every kind of error, sending SVOICE_ERROR as msg.what, also assigning the source
					 *  to 2nd argument, so in the VoiceFrameworkService, we should find where to handle it.
					 */
					retmsg.what = OperationValue.SVOICE_EXCEPTION;
                    retmsg.arg1 = 1;
										
					retmsg.arg2 = errorCode;
					mSamsungHandler.sendMessage(retmsg);
					if(retmsg.obj != null)
						VSFLog.saveLogIntoDB(TAG, retmsg.obj.toString());
				}
				
				// Close the session on error
				sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);
			}
	
			isBusy = false;
		}
	
        @Override
        public void resultASR(int type, Properties props) {
            VSFLog.debug("SVoiceProfiling", "ASR result received :: " + System.currentTimeMillis());
            VSFLog.info(
                    TAG,
                    "CCL API :  ASR result received " + System.currentTimeMillis()
                            + ", SessionID:" + DebugMenu.getInstance().currentSessionId
                            + ",DeviceId:" + deviceId);

            Log.d(TAG, "Value of IsLast in SessionThread=" + props.getProperty("islast"));
			Log.d(TAG, "value of state in SessionThread="+currentState);

            String err = props.getProperty("err");

            if (err != null && !"0".equalsIgnoreCase(err)) {
				Log.d(TAG, "Inside Error case in Session Thread");
                if (getCurrentMode() == OperationValue.Mode.VOICE_COMMAND) {
                    Message retmsg = Message.obtain();
					retmsg.what = OperationValue.SVOICE_EXCEPTION;
					int errorCode = 4;
					Log.d(TAG, "resultASR:errorCode :" + errorCode);
                    retmsg.arg1 = 1;
					retmsg.arg2 = errorCode;
					mSamsungHandler.sendMessage(retmsg);
					if(retmsg.obj != null)
						VSFLog.saveLogIntoDB(TAG, retmsg.obj.toString());
	
					// Close the session on error
					sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);

				}
			} else {
                Message retmsg = Message.obtain();
				retmsg.what = OperationValue.ASR_RESULT;
			
                boolean isLast = false;

                // Example: islast "false" forwards a partial result, while islast "true" or no
                // islast at all marks the final result.
                if ("true".equalsIgnoreCase(props.getProperty("islast"))
                        || props.getProperty("islast") == null) {
                    isLast = true;
					ClientLogger.getInstance().setASRresponseTime(System.currentTimeMillis());
				}

                retmsg.obj = props;
					
                if (!isLast) { //For split utterances
					Log.d(TAG,"Coming inside isLast == false case in SessionThread,retmsg="+retmsg);
                    mSamsungHandler.sendMessage(retmsg);
				}

                if (isLast && (props != null)) {
					LatencyAnalyzer.d("ASR",Type.METHOD,"finalASR","utterance ID: " + props.getProperty("utteranceid")+"\nutterance: " + props.getProperty("utterance")+"\nmeta-data: " + props.getProperty("metadata")+"\nerror: " + props.getProperty("err"));
					LatencyAnalyzer.d("ASR",Type.END,"finalASR", null);
					LatencyAnalyzer.addMileStone("finalASR", "finalResultASR");
					LatencyAnalyzer.d("NLU",Type.START,"NLUBlock",null);
					LatencyAnalyzer.setSessionTitle(props.getProperty("utterance"));
                    String utteranceId = props.getProperty("utteranceid");
					LatencyAnalyzer.addAddtionalInfo("Utterance ID", utteranceId +"\n");
					
					if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean(ENABLE_DEBUG, false))
					{
						Log.d(TAG, "performASRLogging");
						performASRLogging(props);
					}
										
                	Log.d(TAG,"Coming inside isLast == true case in SessionThread,retmsg="+retmsg);
					// In parallel mode the server's final result is forwarded only if the embedded
					// result was not accepted, and embedded recognition is then cancelled.
					if (EmbeddedFrameworkManager.getInstance().getCurrentMode() == EmbeddedFrameworkManager.Mode.PARALLEL) {

                            SessionThread.isServerResponseReceived = true;
						// We send the message if the embedded is not ACCEPTED.
						if(!EmbeddedFrameworkManager.getInstance().getIsEmbeddedAccepted())
                          {
						    EmbeddedFrameworkManager.getInstance().cancelRecognition();
							mSamsungHandler.sendMessage(retmsg);
						   }
					} else {
						mSamsungHandler.sendMessage(retmsg);
					}
					
                    // In ASR-only mode no NLU follows, so the final ASR result sets the system to
                    // idle and clears isBusy.
                    if(DebugMenu.getInstance().isOnlyASRTest ||
                    		(SessionRuntime.getInstance().getRecogPrefHandler() != null && 
                    		SessionRuntime.getInstance().getRecogPrefHandler().getInputMode() ==
                    		SVConstants.RecognitionConfig.InputMode.ASR.getIntValue())) {
                    	VSFLog.debug(TAG, "SystemState: In ASR only Mode Received last response, hence setting IDLE");
                    	samsungClientHandler.sendEmptyMessage(OperationValue.ASR_SET_STATE_TO_IDLE);
						isBusy = false;
                    }
                }
            }

        }

        @Override
        public void resultNLU(int type, Properties props) {
            LatencyAnalyzer.d("NLU", Type.END, "NLUBlock", null);
            VSFLog.info(TAG,
                    "CCL API : resultNLU called, SessionID:" + DebugMenu.getInstance().currentSessionId
                            + ",DeviceId:" + deviceId);
            VSFLog.debug("SVoiceProfiling", "NLU result received :: "+System.currentTimeMillis());

            // NLU results are ignored in ASR only mode
            if(!DebugMenu.getInstance().isOnlyASRTest &&
            		(SessionRuntime.getInstance().getRecogPrefHandler() == null || 
            		 SessionRuntime.getInstance().getRecogPrefHandler().getInputMode() !=
            		 SVConstants.RecognitionConfig.InputMode.ASR.getIntValue())) {
            	Message retmsg = Message.obtain();
                retmsg.what = OperationValue.NLU_RESULT;
    			currentUtteranceId = getUtteranceId(props.getProperty("result"));
				
                retmsg.obj = props;

				//Get cachedContextId from server response
                if (props.getProperty("status") != null && !props.getProperty("status").equalsIgnoreCase("NR_EMPTY_UTTERANCE")) {
					cachedContextId = parseCachedContextId(props.getProperty("result"));
				}

                VSFLog.info(TAG, "Got CachedContextId : " + cachedContextId);
				mSamsungHandler.sendMessage(retmsg);
                Log.d(TAG, "Inside resultNLU() case in SessionThread");
                String err = props.getProperty("err");

                if (err != null && !"0".equals(err)) {
                    int errorCode = 4;
                    VSFLog.info(TAG, "resultNLU:errorCode :" + errorCode);
                    Message msg = Message.obtain();
					msg.what = OperationValue.SVOICE_EXCEPTION;
                    msg.arg1 = 1;
					msg.arg2 = errorCode;
					mSamsungHandler.sendMessage(msg);
					if(msg.obj != null)
						VSFLog.saveLogIntoDB(TAG, msg.obj.toString());
	
					// Close the session on error
					sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);
                } else {
                	ClientLogger.getInstance().setNLUresponseTime(System.currentTimeMillis());
                }

                if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean(ENABLE_DEBUG, false)) {
					Log.d(TAG, "performNLULogging");
					performNLULogging(props);
				}

				isBusy = false;
			}
			else{
                VSFLog.info(TAG, "ASR only Mode - Ignore resultNLU ");
            }
        }

        @Override
        public void resultNLU(int nluType, Properties nluProps, int audioType,
                Properties audioProps, byte[] data) {

            Log.d(TAG, "Inside resultNLU() case in SessionThread");

            String err = "0";

            //For server side TTS the nlu response can be empty when only the server tts buffer arrives
            if (null != nluProps && !(nluProps.isEmpty())) {
                err = nluProps.getProperty("err");
			}

            if (err != null && !"0".equals(err)) {

				Message msg = Message.obtain();
				int errorCode = 4;
				msg.what = OperationValue.SVOICE_EXCEPTION;
                msg.arg1 = 1;
				msg.arg2 = errorCode;
				mSamsungHandler.sendMessage(msg);
				if(msg.obj != null)
					VSFLog.saveLogIntoDB(TAG, msg.obj.toString());

				sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);

				isBusy = false;
				tempArg1 = null;
            } else {
            	ClientLogger.getInstance().setNLUresponseTime(System.currentTimeMillis());
            	
                if (PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean(ENABLE_DEBUG, false)) {
					Log.d(TAG, "performNLULogging");
                    if (null != nluProps) {
						performNLULogging(nluProps);
					}
				}
				
                // Note that audioProps is read before any null check in this method.
                if (audioProps.containsKey("islast") && audioProps.getProperty("islast").equalsIgnoreCase("true")) {
            		LatencyAnalyzer.addMileStone("NLU", "finalResultNLU");
            		LatencyAnalyzer.d("Client", Type.START, "Widget", null);
            		
            		logDeviceDetails();
            	}
            	if (nluProps != null && (nluProps.containsKey("result"))){
            		LatencyAnalyzer.d("NLU",Type.METHOD,"NLUBlock",(String) nluProps.get("result"));
            	}
            	LatencyAnalyzer.d("NLU", Type.END, "NLUBlock", null);
            	
                VSFLog.info(
                        TAG,
                        "CCL API : resultNLU called, SessionID:" + DebugMenu.getInstance().currentSessionId
                                + ",DeviceId:" + deviceId);

                VSFLog.debug("SVoiceProfiling","NLU result received for Server TTS :: " + System.currentTimeMillis());
                
                Message retmsg = Message.obtain();
                boolean isDriverRequest = false;
                
                // An NLU result with agentResponses is a normal answer. Without them it counts as
                // a driver request, which process later treats differently and which is forwarded
                // without waiting for TTS.
                if (nluProps != null && (nluProps.containsKey("result"))) {
                    isServerTTSReceived = "true".equalsIgnoreCase(nluProps.getProperty("useservertts")); //Message received which has nlu response
                    VSFLog.debug(TAG_SERVERTTS,"NLU result received :: isServerTTSReceived "+ isServerTTSReceived);
                    tempArg1 = nluProps;
                    
                	try {
                		JSONObject mNLUCompleteREsponse = new JSONObject((String)nluProps.get("result"));
                		if(mNLUCompleteREsponse.optJSONObject("result").has("agentResponses")){
                			isDriverRequest = false;
                		} else {
                			isDriverRequest = true;
                			driverRequest = true;
                			LatencyAnalyzer.d("Client", Type.START,"DriverResponse",null);
                			LatencyAnalyzer.addMileStone("DriverResponse","Driver Request");
                		}
                    } catch (Exception e) { 
                    }
                }
    			
                // Without server TTS the stored response is sent right away, otherwise once the last TTS buffer arrives
                if ((nluProps == null || !nluProps.isEmpty() || !audioProps.containsKey("islast"))
						&& (isDriverRequest || isServerTTSReceived == false)
						|| handleServerTTSBuffer(nluType, nluProps, audioType, audioProps, data, retmsg)) {

					Properties properties = tempArg1;

                    if (!DebugMenu.getInstance().isOnlyASRTest && (SessionRuntime.getInstance().getRecogPrefHandler() == null || 
			    		SessionRuntime.getInstance().getRecogPrefHandler().getInputMode() !=SVConstants.RecognitionConfig.InputMode.ASR.getIntValue())) {
						retmsg.what = OperationValue.NLU_RESULT;
                    	// With no stored NLU result, for example a server-TTS-only request, the
                    	// message code becomes SEND_TTS_TEXT_TO_SERVER and it carries only the
                    	// audio.
                    	if(properties != null && !properties.isEmpty()) {
                            currentUtteranceId = getUtteranceId(properties.getProperty("result"));
                            LatencyAnalyzer.addAddtionalInfo("Server URL", " " + composeServerURL() + "\n");
                        } else {
                            retmsg.what = OperationValue.SEND_TTS_TEXT_TO_SERVER;
						}

						retmsg.obj = properties;
                        if (properties != null && !properties.isEmpty()
                                && properties.getProperty("status") != null
                                && !properties.getProperty("status").equalsIgnoreCase("NR_EMPTY_UTTERANCE")) {
							cachedContextId = parseCachedContextId(properties.getProperty("result"));
						} 
                        VSFLog.info(TAG, "Got CachedContextId : " + cachedContextId);
                        mSamsungHandler.sendMessage(retmsg);
						isBusy = false;
						tempArg1 = null;
					} else {
                        VSFLog.info(TAG, "ASR only Mode - Ignore resultNLU ");
					}
				}
			}
		}

	@Override
    public void resultNLG(int err, Properties props) {
		Log.d(TAG, "resultNLG ");

        boolean typeCheckNLG = props.containsKey("err");
        String nlgErrMsg = props.getProperty("err");

        Log.d(TAG, "resultNLG errCode msg is: " + nlgErrMsg);

        if (typeCheckNLG == true) {
            if (nlgErrMsg != null
                    && nlgErrMsg.equalsIgnoreCase("0")) {
                Message retmsg = Message.obtain();
				retmsg.what = OperationValue.NLG_RESULT;
				retmsg.obj = props;
				mSamsungHandler.sendMessage(retmsg);
            } else {
                Message msg = Message.obtain();
                if (mSamsungHandler != null) {
                    /**
                     * For every kind of error, sending SVOICE_ERROR as msg.what, also assigning the source to
                     * 2nd argument, so in the VoiceFrameworkService, we should find where to handle it.
                     */
                    msg.what = OperationValue.SVOICE_EXCEPTION;
                    msg.arg1 = 1;
					
					msg.arg2 = 32;
					mSamsungHandler.sendMessage(msg);
					if(msg.obj != null)
						VSFLog.saveLogIntoDB(TAG, msg.obj.toString());
				}

				sessHandler.sendEmptyMessage(MSG_SESSION_CLOSE);
			}
        } else {

            Message retmsg = Message.obtain();
			retmsg.what = OperationValue.NLG_RESULT;
			retmsg.obj = props;
			mSamsungHandler.sendMessage(retmsg);
		}

		isBusy = false;
	}

	/**
	 * 
     * @param nluType   - type of the nlu response
     * @param nluBundle - nlu response properties
     * @param ttsType   - type of the server tts response
     * @param ttsBundle - not having any values except for islast
     * @param ttsBuffer - server tts data chunk
     * @param retmsg    - return message!
     * @return true when the last server tts buffer was handled
     */
    private boolean handleServerTTSBuffer(int nluType, Properties nluBundle, int ttsType,
            Properties ttsBundle, byte[] ttsBuffer, Message retmsg) {
        boolean isValidASRResponse = true;
		
		/**
		 * The below block appends the stream as and when it receives the TTSBuffer from CCL
		 * This TTS buffer will be merged and sent to TTSPlayer
		 */
        if (ttsBuffer != null) {
            VSFLog.info(TAG_SERVERTTS, "resultNLU length:" + ttsBuffer.length);
			try {
                // After releaseServerTTSComponents has set the stream to null, chunks are dropped
                // until the next prepare creates a new one.
                if (serverTtsStream != null) {
                    serverTtsStream.write(ttsBuffer);
                    VSFLog.info(TAG_SERVERTTS, "TTSStream size is : " + serverTtsStream.size());
					}
				} catch (IOException e) {
                VSFLog.info(TAG, "Exception ==> " + e.getMessage());
				releaseServerTTSComponents();
			}
		}
		
		//This code will be executed only when the last tts buffer is received.
        if ((ttsBundle != null) && ttsBundle.containsKey("islast")
                && ttsBundle.getProperty("islast").equalsIgnoreCase("true")) {
			byte[] finalBuffer = null; //This will have the PCM decoded data after Server response is merged!
			try {
                int bufferSize = mCodec.checkHeader(serverTtsStream.toByteArray());

                // A result of -1 from checkHeader or decode_OPUS leaves finalBuffer null, so the
                // message goes out without audio; a missing stream or codec throws and ends the
                // same way.
                if (bufferSize != -1) {
					byte[] decodeBuffer = new byte[bufferSize];
                    int decodeSize = mCodec.decode_OPUS(serverTtsStream.toByteArray(),
                            serverTtsStream.size(), 24000, 24000, // Sample Rate set for Server TTS buffer
							decodeBuffer);

                    if (decodeSize != -1) {
						finalBuffer = Arrays.copyOf(decodeBuffer, decodeSize);
					}
				}
            } catch (Exception e) {
                VSFLog.info(TAG_SERVERTTS, "Decode Exception ==> " + e.getMessage());
				finalBuffer = null;
				releaseServerTTSComponents();
			}
			Bundle b = new Bundle();
			
            // The SERVER_TTS_BUFFER key is set only for non-empty audio, so receivers must check
            // whether it is present.
            if (finalBuffer != null && finalBuffer.length != 0) { //TTS buffer received
                b.putByteArray("SERVER_TTS_BUFFER", finalBuffer);
			}
			
            retmsg.setData(b);
			
            VSFLog.info(TAG_SERVERTTS, "TTSStream sent to TTSPlayer instance " );

			releaseServerTTSComponents();
		} else {

            VSFLog.info(TAG_SERVERTTS, "I'm returning");
			isValidASRResponse = false;
		}

		return isValidASRResponse;
	}
	
	
	/**
	 * Logs the final ASR result. Latency is the time from the process start that
	 * addProcessTimeToSharedPreference recorded, stored under the "latency" preference, and it is
	 * added to the QA test case log when a tc_id is set.
	 */
	private void performASRLogging(Properties props) {
        String utteranceId = props.getProperty("utteranceid");
        String svoiceError = props.getProperty("err");
		String utteranceStr = props.getProperty("utterance");
		
		if (SessionThread.isASRMetadataEnabled) {
            asrMeta = props.getProperty("metadata");

            asrMeta = "Utterance ID : " + utteranceId + "\nUtterance : " + utteranceStr
                    + "\nASR Response Meta : " + asrMeta;

            VSFLog.saveLogIntoDB(TAG, asrMeta);
        } else {
			asrMeta = null;
                }

        VSFLog.info(TAG, "resultASR, utterance:" + utteranceStr + ", utteranceid:" + utteranceId
				+ ", error:" + svoiceError);
        VSFLog.saveLogIntoDB(TAG, "resultASR, utterance:" + utteranceStr + ", utteranceid:"
				+ utteranceId + ", error:" + svoiceError);
		
		mTestCaseSharedPreferences = getQATCSharedPrefs();
		long latency = System.currentTimeMillis()
				- VSFLog.getServerProcessStartedTime();
		mTestCaseSharedPreferences.edit().putLong("latency", latency).apply();
		
        if (mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
            String qaTCSTTAndSystemResp = "|UID|" + utteranceId
                    + "|STT Text|" + utteranceStr
                    + "|STT Response TIME|"
                    + VSFServiceUtils.getFormattedDate()
                    + "|STT Latency|" + latency
                    + "|err Value|"
                    + svoiceError;

            System.out.println("QALogging-Testing ==> performasrlogging  "
					+ qaTCSTTAndSystemResp);
			VSFLog.appendServerQATCSTTAndSystemResp(qaTCSTTAndSystemResp);
		}

        logForQAAutomation("resultASR , utterance : " + utteranceStr
                + " , utteranceid : " + utteranceId + " , error : "
                + svoiceError + " , STT Latency : "
                + latency, false);
	}
	
	/**
	 * Builds the server log URL from the device id, session id and utterance id with a window of
	 * 30000 ms either side. Example: utterance id 1000000 gives from=970000 and until=1030000; an
	 * empty id gives from=-30000 and until=30000. A trailing space is appended.
	 */
	private String composeServerURL() {
		
		String url = SessionRuntime.getCurrentServerLogURL();
        String devId = "?did=" + DeviceInfoUtils.getUniqueDeviceIdentifier();
        String sessionId = "&sid=" + DebugMenu.getInstance().currentSessionId;

		long timeStamp = 0;
		
		// When current utterance ID is empty, we need not to compute the time stamps
        if (currentUtteranceId != null && !currentUtteranceId.equals("")) {
			timeStamp = Long.parseLong(currentUtteranceId);
		}

        String uId = "&uid=" + currentUtteranceId + "&from="
                + (timeStamp - SERVER_URL_TIME_PADDING) + "&until="
                + (timeStamp + SERVER_URL_TIME_PADDING);

		url = url + devId + sessionId + uId + " ";
		return url;
	}
	
	/**
	 * With a QA test case set and non-empty NLU text, appends NLU text, end-to-end latency and URL
	 * to the QA log and saves it. It always updates the stored NLU engine versions and the
	 * action_type preference from the result.
	 */
	private void performNLULogging(Properties props) {
        String svoiceError = props.getProperty("err");
		mTestCaseSharedPreferences = getQATCSharedPrefs();

        if (mTestCaseSharedPreferences.getInt("tc_id", 0) > 0) {
			// using STTText to display NLUText
            String displaySpokenText = parseForDisplayAndSpokentext(props
                    .getProperty("result"));

			if (displaySpokenText.isEmpty() != true) {
                VSFLog.appendServerQATCSTTAndSystemResp("|NLU Text|" + displaySpokenText
                        + "|NLU Response Time|"
                        + VSFServiceUtils.getFormattedDate()
                        + "|err value|" + svoiceError
                        + "|URL|" + composeServerURL());

                String displayText = parseForDisplaytext(props.getProperty("result"));

                VSFLog.info(TAG, "displaytext " + displayText);
				
				//Calculate E2E latency as this flows only for the last ASR message
				long endlatency = System.currentTimeMillis()
						- VSFLog.getServerProcessStartedTime();

                VSFLog.appendServerQATCSTTAndSystemResp("|E2E Latency|" + endlatency);
					
				// Write to DB!
				VSFLog.saveQALogIntoDB(
						VSFLog.getQATCSTTAndSystemResp(), mContext);
                VSFLog.info(TAG, "displaytext " + "saveQALogIntoDB");								
			}
		}

        nluVersionPrefs = VoiceFrameworkService.getSerivceContext().getSharedPreferences(
                "nlu_version", 0);

        try {
            String conditionNluResp = props.getProperty("result");

            if (conditionNluResp != null && !conditionNluResp.isEmpty()) {
                JSONObject mJSONObj = new JSONObject(props.getProperty("result"));
				
                String nluBin;
                String nluData;

                JSONObject mVersionObj = null;

				mVersionObj = mJSONObj
                        .optJSONObject(NLU_RESP_JSON_RESULT)
                        .optJSONObject(NLU_RESP_JSON_ENGINE_VERSION)
                        .optJSONObject(NLU_RESP_JSON_VERSION);
				
                if (mVersionObj != null) {
                    nluBin = mVersionObj.optString(NLU_RESP_JSON_NLU_BIN);
                    nluData = mVersionObj.optString(NLU_RESP_JSON_NLU_DATA);
                    String svoiceNluBin = nluVersionPrefs.getString(
                            "nlu_bin", "");
                    String svoiceNluData = nluVersionPrefs.getString(
                            "nlu_data", "");

                    // The version preferences are rewritten only when the bin or data version
                    // differs, case-insensitively, from the stored one.
                    if (!svoiceNluBin.equalsIgnoreCase(nluBin)
                            || !svoiceNluData.equalsIgnoreCase(nluData)) {
                        nluVersionPrefs
                                .edit()
                                .putString("nlu_bin",
                                        nluBin).apply();
						nluVersionPrefs
                                .edit()
                                .putString("nlu_data",
                                        nluData).apply();
					}
				}
				
				logForQAAutomation(mJSONObj.toString(), true);
			}
            mTestCaseSharedPreferences
                    .edit()
                    .putString("action_type",
                            getActionType(props.getProperty("result"))).apply();
		} catch (JSONException e) {

        }

    }
}
	

	/**
	 * Checks in the background whether the current server offers TTS for the service locale. It
	 * uses a separate client without a callback, which it destroys afterwards, and leaves
	 * isServerTTSSupported false on any failure.
	 */
	class OnServerTTSHelper extends AsyncTask<Void, Void, Void> {
		
  		@Override
      protected Void doInBackground(Void... arg0) {
          VSFLog.info(TAG_SERVERTTS, "OnServerTTSHelper doInBackground");

          /**
           * A separate client instance is created for the current server to check
           * ServerTTS support for the current language.
           */

            String deviceId = null;

          // Cleared first, so a check that fails or has no device id reports no support.
          isServerTTSSupported = false;

        		if(mServerRequestJSONComposer!=null) {
        			deviceId = mServerRequestJSONComposer.getUniqueId();
        		}
        	
                if (deviceId != null && !deviceId.isEmpty()) {
        		SVoice mServerTTSClient = new SVoice(
                        ServiceConstants.SERVER_HOST_IP, ServiceConstants.PORT, deviceId, null,
        				true, "/system/etc/security/cacerts/399e7759.0");

	        Properties mTTSCapacity = null;
	        String retValue = null;

                String locale = VSFServiceUtils
                        .getcurrentServiceLocale(mContext).replace("_", "-");

                VSFLog.info(TAG_SERVERTTS, " mDeviceInfo.getLocale() = " + locale);
	
	        try {
                mTTSCapacity = mServerTTSClient.getTtsCapacity(locale);

                } catch (SVoiceTcpConnectionException tcpException) {
                    VSFLog.info(TAG_SERVERTTS,
                                    "CCL API:  SVoiceClient.sessionopen() configure exception SVoiceTcpConnectionException : "
                                            + tcpException.getMessage());
                } catch (SVoiceDNSLookupException dnsLookupException) {
                    VSFLog.info(TAG_SERVERTTS,
                                    "CCL API:  SVoiceClient.sessionopen() configure exception SVoiceDNSLookupException: "
                                            + dnsLookupException.getMessage());
                } catch (SVoiceRPCTimeoutException rpcTimeoutException) {
                    VSFLog.info(TAG_SERVERTTS,
                                    "CCL API:  SVoiceClient.sessionopen() configure exception SVoiceRPCTimeoutException: "
                                            + rpcTimeoutException.getMessage());
                } catch (SVoiceRuntimeException runtimeException) {
                    VSFLog.info(TAG_SERVERTTS,
                                    "CCL API:  SVoiceClient.sessionopen() configure exception SVoiceRuntimeException : "
                                            + runtimeException.getMessage());
                } catch (Exception ex) {
                    VSFLog.info(TAG_SERVERTTS,
                                    "CCL API:  SVoiceClient.sessionopen() configure generic exception : "
                                            + ex.getMessage());
	        }

                VSFLog.info(TAG_SERVERTTS, " TTS capacity info = " + mTTSCapacity);
	
                if (mTTSCapacity != null) {
	            retValue = mTTSCapacity.getProperty("errorcode");
            }

                VSFLog.info(TAG_SERVERTTS, "Server TTS getTtsCapacity retValue = " + retValue);
	
                // Support needs errorcode "0" and the locale text within the capacity properties.
                // Example: en-US counts as supported only if "en-US" appears in their string form.
                if (retValue != null && "0".equalsIgnoreCase(retValue)) {
	        	   	
                    String ttsCapacityStr = mTTSCapacity.toString();
	        	    
                    if (ttsCapacityStr.contains(locale)) {
                        isServerTTSSupported = true;
                        VSFLog.info(TAG_SERVERTTS, "Server TTS getTtsCapacity Supported");
                    } else {
                        isServerTTSSupported = false;
                        VSFLog.info(TAG_SERVERTTS, "Server TTS getTtsCapacity not Supported");
	        	    }
	        }
        		
        		mServerTTSClient.destroy();
        	}
        	else {
                VSFLog.info(TAG_SERVERTTS,
                        "For ServerTTS CCL Instance creation - device id received is null or empty");
    		}

        	return null;
	}

  	}
  	
  	
    /**
     * Adds the server and device details to the latency report
     */
    private void logDeviceDetails() {
        StringBuilder serverDetail = new StringBuilder();

        String currentServerIP = "voice-server.example";
        int currentServerPort = 443;

        serverDetail.append(" Server IP : ").append(currentServerIP);
		serverDetail.append("\n Server port : ").append(currentServerPort); 
		
		LatencyAnalyzer.addAddtionalInfo("Server Details", "\n" + serverDetail.toString() + "\n");

        String deviceDetail = "Device Detail: " + DeviceInfoUtils.getDeviceDetail() + "\n";
        String deviceUniqueID = " Unique Device identifier: \n "
                + DeviceInfoUtils.getUniqueDeviceIdentifier() + "\n";
        String deviceModel = " Device Model: " + Build.MANUFACTURER.toUpperCase() + " "
                + Build.MODEL + "\n";
        String deviceOSVersion = " OS Version: " + Build.VERSION.RELEASE + "\n";
        String deviceAPILevel = " API Level: " + Build.VERSION.SDK_INT;
        String devicInfo = deviceDetail + deviceUniqueID + deviceModel + deviceOSVersion
                + deviceAPILevel;

        LatencyAnalyzer.addAddtionalInfo("Device Info", "\n " + devicInfo + " \n");
	}
  		
  	/**
  	 * Clears the server TTS flag, releases the OPUS decoder and closes the TTS stream. Until the
  	 * next prepare creates a new stream, later chunks are not stored.
  	 */
  	private void releaseServerTTSComponents() {
        VSFLog.info(TAG_SERVERTTS, "releaseServerTTSComponents");

		try {
			isServerTTSReceived = false;
			
			if (mCodec != null)
				mCodec.release_OPUS();

			if (serverTtsStream != null) {
				serverTtsStream.flush();
				serverTtsStream.reset();
				serverTtsStream.close();
				serverTtsStream = null;
			}

		} catch (IOException e) {
			VSFLog.info(TAG, "Exception ==>"+e.getMessage());
		}

	}

	/*
	 * Called on a DESTROY request to close the session and release resources
	 * */
	public void cleanUp() {

        VSFLog.info(TAG, " cleanUp");

		// Invoking close in the same thread.
        sessionClose(false);

		if (mSVoiceClient != null) {
			mSVoiceClient.destroy();
			mSVoiceClient = null;
		}

		if (mTaskList != null) 
                mTaskList.clear();
		
		if (mSendDataCache != null) 
                try {
                    mSendDataCache.close();
                } catch (IOException e) {
                    VSFLog.info(TAG, "Exception ==> " + e.getMessage());
		}
		
		removeMessages();
	}

	/**
	 * Removes pending ASR, NLU, exception, server-TTS and NLG messages so that none reach the
	 * client handler after cleanup.
	 */
	private void removeMessages() {
        VSFLog.info(TAG, " removeMessages");
		samsungClientHandler.removeMessages(OperationValue.ASR_RESULT);
		samsungClientHandler.removeMessages(OperationValue.NLU_RESULT);
		samsungClientHandler.removeMessages(OperationValue.SVOICE_EXCEPTION);
		samsungClientHandler.removeMessages(OperationValue.SEND_TTS_TEXT_TO_SERVER);
		samsungClientHandler.removeMessages(OperationValue.NLG_RESULT);
	}
}

/*
 * Serializes requests to start and stop wake-phrase spotting, listening and audio streaming by
 * posting them to one Handler, then relays engine events to SVClientInternal. Each start makes a
 * new engine from a static registry of engine classes, makes it current, and drives the shared
 * Recorder. Stops end the recorder and engine, then set the StateManager system state based on
 * whether audio arrived. Public callers and the handler share mCurEngine, mEngineKey,
 * mEncodingStart and isBufferReceived. Call init before any start, because engine init, the
 * recorder listener and the driving-mode check all use the context and listener it stores.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.svoice.R;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;

/**
 * Drives the registered recognition engines and the recorder, and relays
 * engine events to the client. Combines the original framework and the
 * embedded framework as one.
 */

public class RecognitionManager implements RecognitionEngine.RecognitionEngineListener, StateListeners.SystemStateListener {

	private static final String TAG = "RecognitionManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * destroy sets it back to null so the next getInstance builds a new manager.
     */
    private static volatile RecognitionManager mInstance = null;

    /**
     * Narrowband rate that getMicSampleRate returns for Bluetooth audio without 16 kHz support;
     * otherwise the wideband rate below is used.
     */
    public final static int SAMPLING_RATE_NB = 8000;

    public final static int SAMPLING_RATE_WB = 16000;


	/**
	 * Keys for the engine class registry and values of mEngineKey; getState maps the active key to
	 * a STATE_ value.
	 */
	public static class EngineList {
		public static final int Spotter = 0;
		public static final int BargeIn = 1;
		public static final int Recognition = 2;
		public static final int Enroller = 3;
		public static final int AudioFileStreamer = 4;
	}

	public static final int STATE_IDLE = 0;

	public static final int STATE_SPOTTING = 1;

	public static final int STATE_RECOGNITION = 3;

	public static final int STATE_ENROLLING = 4;

	public static final int STATE_AUDIO_STREAMING = 5;


	/**
	 * Key of the engine most recently installed by internalSetEngine; stopping an engine does not
	 * reset it, so getState also checks the recorder before trusting it.
	 */
	private int mEngineKey = EngineList.Spotter;

	private RecognitionEngine mCurEngine = null;

	/**
	 * Static, so registrations survive destroy and carry into the next instance; putting a class
	 * under an existing key replaces the earlier one. internalSetEngine builds a new object from
	 * the stored class on every start.
	 */
	private static final SparseArray<Class<? extends RecognitionEngine>> engins = new SparseArray<Class<? extends RecognitionEngine>>();

	private Recorder.RecorderListener mRecorderListener = null;

	private Context mContext = null;

	private final Recorder mRecorder = Recorder.getInstance();

	/**
	 * Passed to the recorder when recording starts; startListening sets it true when listening
	 * continues from a detected wake phrase.
	 */
	private boolean mEncodingStart = false;
	/**
	 * Set by notifyBufferReceived and cleared at each start and after each stop; the stop handlers
	 * use it to choose between normal completion and cancelling with error 32.
	 */
	private boolean isBufferReceived = false;


	private RecognitionManager() {
		VSFLog.info(TAG, "created RecognitionManager");
		// Creates the SpeechDetector singleton before any recording can begin.
		SpeechDetector.getInstance();

		StateManager.getInstance().registerSystemListener(this);
	}

	public static RecognitionManager getInstance() {
		if (mInstance == null) {
			synchronized (RecognitionManager.class) {
				if (mInstance == null) {
					mInstance = new RecognitionManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Must run before any start: mContext goes to engine.init and the driving-mode check, and the
	 * listener goes to Recorder.startRecording.
	 */
	public void init(Context context, Recorder.RecorderListener recorderListener) {
		VSFLog.info(TAG, "init");
		mRecorderListener = recorderListener;
		mContext = context;
	}

	public void registerRecognitionEngine(Class<? extends RecognitionEngine> clz, int key) {
		VSFLog.info(TAG, "registerRecognitionEngine");
		VSFLog.info(TAG, "registerRecognitionEngine " + clz.getName());
		engins.put(key, clz);
	}

	public void unregisterRecognitionEngine(int key) {
		VSFLog.info(TAG, "unregisterRecognitionEngine");
		engins.remove(key);
	}

	public void startPhraseSpotter(Bundle wakeupConfig) {
		VSFLog.info(TAG, "startPhraseSpotter");
		// Drops a still-queued spotter start so repeated calls collapse into one; the bundle
		// overrides recognition preferences when the handler runs.
		this.handler.removeMessages(MSG_START_SPOTTER);
		this.handler.sendMessage(this.handler.obtainMessage(MSG_START_SPOTTER,
				wakeupConfig));
	}

	public void stopPhraseSpotter() {
		VSFLog.info(TAG, "stopPhraseSpotter");
		VSFLog.saveLogIntoDB(TAG, "stopPhraseSpotter:: Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
		this.handler.sendEmptyMessage(MSG_STOP_SPOTTER);
	}

	public void startListening(boolean phrasedetect_state) {
		VSFLog.info(TAG, "startListening");
		VSFLog.saveLogIntoDB(TAG, "startListening:: Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
        VSFLog.resetQATCSTTAndSystemRespData();
		// True means listening follows a detected wake phrase: the recorder is made seamless and
		// encoding starts at once.
		if (phrasedetect_state) {
			Recorder.phrase_detected = true;
			mRecorder.setSeamless(true);
		} else {
			mRecorder.setSeamless(false);
		}
		mEncodingStart = phrasedetect_state;
		mRecorder.setEncodingStart(mEncodingStart);
		isBufferReceived = false;
		// A still-queued listening start is replaced, not duplicated.
		this.handler.removeMessages(MSG_START_LISTENING);
		VSFLog.info(TAG, "MSG_START_LISTENING sent");
        this.handler.sendMessage(handler.obtainMessage(MSG_START_LISTENING, null));
	}

    public void startStreaming() {
        VSFLog.info(TAG, "startStreaming");
        VSFLog.resetQATCSTTAndSystemRespData();
        // Streaming never encodes from the start; audio arrives through sendAudioBuffer, not the
        // microphone.
        mEncodingStart = false;
        mRecorder.setEncodingStart(mEncodingStart);

        isBufferReceived = false;
        this.handler.removeMessages(MSG_START_STREAMING);

        VSFLog.info(TAG, "MSG_START_STREAMING sent");
        this.handler.sendMessage(handler.obtainMessage(MSG_START_STREAMING, null));
    }

	public void stopListening(boolean isNonVoiceCommand) {
		VSFLog.info(TAG, "stopListening");
		VSFLog.saveLogIntoDB(TAG, "stopListening:: Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
		this.handler.removeMessages(MSG_START_LISTENING);

		// Embedded recognition is stopped at once on the calling thread, before the queued stop
		// reaches the handler.
		EmbeddedFrameworkManager.getInstance().stopRecognition();

		Message msg = Message.obtain();
		msg.what = MSG_STOP_LISTENING;
		// 1 tells the handler that the stop serves a non-voice command, so it skips the system
		// state update and the no-audio cancel path.
		msg.arg1 = isNonVoiceCommand ? 1 : 0;

		this.handler.sendMessage(msg);
	}

    public void stopAudioStreamer() {
        VSFLog.info(TAG, "stopAudioStreamer");
        VSFLog.saveLogIntoDB(TAG, "stopAudioStreamer:: Current system state:"
                + StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
        this.handler.removeMessages(MSG_STOP_STREAMING);

        Message msg = Message.obtain();
        msg.what = MSG_STOP_STREAMING;
        // Always 0 here, so the handler runs the state update and the no-audio check.
        msg.arg1 = 0;

        this.handler.sendMessage(msg);
    }

	public int getCurrentEngine() {
		VSFLog.info(TAG, "EngineList");
		VSFLog.saveLogIntoDB(TAG, "getCurrentEngine::current engine::" + mEngineKey + ", Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
		return mEngineKey;
	}

	/**
	 * Clears queued work, releases the recorder, ends the current engine, then drops the handler
	 * and the singleton; this object must not be used afterwards, and callers get a new one from
	 * getInstance.
	 */
	public void destroy() {
		VSFLog.info(TAG, "destroy");
		if (handler != null) {
			handler.removeMessages(MSG_START_SPOTTER);
			handler.removeMessages(MSG_STOP_SPOTTER);
			handler.removeMessages(MSG_START_LISTENING);
			handler.removeMessages(MSG_STOP_LISTENING);
			handler.removeMessages(MSG_START_STREAMING);
			handler.removeMessages(MSG_STOP_STREAMING);
			handler.removeMessages(MSG_PLAY_VOICE_STOP);
		}
		mRecorder.release();
		if (null != mCurEngine) {
			mCurEngine.stop();
			mCurEngine.destroy();
			mCurEngine = null;
		}
		StateManager.getInstance().unRegisterSystemListener(this);
		this.handler = null;
		this.mRecorderListener = null;
		this.mContext = null;
		mInstance = null;
	}

	public int getState() {
		VSFLog.info(TAG, "getState");
		int state = STATE_IDLE;
		// 2: recorder is recording
		if (2 == mRecorder.getState()) {
			VSFLog.saveLogIntoDB(TAG, "getState::current engine::" + getCurrentEngine() + ", Current system state:"
					+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
			switch (getCurrentEngine()) {
			case EngineList.BargeIn:
				state = STATE_IDLE;
				break;
			case EngineList.Spotter:
				state = STATE_SPOTTING;
				break;
			case EngineList.Recognition:
				state = STATE_RECOGNITION;
				break;
            case EngineList.AudioFileStreamer:
                state = STATE_AUDIO_STREAMING;
            default:
				break;
			}
		}
		return state;
	}

	/**
	 * Method which cancels any current ongoing commands.
	 */
	public void cancelReco() {
		VSFLog.info(TAG, "cancelReco");
		// Sets the system state to 1 first, the value onError calls idle, so listeners see the
		// cancel before the recorder and engine are torn down.
		StateManager.getInstance().updateSystemStates(1);
		if (mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder.release();
		}
		if (null != mCurEngine) {
			mCurEngine.stop();
			mCurEngine.destroy();
			mCurEngine = null;
		}
		// Removes every queued request so nothing starts or stops again after the cancel,
		// including a queued destroy of a replaced engine.
		if (handler != null) {
			handler.removeMessages(MSG_START_LISTENING);
			handler.removeMessages(MSG_PLAY_VOICE_STOP);
			handler.removeMessages(MSG_START_SPOTTER);
			handler.removeMessages(MSG_STOP_LISTENING);
			handler.removeMessages(MSG_STOP_SPOTTER);
			handler.removeMessages(MSG_DESTROY_RECO_ENGINE);
            handler.removeMessages(MSG_PLAY_VOICE_STOP);
            handler.removeMessages(MSG_START_STREAMING);
            handler.removeMessages(MSG_STOP_STREAMING);
		}

		EmbeddedFrameworkManager.getInstance().cancelRecognition();
	}

    public void sendAudioBuffer(byte[] buffer) {

        VSFLog.info(TAG, "sendAudioBuffer() ");

        if (null != mRecorder) {
            // Bytes are converted to a short array before the recorder receives them.
            mRecorder.sendAudioBuffer(VSFServiceUtils.convertByteToShort(buffer));
        }
    }

    /**
     * Unlike stopAudioStreamer, a still-queued stop is not removed first; arg1 is 0 here as well.
     */
    public void stopVMPAudioStreamer() {
        this.handler.sendEmptyMessage(MSG_STOP_STREAMING);
    }


	// Messages

	private static final int MSG_START_SPOTTER = 2;

	/**
	 * Codes for handler messages; MSG_DESTROY_RECO_ENGINE carries an engine to destroy and
	 * MSG_PLAY_VOICE_STOP plays the end tone, possibly delayed.
	 */
	private static final int MSG_STOP_SPOTTER = 5;

	private static final int MSG_START_LISTENING = 4;

	private static final int MSG_STOP_LISTENING = 7;

	private static final int MSG_DESTROY_RECO_ENGINE = 8;
    private static final int MSG_START_STREAMING = 13;
    private static final int MSG_STOP_STREAMING = 14;

    private static final int MSG_PLAY_VOICE_STOP = 17;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the manager; every case below runs there one at a time, which keeps engine swaps and stops
	 * from overlapping.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_SPOTTER:
				// Skipped while already spotting, so a repeated start does not restart the engine;
				// preferences, audio channel and source are applied before internalStart so the
				// engine and recorder use them.
				if ((getState() != STATE_SPOTTING)) {
					Bundle wakeupConfig = ((Bundle) msg.obj);

					SessionRuntime.getInstance().getRecogPrefHandler().overrideRecognitionPreferences(wakeupConfig);
					SessionRuntime.getInstance().setAudioChannel(
							SessionRuntime.getInstance().getRecogPrefHandler().getAudioChannel());
					SessionRuntime.getInstance().setAudioSource(
							SessionRuntime.getInstance().getRecogPrefHandler().getAudioSource());

					Log.d("SystemState", "MSG_START_SPOTTER Rcvd");
					internalStart(EngineList.Spotter, null, false);
				}
				break;

			case MSG_START_LISTENING:
				// After the engine starts, the system state is set to 3, which MSG_STOP_LISTENING
				// later checks to play the tone and pick the next state.
				if (getState() != STATE_RECOGNITION) {
					Log.d("TEST", "MSG_START_LISTENING Rcvd");
					System.out.println("TEST_PLATFORM: SPEAK_NOW");
					internalStart(EngineList.Recognition, null, false);
					Log.d("SystemState", "Updated by ListeningEngine : Start ");
					StateManager.getInstance().updateSystemStates(3);
				}
				break;

			case MSG_STOP_SPOTTER:
				if (STATE_SPOTTING == getState()) {
					Log.d("SystemState", "MSG_STOP_SPOTTER Rcvd");
					internalStopReco();
				}
				break;

			case MSG_STOP_LISTENING:
				System.out.println("TEST_PLATFORM: VOICE_SEARCH_COMPLETE");
				Log.d("SystemState", "MSG_STOP_LISTENING Rcvd");

                // Play the stop tone only while recognizing; delay it when seamless is enabled.
                if (StateManager.getInstance().getSystemState() == 3) {
                    // With seamless on, the tone plays 500 ms after the stop; with delay 0 it
                    // still waits in the queue until this message, including internalStopReco, has
                    // finished.
                    long delayTime = 0;
                    if (SessionRuntime.getSeamlessState()) {
                        delayTime = EPD_END_TONE_DELAY_PLAY_MILLISEC;
                    }
                    handler.sendEmptyMessageDelayed(MSG_PLAY_VOICE_STOP, delayTime);
                }

                internalStopReco();

                // The non-voice path leaves the system state to the caller; onError, for one, sets
                // it to 1 itself.
                if (msg.arg1 == 1) {

                    VSFLog.info(TAG, "Listening Engine stopped to send non-voice command");

                } else {

                    // Handle the state updation

                    Log.d("SystemState", "Updated by ListeningEngine : Stop ");
                    // Audio arrived: state 3 becomes 2, any other state becomes 1. No audio: the
                    // current command is cancelled without a callback, the state becomes 1, and
                    // the client gets error 32.
                    if (isBufferReceived) {

                        VSFLog.info(TAG, "Buffer received in Listening Engine");
                        if (3 == StateManager.getInstance().getSystemState()) {

                            StateManager.getInstance().updateSystemStates(2);

                        } else {

                            StateManager.getInstance().updateSystemStates(1);

                        }
                    } else {
                        VSFLog.info(TAG, "No Buffer received in Listening Engine so cancel and reset state");
                        ClientSDKManager.getInstance().cancelCurrentCmdWithoutCallback();
                        StateManager.getInstance().updateSystemStates(1);
                        SVClientInternal.onError(32, null);
                    }
                }

                // Cleared so the next session starts without a stale flag.
                isBufferReceived = false;

				break;
            case MSG_START_STREAMING:
                // Unlike listening, the recorder is not started here; the new engine is started
                // with the audio sink, and audio comes in through sendAudioBuffer. initNSEPD pairs
                // with stopNSEPD in the stop case.
                if (getState() != STATE_AUDIO_STREAMING) {
                    boolean ret = internalSetEngine(EngineList.AudioFileStreamer, null);
                    if (ret) {
                        mRecorder.setSeamless(false);
                        mRecorder.initNSEPD();

                        Log.d("SystemState", "MSG_START_STREAMING Rcvd");
                        if (null != mCurEngine) {
                            mCurEngine.start(ClientSDKManager.getInstance().getAudioSink());

                        }
                    }
                }
                break;

            case MSG_STOP_STREAMING:
                // If stopping fails, the reference is still dropped so the next start builds a new
                // engine.
                try {

                    mRecorder.stopNSEPD();

                    if (null != mCurEngine) {
                        mCurEngine.stop();
                        mCurEngine.destroy();
                        mCurEngine = null;
                        VSFLog.info(TAG, "Recording engine Nullified successfully");
                    }
                }  catch (Exception e) {

                    VSFLog.info(TAG, "Exception thrown while deallocating recording engine hence nullifying it");
                    mCurEngine = null;
                    Log.d(TAG, "Exception " + e.toString());
                }

                // The senders in this class always leave arg1 at 0, so the state update below runs
                // for them.
                if (msg.arg1 == 1) {

                    VSFLog.info(TAG, "AudioStreamerEngine stopped to send non-voice command");

                } else {

                    // Handle the state updation

                    Log.d("SystemState", "Updated by AudioStreamerEngine : Stop ");
                    if (isBufferReceived) {

                        VSFLog.info(TAG, "Buffer received in AudioStreamerEngine");
                        if (3 == StateManager.getInstance().getSystemState()) {

                            StateManager.getInstance().updateSystemStates(2);

                        } else {

                            StateManager.getInstance().updateSystemStates(1);

                        }
                    } else {
                        VSFLog.info(TAG, "No Buffer received in AudioStreamerEngine so cancel and reset state");
                        ClientSDKManager.getInstance().cancelCurrentCmdWithoutCallback();
                        StateManager.getInstance().updateSystemStates(1);
                        SVClientInternal.onError(32, null);
                    }
                }

                isBufferReceived = false;
                break;

			// Receives engines that internalSetEngine replaced; they are destroyed here, after the
			// message that replaced them has finished.
			case MSG_DESTROY_RECO_ENGINE:
				RecognitionEngine engine = (RecognitionEngine) msg.obj;
				Log.d("TEST", "MSG_DESTROY_RECO_ENGINE Rcvd for " + engine.getClass().getSimpleName());
				engine.destroy();
				break;
            case MSG_PLAY_VOICE_STOP:
                VSFLog.info(TAG, "Play Stop Tone ");
                PlayTone();
                break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Builds and starts the engine for key. If the recorder is idle, it is set up from the
	 * engine's audio parameters and started. If it is already recording, it is restarted only for
	 * a ListeningEngine and only in driving mode with 2-mic NS or with recorder source 19.
	 * Otherwise the new engine takes audio from the running recorder through setEngine. params is
	 * passed on to engine.init.
	 */
	private void internalStart(int key, Bundle params, boolean clearLM) {
		boolean initReturn = internalSetEngine(key, params);
		if (initReturn) {
			if (null != mCurEngine) {
				mCurEngine.start(ClientSDKManager.getInstance().getAudioSink());

			}
			if (Recorder.mRecording == false) {
				if (null != mCurEngine) {
					mRecorder.setAudioParams(mCurEngine.getAudioParameters());
				}
				internalStartReco();
			} else if ((DeviceInfoUtils.isDrivingModeOn(mContext) && DeviceInfoUtils.isDeviceHas2MicNSEnabled())
					|| (Recorder.getInstance().getSource() == 19)) {
				Log.d("Audio", "Destroying current and Creating new audio record");
				if ((null != mCurEngine) && (mCurEngine instanceof ListeningEngine)) {
					mRecorder.stopRecording();
					mRecorder.setAudioParams(mCurEngine.getAudioParameters());
					internalStartReco();
				}
			}
			onInitCompletion(key);
		}
	}

	private void internalStartReco() {
		VSFLog.info(TAG, "internalStartReco");
		VSFLog.saveLogIntoDB(TAG, "internalStartReco::start current engine::" + mCurEngine + ", Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));
		VSFLog.info(TAG, "The mEncodingStart value here is " + mEncodingStart);
		// The encoding flag is the last value set by startListening, startStreaming or
		// setStartEncoding.
		mRecorder.startRecording(mRecorderListener, mEncodingStart);
	}

	private void internalStopReco() {

		VSFLog.saveLogIntoDB(TAG, "internalStopReco::stop current engine::" + mCurEngine + ", Current system state:"
				+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));

        // The recorder is stopped and released before the engine is stopped and destroyed, and
        // mCurEngine is then cleared.
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder.release();

        }
        if (null != mCurEngine) {
            mCurEngine.stop();

            mCurEngine.destroy();

            mCurEngine = null;

            VSFLog.info(TAG, "Recording engine Nullified successfully");
        }
	}

	/**
	 * Returns false, keeping the current engine, when no class is registered for key, reflection
	 * fails, or init returns false. On success the key, current engine and recorder target are
	 * swapped under the lock that the callbacks also take. The old engine is stopped at once, and
	 * its destroy is queued. Example: Recognition replacing a running Spotter sets mEngineKey to
	 * 2, stops the spotter, and queues its destroy.
	 */
	private boolean internalSetEngine(int key, Bundle params) {
		VSFLog.info(TAG, "internalSetEngine");
		// With an empty registry and no recorded registration, SessionRuntime is initialized first
		// so that engines can be registered before lookup.
		if (engins.size() == 0 && !SessionRuntime.getInstance().getEnginesRegistered()) {
			VSFLog.info(TAG, "Engines are not initialized. Initialize them first");
			SessionRuntime.getInstance().init(VoiceFrameworkService.getSerivceContext(), null);
		}
		Class<? extends RecognitionEngine> clz = engins.get(key);
		RecognitionEngine engine = null;
		try {
			if (null != clz) {

				// Uses the class's no-argument constructor; a failure is only logged and leads to
				// a false return.
				engine = clz.newInstance();

			}
		} catch (InstantiationException e1) {
			Log.d(TAG, "Exception " + e1.toString());
		} catch (IllegalAccessException e1) {
			Log.d(TAG, "Exception " + e1.toString());
		}
		VSFLog.info(TAG, "internalSetEngine: clazz:" + clz + ", key::" + key + ", engine: " + engine);
		if (null != engine) {
			if (false == engine.init(mContext, this, params)) {
				return false;
			}
			RecognitionEngine oldEngine = mCurEngine;

			VSFLog.saveLogIntoDB(TAG, "internalSetEngine::new engine::" + engine + ", Current system state:"
					+ StateListeners.systemStateMap.get(StateManager.getInstance().getSystemState()));

			synchronized (this) {
				mEngineKey = key;
				mCurEngine = engine;
				mRecorder.setEngine(mCurEngine);
			}
			if (null != oldEngine) {
				VSFLog.info(TAG, "internalSetEngine: stopping the old engine : " + oldEngine);
				oldEngine.stop();
				this.handler.sendMessage(this.handler.obtainMessage(
						MSG_DESTROY_RECO_ENGINE, oldEngine));
			}
			return true;
		}
		return false;
	}

	public void notifyClientSDKManagerAudioRecorded(String fullAudioBufferFileName) {
        ClientSDKManager.getInstance().createNewRequestFromRecordedFile(1, fullAudioBufferFileName);
    }

	@Override
	public void onStart() {
		VSFLog.info(TAG, "onStart");
	}

	@Override
	public void onStop() {
		VSFLog.info(TAG, "onStop");
	}

	/**
	 * Taken under this object's lock so the relay cannot interleave with an engine swap in
	 * internalSetEngine.
	 */
	@Override
	public void onError(int error) {
		VSFLog.info(TAG, "onError: " + error);
		synchronized (this) {
			SVClientInternal.onError(error, null);
		}
	}

	@Override
	public void onIdle() {

	}

	@Override
	public void onThinking(boolean important_info) {

	}

	@Override
	public void onProcessResult(Bundle result) {
		VSFLog.info(TAG, "onProcessResult");
		synchronized (this) {
			// Only spotter results reach the client: the phrase, trigger and seamless flag, with
			// defaults "", -1 and false when a key is absent.
			switch (getCurrentEngine()) {
			case EngineList.BargeIn:
				break;
			case EngineList.Spotter:
				String wakeupPhrase = result.getString("str_result", "");
				int triggeredBy = result.getInt("int_result", -1);
				boolean phrasedetect_state = result.getBoolean("seamless", false);
				SVClientInternal.onSoftwareVoiceWakeupCommandRecognized(wakeupPhrase, triggeredBy, phrasedetect_state);
				break;
			case EngineList.Recognition:
				break;
			case EngineList.Enroller:
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRMSLevel(int level) {
		VSFLog.info(TAG, "onRMSLevel");
		// Relayed under the same lock as engine swaps.
		synchronized (this) {
			SVClientInternal.onRmsChanged(level);
		}
	}

	@Override
	public void onBufferLevel(byte[] speechdetect_buf) {
		synchronized (this) {
			SVClientInternal.onBufferReceived(speechdetect_buf);

		}
	}

	@Override
	public void onListening() {

	}

	@Override
	public void onListeningGettingReady() {

	}

	@Override
	public void onInitCompletion(int key) {

	}

	/**
	 * Takes effect on the recorder at once and is also used by the next internalStartReco.
	 */
	public void setStartEncoding(boolean encodingStart) {

		this.mEncodingStart = encodingStart;
		mRecorder.setEncodingStart(mEncodingStart);
	}

	/**
	 * Example: Bluetooth audio on with a device that is not 16K gives 8000; Bluetooth off, or a
	 * 16K device, gives 16000.
	 */
	public static int getMicSampleRate() {
		if (DeviceInfoUtils.isBluetoothAudioOn() && !DeviceInfoUtils.is16KBTDevice()) {
			return SAMPLING_RATE_NB;
		}
		else {
			return SAMPLING_RATE_WB;
		}
	}

	/**
	 * 1 for 16000 Hz input and 0 for 8000 Hz, following getMicSampleRate.
	 */
	public int getSpeexEncoderMode() {
		if (getMicSampleRate() > SAMPLING_RATE_NB) {
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * In system state 3 or 4 a stop is queued with the non-voice flag, so the handler does not
	 * change the state. The state is set to 1 here straight away, before the queued stop runs, and
	 * only then is the client told.
	 */
	public void onError(int errorCode, Bundle errorData) {

		System.out.println("TEST_PLATFORM: ERROR");

		VSFLog.debug(TAG, "SystemState: onError received, hence setting state to IDLE and stopListening");

		int eState = StateManager.getInstance().getSystemState();
		if (3 == eState || 4 == eState) {
			stopListening(true);
		}

		StateManager.getInstance().updateSystemStates(1);

		SVClientInternal.onError(errorCode, errorData);

	}

	/**
	 * Delay before the stop tone when the session is seamless; see MSG_STOP_LISTENING.
	 */
	public static final int EPD_END_TONE_DELAY_PLAY_MILLISEC = 500;

	/**
	 * Read by both stop handlers to decide whether the session produced audio.
	 */
	public void notifyBufferReceived() {
		isBufferReceived = true;
	}

	/**
	 * True only while the recorder is recording and the current engine key is Spotter, as getState
	 * works out.
	 */
	public boolean isSpotterRunning() {
		boolean spotterRunning = false;
		if (getState() == STATE_SPOTTING) {
			spotterRunning = true;
		}
		return spotterRunning;
	}

    /**
     * Plays the Bluetooth variant of the stop tone when Bluetooth audio is on.
     */
    private void PlayTone() {
        TonePlayer.getInstance().play(DeviceInfoUtils.isBluetoothAudioOn() ? R.raw.new_voice_stop_bt : R.raw.new_voice_stop);
    }
}

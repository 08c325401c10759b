/*
 * Turns microphone PCM blocks into a recognition stream and decides when the user has stopped
 * speaking. processShortArray runs each block through noise reduction and end-point detection in
 * processEPD, which counts speech and silence samples and may stop listening. Blocks that pass go
 * as native-order bytes to the embedded recognizer and, if not handled locally, to the server
 * path. Server blocks are queued in mSpeexEncodeBuffer for the Encoder, which is woken through
 * mSpeexLockObject and returns its output through onReceiveSpeexEncodedBuffer to the AudioSink.
 * The expected order is init, start, the blocks, then stop, which frees NS and EPD after a delay.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.core.server.WavFileWriter;
import com.samsung.vsf.debug.DebugMenu;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.LatencyAnalyzer;
import com.sec.vsg.voiceframework.EndPointDetector;
import com.sec.vsg.voiceframework.NoiseReduction;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ListeningEngine implements RecognitionEngine, Encoder.SpeexEncoderResponse {

	private static final String TAG = "ListeningEngine";
	private RecognitionEngineListener mListener;
	private BlockingQueue<byte[]> mSpeexEncodeBuffer;
	private Encoder mEncoder;
	private int bufferCount = 0;
	private int mSampleSilenceCounter;
	/**
	 * At 16 kHz, 80000 samples is 5 s, for mono and stereo alike.
	 */
	private static final int SILENCE_NO_SPEECH_LIMIT = 80000;
	/**
	 * 11200 samples is 0.7 s at 16 kHz: after speech, this much continuous silence ends listening.
	 */
	private static final int HANGOVER_DEFAULT = 11200;

	/**
	 * 5600 samples (0.35 s at 16 kHz) of silence after speech triggers the server pre-process
	 * request.
	 */
	private static final int PRE_PROCESS_DEFAULT = 5600;

	/**
	 * Makes the pre-process window exactly one Recorder read block wide above PRE_PROCESS_DEFAULT.
	 */
	private static final int PRE_PROCESS_MAX = PRE_PROCESS_DEFAULT
			+ Recorder.getInstance().getReadBlockSize();

	/**
	 * Same value as the non-seamless limit.
	 */
	private static final int SILENCE_NO_SPEECH_LIMIT_SEAMLESS = 80000;
	/**
	 * Replaced in init by the mic sample rate from RecognitionManager; the static sample-count
	 * limits above are not rescaled with it.
	 */
	private int SAMPLE_RATE = 16000;

	/**
	 * True from start until stop or stopListening; processShortArray only logs blocks while it is
	 * false.
	 */
	private boolean isActive = false;
	/**
	 * Never changed in this class, so processShortArray queues blocks for the encoder rather than
	 * writing them straight to the sink.
	 */
	private boolean isSpeexEnabled = true;
	/**
	 * Shared with the Encoder in init; notified after each queued block and on an end point so the
	 * waiting encoder thread wakes.
	 */
	private final Object mSpeexLockObject = new Object();
	private AudioSink mSink;
	private final Recorder mRecorder = Recorder.getInstance();

	private boolean mIsEncodingStart = false;
	/**
	 * Set by setEncodingStart when encoding turns on; it makes processShortArray drop one block
	 * and then clear it.
	 */
	private boolean mEncodingSwitch = false;

	/**
	 * Set by the first block EPD marks as speech; it selects between the hangover limit and the
	 * no-speech limit.
	 */
	private boolean speechWasDetected;

	/**
	 * dumper receives processed blocks and preDumper raw mic blocks when PCM dumping is on; stop
	 * nulls them and start recreates them.
	 */
	private PcmDump dumper = new PcmDump();
	private PcmDump preDumper = new PcmDump();
	/** isSpeech value returned by EPD library */
	public int retValue;
	/** EPD hangover value in samples */
	public long epdHangOverValue = 0;
	/**
	 * Per-channel sample totals: mSampleCounter counts every block processEPD sees,
	 * mSampleSpeechCounter only speech blocks; start resets the first but not the second.
	 */
	private long mSampleCounter = 0;
	private long mSampleSpeechCounter = 0;
	private WavFileWriter mWavFileWriter;
	/**
	 * Lets the seamless no-speech TTS prompt fire once; start does not set it back.
	 */
	private boolean isFirstTime = true;
	private Context context;

	private EndPointDetector mEpd = null;
	private NoiseReduction mNs = null;
	private static final String WAV_FILE = "/my_voice_recorded_file.wav";

	public String fileName = null;

	/**
	 * Set by start so the first processed block logs the user-voice start time and clears
	 * Recorder.phrase_detected.
	 */
	private boolean IS_FIRST_TIME = false;
	// Flag to call PreProcessRequestToServer
	private boolean IS_PRE_PROCESS_FLAG = false;

	/**
	 * Forwards the recorded buffer to Server
	 */
	@Override
	public String processByteArray(byte[] data, int offset, int readSize) {
		// A null data array is the end-of-speech marker and is forwarded as an empty final buffer;
		// nothing is sent while no sink is set.
		if (null != mSink) {
			if (null == data) {
				// send EPD code to server
				mSink.addBuffer(null, 0, 0, true);
			} else {
				mSink.addBuffer(data, offset, readSize, false);
			}
		}
		return null;
	}

	/**
	 * Handler for destroying epd & ns native resources.
	 */
	private Handler mLEStop = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Destroys EPD then NS and nulls both fields, so a later processEPD sees mEpd == null
			// and returns null, which the caller handles like an end point.
			switch (msg.what) {
			case RELEASE_NATIVE_RESOURCES:
				VSFLog.info(TAG,
						"Releasing all the Native Resources ----  Encoder / EPD / NS START");

				if (mEpd != null) {
					mEpd.destroy();
					mEpd = null;
				}
				if (mNs != null) {
					mNs.destroy();
					mNs = null;
				}
				VSFLog.info(TAG,
						"Releasing all the Native Resources ----  Encoder / EPD / NS END ");

				break;
			default:
				break;
			}
		}
	};
	/**
	 * MIN delay to release native resources - Encoder, NS, EPD.
	 */
	private static final int RELEASE_NATIVE_RESOURCES_DELAY = 300;
	/**
	 * MSG ID to release native resources
	 */
	private static final int RELEASE_NATIVE_RESOURCES = 1;

	@Override
	public void destroy() {
		VSFLog.info(TAG, "destroy");
		// Only drops the encoder reference; the next init then builds a new Encoder and queue.
		mEncoder = null;
	}

	/**
	 * Stops recording, encoding and listening.
	 */
	private void stopListening() {
		VSFLog.info(TAG, "stopListening");

		// Used on an end point and for the seamless no-speech prompt; unlike stop it also stops
		// and releases the recorder and informs RecognitionManager, but it schedules no NS/EPD
		// release.
		if (null != mRecorder) {
			mRecorder.stopRecording();
			mRecorder.release();
		}
		if (null != mEncoder) {
			mEncoder.stopEncode();
		}

		RecognitionManager manager = RecognitionManager.getInstance();
		manager.stopListening(false);

		isActive = false;
		Recorder.mRecording = false;
	}

	/**
	 * Process EPD. IF silence is detected for 700 miliseconds result is sent.
	 * 
	 * 
	 * @param buffer
	 *            pcm buffer.
	 * @param readSize
	 *            size of buffer.
	 * @param isBufferRcvdBeforeVerification
	 *            whether the wake-up word was detected.
	 * @param audioSrcBalance
	 *            speech flag used as the EPD result in seamless mode.
	 * 
	 * @return Short buffer, or null when EPD happened.
	 */
	private short[] processEPD(short[] buffer, int readSize,
			boolean isBufferRcvdBeforeVerification, int audioSrcBalance) {
		// Copy taken before mNs.process sees buffer; it feeds stereo EPD and is returned in
		// driving mode with 2-mic NS.
		short[] bufferPreNS = null;
		int customEpdHangovervalue = 0;
		int sizePerChannel = readSize;

		// A null buffer skips all counting and returns null, which processShortArray treats as an
		// end point.
		if (null != buffer) {
			bufferPreNS = Arrays.copyOfRange(buffer, 0, buffer.length);
			epdHangOverValue = HANGOVER_DEFAULT;

			if (customEpdHangovervalue != 0) {
				epdHangOverValue = customEpdHangovervalue * 16000L;
			}

			boolean isSeamless = SessionRuntime.getSeamlessState();
			// In seamless mode NS and EPD are skipped and the caller's audioSrcBalance is used as
			// the EPD result; a negative value such as NSEPDthread's default -1 is ignored below.
			if (!isSeamless) {

				if (null != mNs) {
					mNs.process(buffer, readSize);
				}
				if (mEpd == null) {
					Log.d(TAG,
							"EPD library is already destroyed. Hence, returning NULL");
					return null;
				}

				Log.d(TAG, "EPD process buffer");
				if (SessionRuntime.isAudioSterioSupported()) {
					retValue = mEpd.process(bufferPreNS, readSize);
				} else {
					retValue = mEpd.process(buffer, readSize);
				}
			} else {
				retValue = audioSrcBalance;
			}

			// Counters are kept per channel: a 640-sample stereo block adds 320, so the limits
			// mean the same time for both layouts.
			if (getAudioParameters().getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO) {
				sizePerChannel /= 2;
			}
			mSampleCounter += sizePerChannel;

			Log.d(TAG, "EPD size = " + sizePerChannel + " retvalue = "
					+ retValue + " , samplesSilence = " + mSampleSilenceCounter
					+ " , mSampleSpeechCounter = " + mSampleSpeechCounter);

			// A negative result leaves every counter unchanged.
			if (retValue < 0) {
				Log.e(TAG, "ignore EPD value : this is before WUW verificaion");
			} else if (retValue != 0) {
				/**
				 * NO Silence was detected. Continue the process.
				 */
				speechWasDetected = true;
				// Any speech block resets the silence run, so the hangover counts only unbroken
				// silence.
				mSampleSilenceCounter = 0;
				mSampleSpeechCounter += sizePerChannel;
			} else {
				/**
				 * Silence was detected
				 */
				if (isSeamless && isFirstTime && !speechWasDetected
						&& (mSampleSilenceCounter >= SILENCE_NO_SPEECH_LIMIT_SEAMLESS)) {
					// No speech after wake-up: play the silence TTS outside car mode
					int clientMode = SessionRuntime.getInstance()
							.getRecogPrefHandler().getClientMode();

					// In car mode nothing happens here, but because this branch blocks the
					// else-if, the no-speech check below still stops listening at the same limit.
					if ((clientMode != SVConstants.RecognitionConfig.ClientMode.CAR_MODE
							.getIntValue())) {
						VSFLog.debug(TAG, "3sec timeout in wakeup play tts");
						stopListening();
						SessionRuntime.getInstance()
								.play3secWakeUpSilenceTTS();
						isFirstTime = false;
						return null;
					}
				} else if (speechWasDetected
						&& (mSampleSilenceCounter >= PRE_PROCESS_DEFAULT)
						&& (mSampleSilenceCounter < PRE_PROCESS_MAX)
						&& (IS_PRE_PROCESS_FLAG)) {
					VSFLog.debug(TAG, "sendPreProcessRequestToServer");
					// Cleared so the pre-process request goes out at most once per start, even if
					// silence enters the window again.
					IS_PRE_PROCESS_FLAG = false;
					ClientSDKManager.getInstance()
							.sendPreProcessRequestToServer();
				}

				/**
				 * Stop listening once the silence exceeds the hangover after
				 * speech, or the no-speech limit when no speech was heard.
				 */
				if (speechWasDetected
						&& (mSampleSilenceCounter >= epdHangOverValue)
						|| ((!speechWasDetected) && (mSampleSilenceCounter >= SILENCE_NO_SPEECH_LIMIT))) {
					// Silence is compared before this block is added: with 320-sample mono blocks
					// the counter reaches 11200 after 35 silent blocks, and the 36th stops
					// listening and returns null without being counted.
					Log.d(TAG, "EPD happened for Sample speech counter "
							+ mSampleCounter + " and Sample Silence counter = "
							+ mSampleSilenceCounter);

					VSFLog.debug("SVoiceProfiling",
							"EPD Detected :: " + System.currentTimeMillis());
					LatencyAnalyzer.addMileStone("EPD", "EPD");
					stopListening();
					return null;
				}
				mSampleSilenceCounter += sizePerChannel;
			}

			// The buffer before NS is kept only in driving mode with 2-Mic NS
			if (!DeviceInfoUtils.isDrivingModeOn(context)
					|| !DeviceInfoUtils.isDeviceHas2MicNSEnabled()) {
				// Outside driving mode with 2-mic NS, the buffer that went through NS is returned
				// instead of the pre-NS copy.
				bufferPreNS = buffer;
			}
		}
		/**
		 * If EPD is not detected then return buffer. This buffer will be stored
		 * in Speex encode buffer for streaming to server.
		 */
		return bufferPreNS;
	}

	/**
	 * Receives mic buffer and processes it.
	 */
	@Override
	public String processShortArray(short[] buffer, int offset, int readSize,
			boolean isBufferRcvdBeforeVerification, int audioSrcBalance) {

		// Runs only while encoding is on and no switch is pending; a pending switch drops this
		// block and is cleared in the else branch. Example: with mIsEncodingStart false and no
		// phrase detected, setEncodingStart(true) sets mEncodingSwitch, so the first block is
		// dropped; the next setEncodingStart(true) leaves it false and blocks are processed.
		if ((mIsEncodingStart) && (!mEncodingSwitch)) {

			if (!isActive) {
				Log.d(TAG,
						"SEAMLESS: NOT ACTIVE :Entered processShortArray at "
								+ System.currentTimeMillis());
			} else {

				// Prints the samples of the first three blocks after start to standard output,
				// breaking the line every 160 samples; the final bufferCount is logged in stop.
				if (bufferCount < 3) {
					VSFLog.debug(TAG, "ZeroPadding : " + bufferCount
							+ " buffer received is : ");
					System.out.print("ZeroPadding ");
					for (int i = 0; i < readSize; i++) {
						System.out.print(buffer[i] + ",");
						if (i % 160 == 0)
							System.out.print("\nZeroPadding ");
					}
					System.out.print("\n");
				}
				bufferCount++;

				if (IS_FIRST_TIME) {
					VSFLog.debug(
							TAG,
							"SVoiceProfiling: Start Input User Voice :: "
									+ System.currentTimeMillis());

					IS_FIRST_TIME = false;
					Recorder.phrase_detected = false;
				}

				ShortBuffer bShortBuffer = null;
				byte dumpBuffer[] = null;
				// PCM dumping
				if (DebugMenu.getInstance().dumpPCM && buffer != null) {
					// Raw mic samples go to preDumper as two native-order bytes each, before NS or
					// EPD touch them.
					ByteBuffer bArray = ByteBuffer.allocate(readSize * 2);
					if (bArray != null) {
						bArray.order(ByteOrder.nativeOrder());
						for (int i = 0; i < readSize; i++) {
							bArray.putShort(buffer[i]);
						}
						dumpBuffer = bArray.array();
						if (dumpBuffer != null) {
							if (null != preDumper) {
								preDumper.writeData(dumpBuffer);
							}
						}
					}
				}
				/**
				 * Process buffer for EPD.
				 */
				short[] proccessedBuffer = processEPD(buffer, readSize,
						isBufferRcvdBeforeVerification, audioSrcBalance);

				/**
				 * Stereo input: keep one sample per frame.
				 */
				if (null != proccessedBuffer
						&& (getAudioParameters().getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO)
						&& !SessionRuntime.getSeamlessState()) {
					// Keeps the first channel of each interleaved frame in place, so [L0,R0,L1,R1]
					// becomes [L0,L1]. Ascending order works because each read index 2i is at or
					// past the write index i, and index 0 already holds L0.
					readSize = readSize / 2;
					for (int i = 1; i < readSize; i++) {
						proccessedBuffer[i] = proccessedBuffer[i << 1];
					}
				}

				/**
				 * Enters if EPD did not happen.
				 */
				if (null != proccessedBuffer) {

					SessionRuntime.getInstance().notifyBufferReceived();

					// The embedded recognizer gets a copy trimmed to readSize; a true result keeps
					// the block off the server path.
					boolean isLocalSearch = EmbeddedFrameworkManager
							.getInstance().processAudio(
									Arrays.copyOf(proccessedBuffer, readSize));
					// The same samples are packed as native-order bytes (readSize*2) for dumping
					// and the server, and as a ShortBuffer for the level callback.
					ByteBuffer bArray = ByteBuffer.allocate(readSize * 2);
					bArray.order(ByteOrder.nativeOrder());
					bShortBuffer = ShortBuffer.allocate(readSize);
					for (int i = 0; i < readSize; i++) {
						bArray.putShort(proccessedBuffer[i]);
						bShortBuffer.put(proccessedBuffer[i]);
					}
					byte[] shrinkedBuf = bArray.array();

					if (DebugMenu.getInstance().dumpPCM && shrinkedBuf != null) {
						if (null != dumper) {
							dumper.writeData(shrinkedBuf);
						}
						if (mWavFileWriter != null) {
							mWavFileWriter.appendPayload(shrinkedBuf);
						}
					}

					/**
					 * If not Local command then buffer is sent to SVS server
					 * for command recognition.
					 */
					if (!isLocalSearch) {
						// The queue hands the block to the Encoder thread, which waits on
						// mSpeexLockObject until the notify. Without Speex the bytes go straight
						// to the sink, with the offset scaled to bytes.
						if (isSpeexEnabled) {
							mSpeexEncodeBuffer.add(shrinkedBuf);
							synchronized (mSpeexLockObject) {
								mSpeexLockObject.notify();
							}
						} else if (null != mSink) {
							mSink.addBuffer(shrinkedBuf, offset * 2,
									readSize * 2, false);
						}
					}

				} else {
					// A null result comes from an end point, a destroyed EPD or null input; the
					// encoder is stopped under the lock and then notified.
					VSFLog.debug(TAG, "EPD detected");
					if (mSpeexLockObject != null) {
						synchronized (mSpeexLockObject) {
							if (null != mEncoder) {
								mEncoder.stopEncode();
							}

							mSpeexLockObject.notify();
						}
					}
				}

				if (null != mListener && null != proccessedBuffer) {

					boolean isSeamless = SessionRuntime.getSeamlessState();
					// Level updates go out only while recording in normal mode, or in seamless
					// mode once the second intent state is set.
					if (!isSeamless && Recorder.mRecording
							|| (isSeamless && SessionRuntime
									.getSecondIntentState())) {

						short[] nativeOrderedArray = bShortBuffer.array();
						System.out.print("jordan short buffer : " + Arrays.toString(nativeOrderedArray));
						
						// Repacking gives the same native-order bytes as shrinkedBuf.
						byte[] nativeOrderedByteArray = new byte[nativeOrderedArray.length * 2];

				        ByteBuffer
				                .wrap(nativeOrderedByteArray)
				                .order(ByteOrder.nativeOrder())
				                .asShortBuffer()
				                .put(nativeOrderedArray);

						mListener.onBufferLevel(nativeOrderedByteArray);
					}
				}
				VSFLog.debug(TAG, "end of processShortArray");
			}
		} else {
			Log.d(TAG, "SEAMLESS: Buffer Rcv in LE will NOT be processed");
			mEncodingSwitch = false;
		}
		return null;
	}

	@Override
	public void onReceiveSpeexEncodedBufferWithOutHeaderByte(byte[] speexBuffer,
			int readSize, int shiftSize) {
		// NOT USED
	}

	/**
	 * Receives Speex buffer and streams to server.
	 */
	@Override
	public void onReceiveSpeexEncodedBuffer(byte[] speexBuffer, int readSize,
			int shiftSize) {
		VSFLog.info(TAG, "onReceiveSpeexEncodedBuffer : isActive " + isActive);
		// Forwards readSize + shiftSize bytes from offset 0 to the sink.
		processByteArray(speexBuffer, 0, readSize + shiftSize);
	}

	/**
	 * Forwards the error to the listener.
	 */
	@Override
	public void onError(int error) {
		if (null != mListener) {
			mListener.onError(error);
		}
	}

	@Override
	public AudioParameters getAudioParameters() {
		Log.d("SEAMLESS", "LE : getAudioParameters");
		// A new object is built on each call, so stereo support is read at call time: 16-bit PCM
		// at SAMPLE_RATE, a 64000-byte buffer and a 320-sample read block.
		AudioParameters cfg = new AudioParameters();
		cfg.setSampleRate(SAMPLE_RATE)
				.setBufferSize(64 * 1000)
				.setChannelConfig(
						SessionRuntime.isAudioSterioSupported() ? AudioFormat.CHANNEL_IN_STEREO
								: AudioFormat.CHANNEL_IN_MONO)
				.setFormat(AudioFormat.ENCODING_PCM_16BIT)
				/**
				 * Read block size is value "Samples" required in one read
				 * operation from RECORDER
				 */
				.setReadBlockSize(160 * 2);
		if (SessionRuntime.is19PathAudioSupportedForSpotter()) {
			/** 19 path supported audio source */
			cfg.setSource(com.samsung.android.media.SemMediaRecorder.semGetInputSource(7));
			VSFLog.debug(TAG, "Audio Source set to 19");
		} else if (SessionRuntime.isAudioSterioSupported()) {
			/** 18 path supported audio source */
			cfg.setSource(com.samsung.android.media.SemMediaRecorder.semGetInputSource(6));
			VSFLog.debug(TAG, "Audio Source set to 18");
		} else {
			cfg.setSource(6);
			VSFLog.debug(TAG, "Audio Source set to 6");
		}
		return cfg;
	}

	@Override
	public boolean init(Context c, RecognitionEngineListener listener,
			Bundle initOptions) {
		mListener = listener;
		RecognitionManager manager = RecognitionManager.getInstance();
		SAMPLE_RATE = RecognitionManager.getMicSampleRate();
		context = c;
		// The encoder, its input queue and the shared lock are set up once and the encoder thread
		// starts here, before start; later calls only update listener, rate and context until
		// destroy clears mEncoder.
		if (null == mEncoder) {
			mEncoder = new Encoder(this);
			mSpeexEncodeBuffer = new LinkedBlockingQueue<byte[]>();
			mEncoder.mInBuffer = mSpeexEncodeBuffer;
			mEncoder.mLockObject = mSpeexLockObject;
			mEncoder.init(SAMPLE_RATE, manager.getSpeexEncoderMode());
			mEncoder.startEncode();
		}
		return true;
	}

	@Override
	public void start(AudioSink sink) {
		VSFLog.info(TAG, "start");
		VSFLog.saveLogIntoDB(TAG, "start");
		IS_FIRST_TIME = true;

		// Flag to call PreProcessRequestToServer
		IS_PRE_PROCESS_FLAG = true;

		mSampleCounter = 0;
		mSampleSilenceCounter = 0;
		speechWasDetected = false;

		// A release still pending from stop runs now instead, so it destroys the old NS and EPD
		// rather than the ones created below.
		if (mLEStop.hasMessages(RELEASE_NATIVE_RESOURCES)) {
			mLEStop.removeMessages(RELEASE_NATIVE_RESOURCES);
			mLEStop.handleMessage(mLEStop.obtainMessage(RELEASE_NATIVE_RESOURCES));
		}

		// NS and EPD use the same channel layout that getAudioParameters reports, at the rate set
		// in init.
		if (SessionRuntime.isAudioSterioSupported()) {
			VSFLog.debug(
					TAG,
					"Initializing NoiseReduction with AudioFormat.CHANNEL_IN_STEREO for Carmode only!");
			mNs = new NoiseReduction(NoiseReduction.Mode.DEFAULT,
					AudioFormat.CHANNEL_IN_STEREO, SAMPLE_RATE);
			mEpd = new EndPointDetector(EndPointDetector.Mode.DEFAULT,
					AudioFormat.CHANNEL_IN_STEREO, SAMPLE_RATE);
			mEpd.reset();
		} else {
			VSFLog.debug(TAG,
					"Initializing NoiseReduction with AudioFormat.CHANNEL_IN_MONO by default!");
			mNs = new NoiseReduction(NoiseReduction.Mode.DEFAULT,
					AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE);
			mEpd = new EndPointDetector(EndPointDetector.Mode.DEFAULT,
					AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE);
			mEpd.reset();

		}
		mSink = sink;

		// Dump files are named from the current time in milliseconds; the WAV writer records mono
		// 16-bit audio at SAMPLE_RATE.
		if (DebugMenu.getInstance().dumpPCM) {
			VSFLog.saveLogIntoDB(
					TAG,
					"start::, Current system state:"
							+ StateListeners.systemStateMap.get(StateManager
									.getInstance().getSystemState()));
			File root = new File(Environment.getExternalStorageDirectory(),
					"N66_SVoice/PCM");
			if (!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, WAV_FILE);
			PcmDump.setWAVPath(gpxfile.toString());
			fileName = "" + System.currentTimeMillis();
			PcmDump.setFileName(fileName);
			PcmDump.setFileNameNS(fileName + "_withNS" + ".pcm");
			PcmDump.setFileNameWithoutNS(fileName + "_withoutNS" + ".pcm");
			PcmDump.setSpeexWriterFileName(fileName + "_hd.spx");

			if (null == dumper) {
				dumper = new PcmDump();
			}
			if (null == preDumper) {
				preDumper = new PcmDump();
			}
			dumper.openFile(PcmDump.getFileNameNS());
			preDumper.openFile(PcmDump.getFileNameWithoutNS());
			mWavFileWriter = new WavFileWriter(gpxfile.toString(),
					SAMPLE_RATE, // SAMPLE RATE
					1, // NUM CHANNEL.
					16); // RESOLUTION

			mWavFileWriter.prepareFile();
		}
		// bufferCount restarts for the first-blocks printout; isActive is set last, after the sink
		// and detectors exist.
		bufferCount = 0;
		isActive = true;
	}

	@Override
	public boolean isEngineActive() {
		return isActive;
	}

	@Override
	public void stop() {
		VSFLog.info(TAG, "stop");
		VSFLog.saveLogIntoDB(TAG, "stop");
		// Clearing isActive first makes processShortArray ignore blocks that are still arriving.
		isActive = false;
		Recorder.mRecording = false;

		if (null != mEncoder) {
			mEncoder.stopEncode();
		}
		/**
		 * EPD and NS native resources are released after a short delay.
		 */
		mLEStop.sendEmptyMessageDelayed(RELEASE_NATIVE_RESOURCES,
				RELEASE_NATIVE_RESOURCES_DELAY);

		// The dump files are closed only when start opened them; the recorded WAV path is then
		// reported to RecognitionManager.
		if (DebugMenu.getInstance().dumpPCM && null != mWavFileWriter) {
			dumper.closeFile();
			dumper = null;
			preDumper.closeFile();
			preDumper = null;
			mWavFileWriter.close();
			mWavFileWriter = null;
			RecognitionManager manger = RecognitionManager.getInstance();
			manger.notifyClientSDKManagerAudioRecorded(PcmDump.getWAVPath());
		}

		VSFLog.debug(TAG,
				"ZeroPadding: Total buffers streamed to server : " + bufferCount);
	}

	/**
	 * Flag to identify next start encoding.
	 */
	@Override
	public void setEncodingStart(boolean start) {
		// Marks a switch only on a false-to-true change while no phrase is detected;
		// processShortArray consumes it.
		mEncodingSwitch = !mIsEncodingStart && start
				&& !Recorder.phrase_detected;
		mIsEncodingStart = start;
	}
}

/*
 * Runs a keyword spotter that listens for a wakeup phrase in 16-bit PCM frames and keeps the audio
 * that comes after it. init() copies model assets into the app files directory and initializes the
 * wakeup verifier, and start() allocates the rolling buffers. After that, processShortArray()
 * feeds each frame to the verifier and to a two-second history buffer. After the first detection,
 * the last stretch of that history is copied into a longer buffer, the listener is notified, and
 * later frames are appended to it. stop() can hand that buffer to the recorder before releasing
 * everything, and destroy() deinitializes the verifier once no verify call is running.
 */
package com.samsung.vsf.core.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.voicewakeup.verify.WakeupVerify;
import com.samsung.voicewakeup.verify.WakeupVerifyWrapper;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.sec.vsg.voiceframework.process.SignalFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpotterEngine implements RecognitionEngine {

	public static final String NAME_HI_GALAXY_AP_NET = "higalaxy_ap_net_";
	public static final String NAME_HI_GALAXY_AP_GRAMMAR = "higalaxy_ap_grammar_";
	public static final String NAME_MODEL_EXTENSION = ".bin";

	private static final String TAG = "SV_SpotterEngine_17_02_2017";

	private static final int SAMPLE_RATE = 16000;

	/**
	 * Counted in shorts: 2560 mono samples is 160 ms at 16 kHz, and 5120 interleaved stereo
	 * samples is the same 2560 frames. afterPhraseDetected() copies this many samples from the end
	 * of the history.
	 */
	private static final int BUFFER_LENGTH_300_MS = SessionRuntime.isAudioSterioSupported() ? 5120 : 2560;

	/**
	 * Switches processShortArray() from detection to appending into finalBuff; start() resets it.
	 */
	private boolean isVoiceDetected = false;
	private int mLastCommand = 0;
	public boolean isActive = false;

	// Set while VerifyRun is executing; destroy() waits for it to be cleared
	private volatile boolean isPipeStarted = false;
	private PcmDump dumper = new PcmDump();
	private PcmDump finalDumper = new PcmDump();
	private PcmDump intermediateDumper = new PcmDump();
	private final boolean dumpPCM = false;
	private WakeupVerify wakeupVerify;
	/**
	 * One-element holder for the caller's offset, which is cast to short, so values above 32767
	 * wrap.
	 */
	private short[] frameLeftNumber = new short[1];
	/**
	 * Result of VerifyKWDInit: -1 means init failed, and 0 means not initialized or already
	 * deinitialized. destroy() calls VerifyDeinit only for other values.
	 */
	private long initReturn = 0;

	private RecognitionEngineListener mListener;
	private String fileName;

	// Spotter Engine mono buffer signal functionality parameters

	// used as offset in the array mentioned below
	private int convertedMonoBufferOffset = 0;
	// Actual Buffer for storing the data
	private short[] convertedMonoBuffer = null;

	// Spotter Engine signal formatter functionality parameters

	// Allocated size of the buffer
	private int mSize;
	// buffer holder
	private short[] mBuffer = null;
	// This variable denotes actually how much data in the array defined above
	private int mOffset;
	// buffer holding the audio from the wakeup phrase onwards
	private short[] finalBuff = null;
	// how much data is in the final buffer
	private int mFinalOffset;
	// allocated size of the final buffer
	private int mFinalBufferSize = 0;

	/**
	 * In shorts: 32000 is two seconds of 16 kHz mono, and 64000 is two seconds of interleaved
	 * stereo.
	 */
	private int MAXIMUM_MONO_BUFFER_SIZE = 32000;
	private int MAXIMUM_STEREO_BUFFER_SIZE = 64000;

	/**
	 * Sizes of finalBuff, which is three seconds of mono or stereo audio.
	 */
	private int MAXIMUM_MONO_BUFFER_FOR_LISTENING_ENGINE = 48000;
	private int MAXIMUM_STEREO_BUFFER_FOR_LISTENING_ENGINE = 96000;

	/**
	 * Shared by processShortArray() and stop(), so the buffers cannot be released or handed off
	 * while a frame is being processed.
	 */
	private final Object lockObject = new Object();

	/**
	 * Method to initialize the Sensory Library
	 */
	private void initializeSensorySpotterEngine() {
		wakeupVerify = WakeupVerifyWrapper.getInstance();
		VSFLog.info(TAG, "init");
		Context context = VoiceFrameworkService.getSerivceContext();
		String currentLocale = VSFServiceUtils.getcurrentServiceLocale(context);

		copyWakeupData();
		// Model assets must be in the files directory before VerifyKWDInit opens them, so both
		// copies run first. The locale is normalized, so for example "en-US" becomes "en_us".
		copyWakeupModel(currentLocale.replace("-", "_").toLowerCase());

		// For the locale "en-US" this gives PATH_FILE + "higalaxy_ap_net_en_us.bin", and the
		// grammar path follows the same pattern.
		String netFilePath = PATH_FILE + NAME_HI_GALAXY_AP_NET + currentLocale.replace("-", "_").toLowerCase()
				+ NAME_MODEL_EXTENSION;
		String grammerFilePath = PATH_FILE + NAME_HI_GALAXY_AP_GRAMMAR
				+ currentLocale.replace("-", "_").toLowerCase() + NAME_MODEL_EXTENSION;
		VSFLog.debug(TAG, "file netFilePath " + netFilePath);
		VSFLog.debug(TAG, "file grammerFilePath " + grammerFilePath);

		initReturn = wakeupVerify.VerifyKWDInit(netFilePath, grammerFilePath, 1, 0);
		if (initReturn != -1) {
			VSFLog.info(TAG, "Spotter : initReturn : " + initReturn);
		}
	}

	/**
	 * Returns true only for an existing regular file; a directory with that name counts as absent.
	 */
	private boolean isFileExist(String path) {

		File file = new File(path);
		VSFLog.debug(TAG, "file path " + file.getPath());
		VSFLog.debug(TAG, "file name " + file.getName());
		VSFLog.debug(TAG, "file is directory " + file.isDirectory());
		VSFLog.debug(TAG, "file is exist " + file.exists());

		if (file.exists() && !file.isDirectory()) {
			VSFLog.debug(TAG, "file exist " + path);
			VSFLog.info(TAG, "file exist " + path);
			return true;
		}

		VSFLog.debug(TAG, "file does notexist " + path);
		VSFLog.info(TAG, "file does notexist " + path);
		return false;
	}

	/**
	 * This Function allocates the buffer for the converted mono signal
	 */
	public void allocateMonoBuffer() {
		VSFLog.debug(TAG, "allocateMonoBuffer in Spotter Engine");
		// Used only in stereo mode, to keep the converted mono copy of each frame.
		convertedMonoBuffer = new short[MAXIMUM_MONO_BUFFER_SIZE];
	}

	/**
	 * This function used for release Mono buffer
	 */
	public void releaseMonoBuffer() {
		VSFLog.debug(TAG, "releaseMonoBuffer in spotter Engine");
		convertedMonoBuffer = null;
		convertedMonoBufferOffset = 0;
	}

	/*
	 * Appends mono samples to the converted mono buffer, dropping the oldest
	 * samples once the buffer is full.
	 */
	public int addMonoSpotterBuffer(short[] recorderBuffer, int size) {
		int write_size = size;
		// This has the same sliding-window behaviour as addSpotterBuffer(). Once the buffer is
		// full, the oldest size samples are shifted out and the offset no longer grows.
		if (convertedMonoBufferOffset + size > MAXIMUM_MONO_BUFFER_SIZE) {
			short[] tempBuff = new short[MAXIMUM_MONO_BUFFER_SIZE];
			System.arraycopy(convertedMonoBuffer, size, tempBuff, 0, convertedMonoBufferOffset - size);
			System.arraycopy(recorderBuffer, 0, tempBuff, convertedMonoBufferOffset - size, write_size);
			System.arraycopy(tempBuff, 0, convertedMonoBuffer, 0, MAXIMUM_MONO_BUFFER_SIZE);
		} else {
			if (write_size != 0) {
				System.arraycopy(recorderBuffer, 0, convertedMonoBuffer, convertedMonoBufferOffset, write_size);
				convertedMonoBufferOffset += write_size;
			}
		}
		return write_size;
	}

	/*
	 * Releases the spotter buffers and resets their sizes and offsets.
	 */
	public void releaseBuffer() {
		// finalBuff and convertedMonoBuffer are not touched here; the mono buffer has its own
		// release method.
		VSFLog.debug(TAG, "releaseBuffer in spotter Engine");
		mBuffer = null;
		mSize = 0;
		mOffset = 0;
		mFinalBufferSize = 0;
		mFinalOffset = 0;
	}

	/**
	 * This function allocates the buffer based on Mono or Stereo
	 */
	public void allocateBuffer() {
		VSFLog.debug(TAG, "allocateBuffer in Spotter Engine");
		// mSize and mFinalBufferSize must match the arrays, because the append methods compare
		// offsets against them rather than against the array lengths.
		if (SessionRuntime.isAudioSterioSupported()) {
			mSize = MAXIMUM_STEREO_BUFFER_SIZE;
			mBuffer = new short[MAXIMUM_STEREO_BUFFER_SIZE];
			mFinalBufferSize = MAXIMUM_STEREO_BUFFER_FOR_LISTENING_ENGINE;
			finalBuff = new short[MAXIMUM_STEREO_BUFFER_FOR_LISTENING_ENGINE];
		} else {
			mSize = MAXIMUM_MONO_BUFFER_SIZE;
			mBuffer = new short[MAXIMUM_MONO_BUFFER_SIZE];
			mFinalBufferSize = MAXIMUM_MONO_BUFFER_FOR_LISTENING_ENGINE;
			finalBuff = new short[MAXIMUM_MONO_BUFFER_FOR_LISTENING_ENGINE];
		}
	}

	/*
	 * Appends recorded samples to mBuffer, dropping the oldest samples once
	 * the buffer is full.
	 */
	public int addSpotterBuffer(short[] recorderBuffer, int size) {
		int write_size = size;
		// Once full, the first size samples are dropped and the new samples end at mOffset.
		// mOffset stays fixed from then on. This path needs mOffset >= size.
		if ((mOffset + size) > mSize) {
			// Example: with mSize 32000, mOffset 32000 and size 320, samples 320..31999 move to
			// 0..31679 and the new frame fills 31680..31999.
			short[] tempBuff = new short[mSize];
			System.arraycopy(mBuffer, size, tempBuff, 0, mOffset - size);
			System.arraycopy(recorderBuffer, 0, tempBuff, mOffset - size, write_size);
			System.arraycopy(tempBuff, 0, mBuffer, 0, mSize);
		} else {
			if (write_size != 0) {
				System.arraycopy(recorderBuffer, 0, mBuffer, mOffset, write_size);
				mOffset += write_size;
			}
		}
		return write_size;
	}

	/**
	 * @Description: used for appending data to finalBuff after the wakeup
	 *               phrase has been detected.
	 *
	 */
	public int addAfterWakeupBuffer(short[] recorderBuffer, int size) {
		int write_size = size;
		// Same shifting scheme as addSpotterBuffer(), but bounded by mFinalBufferSize. Once three
		// seconds are stored, only the newest audio is kept.
		if ((mFinalOffset + size) > mFinalBufferSize) {
			short[] tempBuff = new short[mFinalBufferSize];
			System.arraycopy(finalBuff, size, tempBuff, 0, mFinalOffset - size);
			System.arraycopy(recorderBuffer, 0, tempBuff, mFinalOffset - size, write_size);
			System.arraycopy(tempBuff, 0, finalBuff, 0, mFinalBufferSize);
		} else {
			if (write_size != 0) {
				System.arraycopy(recorderBuffer, 0, finalBuff, mFinalOffset, write_size);
				mFinalOffset += write_size;
			}
		}
		return write_size;
	}

	@Override
	public String processShortArray(short[] recorderBuffer, int offset, int size, boolean wakeupDetected,
			int speechPresent) {
		synchronized (lockObject) {
			short[] buffer = null;
			// Only recorded here; the copy below always starts at index 0 of recorderBuffer.
			frameLeftNumber[0] = (short) offset;
			if (!isActive) {
				Log.d("SEAMLESS", "SE is NOT active so cant process buffer & was seamless needed " + isVoiceDetected);
			} else {
				try {
					// The frame is copied so the verifier and buffers never hold the caller's
					// array. If size is negative, larger than the array, or the array is null, the
					// frame is dropped and null is returned.
					buffer = new short[size];
					System.arraycopy(recorderBuffer, 0, buffer, 0, size);
				} catch (ArrayIndexOutOfBoundsException e) {
					VSFLog.info(TAG, "ArrayIndexOutOfBoundsException");
					e.printStackTrace();
					return null;
				} catch (NullPointerException e) {
					VSFLog.info(TAG, "NullPointerException");
					e.printStackTrace();
					return null;
				} catch (NegativeArraySizeException e) {
					VSFLog.info(TAG, "NegativeArraySizeException");
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					VSFLog.info(TAG, "Exception");
					e.printStackTrace();
					return null;
				}

				// Frames are verified only until the first detection. After that, every frame goes
				// to finalBuff without being verified.
				if (!isVoiceDetected) {
					if ((buffer != null) && (size > 0) && isActive) {
						String string = processBufferFromSensoryLibs(buffer, size);
						if (string != null) {
							VSFLog.info(TAG, "Wakeup verify Wake Up Detected");
							afterPhraseDetected();
						}
					}
				}
				// Seamless Part
				else {
					VSFLog.info("SEAMLESS", "SE : Entered Seamless part");
					try {
						if ((buffer != null) && (size > 0)) {
							addAfterWakeupBuffer(buffer, size);
						}
					} catch (NullPointerException e) {
						VSFLog.info("SEAMLESS", "SE : Entered Exeption Part");
					}
				}
			}
			// Always null; a detection is reported through the listener in sendResult(), not
			// through this return value.
			return null;
		}
	}

	/**
	 * Method to write buffer to PCM Dump
	 *
	 * @param pcmDump
	 *            pcmdump handle
	 * @param finalBuff
	 *            input buffer
	 */
	private void writeBufferToPCMDump(PcmDump pcmDump, short[] finalBuff, int size) {

		if (finalBuff != null) {
			// Two bytes per sample in the device's native byte order, so the dump layout depends
			// on the platform endianness.
			ByteBuffer byteBuff = ByteBuffer.allocate(size * 2);
			byteBuff.order(ByteOrder.nativeOrder());
			for (int n = 0; n < size; n++) {
				byteBuff.putShort(finalBuff[n]);
			}
			pcmDump.writeData(byteBuff.array());
		}
	}

	/**
	 * Method to process buffer from sensory libs
	 *
	 * @param buffer
	 *            input data
	 * @param size
	 *            buffer size
	 * @return returns wakeup phrase string
	 */
	private String processBufferFromSensoryLibs(short[] buffer, int size) {
		String result = null;
		// Set before and cleared in the finally block, so destroy() cannot deinitialize the
		// verifier while VerifyRun is executing, even if the call throws.
		isPipeStarted = true;
		try {
		if (wakeupVerify == null) {
			wakeupVerify = WakeupVerifyWrapper.getInstance();
		}

		// The raw frame, which is interleaved in stereo mode, goes into the history that
		// afterPhraseDetected() later copies from.
		addSpotterBuffer(buffer, size);

		if (SessionRuntime.isAudioSterioSupported()) {
			// Stereo input is reduced to a mono array half as long. The verifier and the mono
			// buffer only ever receive mono samples.
			short[] converted = new short[size / 2];
			SignalFormat.parseStereoToMono(buffer, converted, converted.length, 0);
			addMonoSpotterBuffer(converted, converted.length);
			result = wakeupVerify.VerifyRun(converted, converted.length, 16000);
		} else {
			result = wakeupVerify.VerifyRun(buffer, size, 16000);
		}
		} finally {
			isPipeStarted = false;
		}
		// VerifyDeinit method execution should be done only after
		// when the execution of VerifyRun is finished.
		return result;
	}

	/**
	 * Execution flow goes in this if Wake Up Word Detected=RET_WAKEUP_PHRASE
	 */
	private void afterPhraseDetected() {
		Log.d("SEAMLESS", "Wake Up Phrase Detected at " + System.currentTimeMillis());
		// Setting this first makes the next frame take the appending path, even before the
		// listener returns from sendResult().
		isVoiceDetected = true;
		mLastCommand = RET_WAKEUP_PHRASE;
		if (isAnudioSurgeryNeeded()) {
			// isAnudioSurgeryNeeded() returns true, so this branch runs. It needs mOffset >=
			// BUFFER_LENGTH_300_MS. Example (mono): mOffset 32000 copies samples 29440..31999 into
			// finalBuff, and mFinalOffset becomes 2560.
			System.arraycopy(mBuffer, (mOffset - BUFFER_LENGTH_300_MS), finalBuff, 0, BUFFER_LENGTH_300_MS);
			mFinalOffset = BUFFER_LENGTH_300_MS;
		} else {
			// Copies the whole filled history, capped at mSize.
			System.arraycopy(mBuffer, 0, finalBuff, 0, (mOffset > mSize) ? mSize : mOffset);
			mFinalOffset = (mOffset > mSize) ? mSize : mOffset;
		}
		// The string result is the code as text, so a wakeup is reported as "1" with the seamless
		// flag set.
		sendResult(String.valueOf(mLastCommand), mLastCommand, true);
	}

	/**
	 * Delivers the spotter result to the listener
	 *
	 * @param strResult
	 * @param intResult
	 * @param seamless
	 */
	private void sendResult(String strResult, int intResult, boolean seamless) {

		VSFLog.info(TAG, " sendResult");
		if (mListener != null) {
			// Nothing is sent when there is no listener, which is the case after a failed init()
			// or after destroy().
			Bundle params = new Bundle(2);
			params.putString("str_result", strResult);
			params.putInt("int_result", intResult);
			params.putBoolean("seamless", seamless);
			mListener.onProcessResult(params);
		}
	}

	@Override
	public AudioParameters getAudioParameters() {
		Log.d("SEAMLESS", " SE : getAudioParameters");
		AudioParameters audioParameters = new AudioParameters();
		// These describe 16 kHz signed 16-bit PCM, with the channel count matching the stereo
		// flag, so processShortArray() receives interleaved stereo frames whenever the stereo path
		// is active.
		audioParameters.setSampleRate(SAMPLE_RATE) // 16000Hz
				.setBufferSize(64000)
				.setChannelConfig(
						SessionRuntime.isAudioSterioSupported() ? AudioFormat.CHANNEL_IN_STEREO
								: AudioFormat.CHANNEL_IN_MONO)
				.setFormat(AudioFormat.ENCODING_PCM_16BIT) // S16_LE
				.setReadBlockSize(320);

		// The branches are checked in order: the 19-path capability wins over stereo support, and
		// plain voice recognition is the fallback.
		if (SessionRuntime.is19PathAudioSupportedForSpotter()) {
			audioParameters.setSource(com.samsung.android.media.SemMediaRecorder.semGetInputSource(7));
			Log.d(TAG, "Audio Source set to 19");
		} else if (SessionRuntime.isAudioSterioSupported()) {
			audioParameters.setSource(com.samsung.android.media.SemMediaRecorder.semGetInputSource(6));
			Log.d(TAG, "Audio Source set to 18");
		} else {
			audioParameters.setSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			Log.d(TAG, "Audio Source set to 6");
		}
		return audioParameters;
	}

	@Override
	public String processByteArray(byte[] buffer, int offset, int size) {
		return null;
	}

	@Override
	public void destroy() {
		VSFLog.info(TAG, " destroy");
		try {
			// Skips deinit if init failed (-1) or deinit already ran (0). Resetting initReturn to
			// 0 makes a second destroy() call do nothing.
			if (initReturn != 0 && initReturn != -1) {
				// Busy-waits until processBufferFromSensoryLibs() clears the volatile flag, so
				// VerifyDeinit only runs after VerifyRun has returned.
				while (isPipeStarted) {
					VSFLog.debug(TAG, "Waiting for pipe to return");
				}
				WakeupVerifyWrapper.getInstance().VerifyDeinit();
				initReturn = 0;
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e.getMessage());
		}
		mListener = null;
	}

	@Override
	public void start(AudioSink mAudioSink) {
		VSFLog.info(TAG, " start");
		// The buffers must exist before isActive is set, because processShortArray() only touches
		// them while isActive is true.
		allocateBuffer();
		if (SessionRuntime.isAudioSterioSupported()) {
			allocateMonoBuffer();
		}

		// Clears any previous detection, so a restarted engine goes back to verifying frames.
		isVoiceDetected = false;
		mLastCommand = RET_NO_WAKEUP;

		fileName = System.currentTimeMillis() + "_";
		isActive = true;
	}

	@Override
	public boolean isEngineActive() {
		return isActive;
	}

	@Override
	public void stop() {
		// Holding the lock means no frame is midway through processing while finalBuff is handed
		// off and the buffers are released.
		synchronized (lockObject) {
			VSFLog.info(TAG, "----------SpotterEngine stopped----------");
			isActive = false;
			// The post-wakeup audio is passed on only when a recorder with an audio record exists
			// and the seamless state is on. Otherwise it is discarded.
			if ((Recorder.getInstance() != null) && (Recorder.getInstance().getAudioRecord() != null)
					&& SessionRuntime.getSeamlessState()) {
				VSFLog.info(TAG, "Current buffer size in final spotter is " + mFinalOffset);
				Recorder.getInstance().getAudioRecord().allocateBuffer();
				if (SessionRuntime.isAudioSterioSupported()) {
					// finalBuff holds interleaved stereo, so mFinalOffset / 2 mono samples are
					// produced. For example, 6000 stored shorts become 3000 mono samples.
					short[] converted = new short[mFinalOffset / 2];
					SignalFormat.parseStereoToMono(finalBuff, converted, converted.length, 0);
					Recorder.getInstance().getAudioRecord().addBuffer(converted, converted.length);
				} else {
					Recorder.getInstance().getAudioRecord().addBuffer(finalBuff, mFinalOffset);
				}
			}
			releaseBuffer();
			if (SessionRuntime.isAudioSterioSupported()) {
				releaseMonoBuffer();
			}
		}
	}

	/**
	 * This function is used for analysing whether audio surgery is required
	 */
	private boolean isAnudioSurgeryNeeded() {
		// Because this flag is always false, the method always returns true. afterPhraseDetected()
		// therefore always copies only the last BUFFER_LENGTH_300_MS samples.
		boolean wakeUpPositionAvailable = false;
		VSFLog.info(TAG, "Current wakeup word sync status " + wakeUpPositionAvailable);
		VSFLog.debug(TAG, "Current wakeup word sync status " + wakeUpPositionAvailable);
		return (!wakeUpPositionAvailable);
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void setEncodingStart(boolean encodingStart) {
	}

	/**
	 * Returns whether Sensory library is available
	 * 
	 * @return true if the library exists and false if it does not
	 */
	public static boolean isSensoryLib() {
		// The checks run in order and log only the first missing file. The two model names are
		// relative paths, which File resolves against the process working directory.
		File lib = new File("/system/wakeupdata/samsung/models_16k_NoE.bin");
		File amFile = new File("samsung_wakeup_am_quiet_en_us_v2.raw");
		File searchFile = new File("samsung_wakeup_grammar_quiet_en_us_v2.raw");
		boolean isFileExist = true;

		if (lib.exists() == false) {
			Log.e(TAG, "Error : Could not find Library");
			isFileExist = false;
		} else if (amFile.exists() == false) {
			Log.e(TAG, "Error : Could not find sensoryAcousticModelFile");
			isFileExist = false;
		} else if (searchFile.exists() == false) {
			Log.e(TAG, "Error : Could not find sensorySearchGrammarFile");
			isFileExist = false;
		}
		return isFileExist;
	}

	public boolean getPref(String key, boolean defaultValue) {
		boolean bRet = defaultValue;

		// Reads from the service context's default preferences; defaultValue is returned when the
		// key is absent.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext());
		bRet = prefs.getBoolean(key, defaultValue);

		return bRet;
	}

	private static final int RET_WAKEUP_PHRASE = 1;
	private static final int RET_NO_WAKEUP = 0;
	/**
	 * Set by init() to the files directory plus a trailing slash. The copy methods and the model
	 * paths are built by plain string concatenation with it.
	 */
	String PATH_FILE = null;

	// copy wakeup models to files directory
	public void copyWakeupModel(String currentLanguage) {
		String[] assetFiles = null;

		// If listing fails, assetFiles stays null and the loop below cannot run.
		try {
			assetFiles = VoiceFrameworkService.getSerivceContext().getAssets()
					.list("wakeupmodel/" + currentLanguage);
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream in = null;
		FileOutputStream out = null;

		for (String fileName : assetFiles) {
			// Files already in the files directory are kept, so a model is copied only once. Every
			// file, copied or not, is still made world-readable below.
			if (!isFileExist(VoiceFrameworkService.getSerivceContext().getFilesDir() + "/" + fileName)) {
				try {
					in = VoiceFrameworkService.getSerivceContext().getAssets().open("wakeupmodel/" + currentLanguage + "/" + fileName);
					out = VoiceFrameworkService.getSerivceContext().openFileOutput(fileName, 0);
					copyFile(in, out);
					Log.d(TAG, fileName + " is copied.");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Closing is done separately from copying, so the streams are closed even when the
				// copy failed. They are then reset to null so the next file starts clean.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
				out = null;
			}

			// setReadable(true, false) grants read access to all users, since openFileOutput mode
			// 0 creates private files.
			File destFile = new File(PATH_FILE + fileName);
			if (destFile.exists()) {
				destFile.setReadable(true, false);
			}
		}
	}

	// copy wakeup data to files directory
	public void copyWakeupData() {
		String[] assetFiles = null;

		try {
			// Unlike copyWakeupModel(), every asset here is copied again on each init, which
			// overwrites the existing file.
			assetFiles = VoiceFrameworkService.getSerivceContext().getAssets().list("wakeupdata");
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream in = null;
		FileOutputStream out = null;

		for (String fileName : assetFiles) {
			try {
				in = VoiceFrameworkService.getSerivceContext().getAssets().open("wakeupdata/" + fileName);
				out = VoiceFrameworkService.getSerivceContext().openFileOutput(fileName, 0);
				copyFile(in, out);
				Log.d(TAG, fileName + " is copied.");
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
			out = null;

			File destFile = new File(PATH_FILE + fileName);
			if (destFile.exists()) {
				destFile.setReadable(true, false);
			}
		}
	}

	private void copyFile(InputStream in, FileOutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read() returns -1. Closing the streams is left to the
		// caller.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Initialize the Recognition Engine
	 *
	 * @return true For Success or else returns false for Failure
	 *
	 * @param context
	 * @param listener
	 * @param params
	 */
	@Override
	public boolean init(Context context, RecognitionEngineListener listener, Bundle params) {
		boolean bSuccess = false;

		// Must be set before initializeSensorySpotterEngine(), which builds both the copy targets
		// and the model paths from it.
		PATH_FILE = VoiceFrameworkService.getSerivceContext().getFilesDir().getPath() + "/";
		initializeSensorySpotterEngine();
		VSFLog.info(TAG, " uniqueInstance.phrasespotInit(..) Return value " + initReturn);
		// On failure the listener is notified with error 20 but not stored, so no results are
		// delivered afterwards and false is returned.
		if (initReturn == -1) {
			listener.onError(20);
		} else {
			this.mListener = listener;
			bSuccess = true;
		}

		return bSuccess;
	}
}

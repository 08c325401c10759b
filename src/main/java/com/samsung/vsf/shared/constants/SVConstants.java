/*
 * Shared constants for a voice recognition client, grouped in nested static classes so callers
 * write SVConstants.X.Y. They cover text flags, numeric error and result codes, key names, and
 * enums for recognition settings. Nothing here holds state; the only logic is each enum returning
 * the number it stores.
 */
package com.samsung.vsf.shared.constants;

public class SVConstants {
	/**
	 * Flag values are capitalized text, not booleans, so they have to be written and compared
	 * exactly as "On", "Off", "True" and "False".
	 */
	public static final String ON = "On";
	public static final String OFF = "Off";

	public static final String TRUE = "True";
	public static final String FALSE = "False";

	// SVoice specific errorcode 
	public static final int RESULT_CODE_SDK_RESET = 3005;
	
	/**
	 * Error numbers run 0 through 21 and then 32 to 34, and ERROR_GENERIC (32) is declared after
	 * ERROR_CLIENT_DISCONNECT (33). A new code needs a value that is not already taken, since two
	 * names sharing one number could not be told apart.
	 */
	public static class ErrorCodes
	{
		public static final int ERROR_NONE = 0;
		public static final int ERROR_NETWORK_TIMEOUT = 1;
		public static final int ERROR_NETWORK = 2;
		public static final int ERROR_AUDIO = 3;
		public static final int ERROR_SERVER_RESPONSE = 4;
		public static final int ERROR_CLIENT = 5;
		public static final int ERROR_SPEECH_TIMEOUT = 6;
		public static final int ERROR_NO_MATCH = 7;
		public static final int ERROR_RECOGNIZER_BUSY = 8;
		public static final int ERROR_INVALID_PARAMETER = 9;
		public static final int ERROR_IO_ERROR = 10;
		public static final int ERROR_INVALID_STATE = 11;
		public static final int ERROR_INVALID_LANGUAGE = 12;
		public static final int ERROR_NOT_SUPPORTED_FEATURE = 13;
		public static final int ERROR_WAKEUP_COMMAND_NOT_SET = 14;
		public static final int ERROR_INSUFFICIENT_PERMISSIONS = 15;
		public static final int ERROR_INCOMPATIBLE_VERSION = 16;
		public static final int ERROR_RETRY = 17;
		public static final int ERROR_SERVER_CONNECTION = 18;
		public static final int ERROR_OPERATION_FAILED = 19;
		public static final int ERROR_SPOTTER_INITIALIZATION = 20;
		public static final int ERROR_TOS_NOT_ACCEPTED = 21;
		public static final int ERROR_CLIENT_DISCONNECT = 33;
		public static final int ERROR_GENERIC = 32;
		public static final int ERROR_UPGRADE_IN_PROGRESS = 34;
	}



	public static class ErrorMessages
	    {           
		/**
		 * These hold key names, not message text.
		 */
		public static final String KEY_RESPONSE_TYPE="response_type";
		public static final String KEY_SERVER_ERROR_MSG="server_err_msg";
	   }
	
	/**
	 * Result types sit in the 100s and engine types in the 200s, so no value appears in both sets.
	 * ResultType skips 105 and 106.
	 */
	public static class SVResultCodes {
		public static class ActionType {
			/**
			 * Action and response types are readable strings containing spaces and a hyphen,
			 * unlike the underscore-style keys in RecognitionConfig.
			 */
			public static final String TASK_COMPLETED = "Task Complete";
			public static final String FOLLOW_UP = "Follow-Up";
			public static final String KEEP_CONTEXT = "Keep Context";
		}

		public static class ResponseType {
			public static final String AGENT_RESPONSE = "Agent Response";
			public static final String STATUS_RESPONSE = "Status Response";
			public static final String DRIVER_REQUEST = "Driver Request";
		}

		public static class EngineType {
			public static final int SERVER = 201;
			public static final int EMBEDDED = 202;
		}

		public static class ResultType {
			public static final int ASR = 101;
			public static final int NLU = 102;
			public static final int SPOKEN_TEXT = 103;
			public static final int DISPLAY_TEXT = 104;
			public static final int SERVER_TTS_BUFFER = 107;
			public static final int NLG = 108;
		}
	}

	public static class RecognitionConfig {

		/**
		 * Every enum here stores its number explicitly, and the numbers currently equal each
		 * constant's declaration position. Because the constructor fixes them, reordering the
		 * constants leaves getIntValue unchanged, while ordinal() would shift.
		 */
		public enum InputMode {
			ASR_NLU_TTS(0), ASR(1), ASR_NLU (2);

			private int numVal;

			InputMode(int x) {
				numVal = x;
			}

			public int getIntValue() {
				return numVal;
			}        
		}

		public enum AudioFormat {
			ENCODING_PCM_16BIT(0);

			private int numVal;

			AudioFormat(int x) {
				numVal = x;
			}

			public int getIntValue() {
				return numVal;
			}

		}

		public enum AudioChannel {
			MONO(0), STEREO(1);

			private int numVal;

			AudioChannel(int x) {
				numVal = x;
			}

			public int getIntValue() {
				return numVal;
			}

		}

		public enum AudioSampleRate {
			SAMPLE_16K_HZ(0), SAMPLE_8K_HZ(1);

			private int numVal;

			AudioSampleRate(int x) {
				numVal = x;
			}

			public int getIntValue() {
				return numVal;
			}

		}

		public enum ClientMode {
			GLOBAL_MODE(0), GEAR_MODE(1), CAR_MODE(2), BIXBY_MODE(3);

			private int numVal;

			ClientMode(int x) {
				numVal = x;
			}

			public int getIntValue() {
				return numVal;
			}

		}

		public enum AudioSource
		{
			VOICE_RECOGNITION(0), MUSIC_ON(1);
			private int numVal;

			AudioSource(int x)
			{
				numVal = x;
			}
			
			public int getIntValue()
			{
				return numVal;
			}
		}

		/**
		 * Each field's string is the actual key, so renaming a field affects nothing at run time,
		 * but changing its string breaks any code that stores or reads that key.
		 */
		public static final String KEY_RECOGNITION_INPUT_MODE = "input_mode"; 
		public static final String KEY_RECOGNITION_CLIENT_MODE = "client_mode";  
		public static final String KEY_RECOGNITION_AUDIO_NOISE_SUPRESSION = "noise_supression";
		public static final String KEY_RECOGNITION_AUDIO_CHANNEL = "audio_channel";
		public static final String KEY_RECOGNITION_AUDIO_FORMAT = "audio_format";
		public static final String KEY_RECOGNITION_AUDIO_SAMPLE_RATE = "audio_sample_rate"; 
		public static final String KEY_RECOGNITION_AUDIO_BUFFER_NEEDED = "audio_buffer_needed";
		public static final String KEY_RECOGNITION_AUDIO_RECORDING_NEEDED = "audio_recording_needed";

		public static final String KEY_RECOGNITION_EMBEDDED_ENABLED = "embedded_enabled";
		
		public static final String KEY_RECOGNITION_AUDIO_RMS_NEEDED = "audio_rms_needed";
		public static final String KEY_RECOGNITION_AUDIO_ENCODING_NEEDED = "audio_encoding_needed";

		/**
		 * EPD_NEEDED and EPD_TIMEOUT drop the "audio_" part in their strings, so the key text
		 * cannot be derived from the field name.
		 */
		public static final String KEY_RECOGNITION_AUDIO_EPD_NEEDED = "epd_needed";
		public static final String KEY_RECOGNITION_AUDIO_EPD_TIMEOUT = "epd_timeout";
		public static final String KEY_RECOGNITION_AUDIO_SOURCE = "audio_source";
		public static final String KEY_RECOGNITION_START_TONE = "start_tone";
		public static final String KEY_RECOGNITION_PARTIAL_ASR_RESULT_NEEDED = "partial_asr_result";
		
		public static final String KEY_RECOGNITION_SET_LANGUAGE = "set_language";
		public static final String KEY_RECOGNITION_SEAMLESS_STATE = "seamless_state";

    }
}

/*
 * Shared constants for a speech-recognition client: string keys for configuration and result
 * bundles, integer codes for session modes, audio encodings and errors, speech-detection
 * thresholds, locale tags and server host and port pairs. Everything is static, so callers read
 * the values straight from the class and never create an instance. Some fields are not final:
 * SERVER_HOST_IP, PORT, IP_PORT_CHANGED, USE_TLS, CERT_PATH and useJSpeexEncoder. Any code can
 * reassign them at runtime, and every reader in the process sees the change.
 */
package com.samsung.vsf.recognition;

public class RecognizerConstants {

	/**
	 * These string values are the actual map or bundle keys, so editing a value changes which
	 * entry is looked up, while renaming the constant does not.
	 */
	public static final String SESSION_ID = "sessionid";
	public static final String START_SEQUENCE_NUMBER = "startSequenceNumber";
	public static final String RECOGNIZER_RESULTS = "utterance";
	public static final String RECOGNIZER_RESULTS_INSTANCE_ID = "instanceId";
	public static final String RECOGNIZER_RESULTS_ASR_LATENCY = "asrLatency";
	public static final String RECOGNIZER_INTENT = "com.samsung.vsf.start";
	public static final String ENCODING_TYPE = "encodingType";
	

    /**
     * The two session modes are 1 and 2, so 0 matches neither mode.
     */
    public static final int SINGLE_SESSION_MODE = 1;
    public static final int MULTI_SESSION_MODE = 2;

    /**
     * The encoding codes 0 to 3 each appear exactly once, so a code can be compared with == to
     * pick one encoding, and 0 means no encoding.
     */
    public static final int ENCODING_TYPE_OPUS= 1;
    public static final int ENCODING_TYPE_SPEEX= 2;
    public static final int ENCODING_TYPE_NONE= 0;
    public static final int ENOCDING_TYPE_WAV= 3;
    
	
    public static final String SDK_VERSION = "20170223.1.18";

    /**
     * This field is not final and starts with the same string as QA_VOICEAPI_SERVER_IP. Reading it
     * gives that host until some code assigns a new one.
     */
    public static String SERVER_HOST_IP = "voiceapi-qa.voice-service.example";

    /**
     * Like the fixed host constants below, the port defaults to 443, and it can be reassigned
     * together with SERVER_HOST_IP.
     */
    public static int PORT = 443;
    /**
     * This is a plain mutable flag that starts as false, and nothing in this class sets it.
     */
    public static boolean IP_PORT_CHANGED = false;

    public static final int CCL_LOG_LEVEL  = 7;
    public static final int DEFAULT_RPC_TIMEOUT =  60000;
    public static final String KEY_RPC_TIMEOUT = "rpc_timeout";

    /**
     * Each fixed host constant is paired with a port constant, and every port in this class is
     * 443. Choosing a server therefore comes down to choosing the host string.
     */
    public static final String QA_SERVER_HOST_IP = "qa-n66.cloud-host.example";
    public static final int QA_SERVER_PORT = 443;

    public static final String US_SERVER_HOST_IP = "cs-us-rel-n66.cloud-host.example";
    public static final int US_SERVER_PORT = 443;

    public static final String KR_SERVER_HOST_IP = "cs-kr-dev-n66.cloud-host.example";
    public static final int KR_SERVER_PORT = 443;

    public static final String KR_SERVER_DEV_IP = "sds-dev-temp.voice-service.example";

    public static final int KR_SERVER_DEV_PORT = 443;

    public static final String KR_SERVER_PROD_IP = "dictation-kr.voice-service.example";
    public static final int KR_SERVER_PROD_PORT = 443;

    public static final String KR_VOICEAPI_SERVER_IP = "voiceapi-kr.voice-service.example";
    public static final int KR_VOICEAPI_SERVER_PORT = 443;


    public static final String SANDBOX_SERVER_HOST_IP = "sbx-n66.cloud-host.example";
    public static final int SANDBOX_SERVER_PORT = 443;

    public static final String US_VOICEAPI_SERVER_IP = "voiceapi-us.voice-service.example";
    public static final int US_VOICEAPI_SERVER_PORT = 443;

    public static final String QA_VOICEAPI_SERVER_IP = "voiceapi-qa.voice-service.example";
    public static final int QA_VOICEAPI_SERVER_PORT = 443;

    /**
     * These keys are strings a caller puts into a configuration map and later reads back under the
     * same name, so the spelling must match exactly.
     */
    public static final String KEY_SERVER_IP = "serverAddress";
    public static final String KEY_PORT_NUM = "portNumber";

    public static final String KEY_SDK_CLIENT = "clientType";

    public static final String KEY_CERT_PATH= "certPath";


    public static final String KEY_USE_TLS = "useTLS";

    public static final String KEY_LOCALE = "locale";

    public static final String KEY_SAMPLE_RATE = "samplingRate";

    public static final String KEY_MIME_TYPE = "mimeType";

    public static final String KEY_USE_PLM = "usePLM";

    public static final String KEY_DOES_CLIENT_NEEDS_SASR = "clientNeedsSASR";

    public static final String KEY_DOES_CLIENT_NEEDS_RMS = "clientNeedsRMS";

    public static final String KEY_SESSION_MODE = "sessionMode";

    public static final String KEY_IS_CENSORED = "censor";

    /**
     * Locale values are language-region tags joined by a hyphen, and each one is held exactly as
     * written here.
     */
    public static final String LOCALE_ENG_US = "en-US";

    public static final String LOCALE_SPANISH_US = "es-US";

    public static final String LOCALE_SPANISH_SPAIN = "es-ES";

    public static final String LOCALE_GERMEN = "de-DE";

    public static final String LOCALE_FRANCH = "fr-FR";

    public static final String LOCALE_ITALIAN = "it-IT";

    public static final String LOCALE_RUSSIAN = "ru-RU";

    public static final String LOCALE_KOREAN = "ko-KR";

    public static final String LOCALE_ENG_UK = "en-GB";

    public static final String LOCALE_PORTUGESE_BRAZIL = "pt-BR";

    public static final String LOCALE_CHINESE = "zh-CN";

    public static final String LOCALE_CHINESE_HONGKONG = "zh-HK";

    public static final String LOCALE_CANTONESE_GUANGDONG = "zh-SG";

    public static final String LOCALE_CHINESE_TAIWAN = "zh-TW";

    public static final String LOCALE_JAPANESE = "ja-JP";

    /**
     * These three model names are the values that go with the KEY_ASR_MODELS_DICT key declared
     * just below them.
     */
    public static final String ASR_DICT_MODEL_WATSON_DICT = "watson_dict";

    public static final String ASR_DICT_MODEL_DASH_DICT = "dash_dict";

    public static final String ASR_DICT_MODEL_DASH = "dash";

    public static final String KEY_ASR_MODELS_DICT = "asrDictModels";

    public static final String KEY_SPX_DUMP_TO_BE_DONE = "spxDumpNeeded";

    public static final String KEY_PCM_DUMP_TO_BE_DONE = "pcmDumpNeeded";

    public static final String KEY_ENCODING_TO_BE_DONE_BY_SDK = "needEncoding";

    public static final String KEY_RECORDING_TO_BE_DONE_BY_SDK = "clientOwnsRecorder";

    public static final String KEY_NOISE_SEPARATION_TO_BE_DONE_BY_SDK = "clientOwnsNoiseSeparation";

    public static final String KEY_SPEECH_DETECTION_TO_BE_DONE_BY_SDK = "clientOwnsSpeechDetector";
    
    public static final String KEY_SPEECH_DETECTION_REQUIRED = "requireSpeechDetection";
    

    public static final String KEY_RECORDED_BUFFER_NEEDED = "bufferNeeded";

    public static final String KEY_IS_BYTE_ORDER_LITTLE_ENDIAN = "isByteOrderLittleEndian";

    public static final String KEY_EPD_DUR_THRESH = "epdDurationThreshHold";

    public static final String KEY_SPD_DUR_THRESH = "spdDurationThreshHold";

    /**
     * This is the fixed silence value used before end-point detection, and it sits alongside the
     * EPD thresholds that follow.
     */
    public static final int THRESHOLD_SILENCE_BEFORE_EPD = 500;



    // Speech processing durations for Long Dictation
    public static final int EPD_THRESHOLD_LONG = 2000;

    // Speech processing durations for Medium Dictation
    public static final int EPD_THRESHOLD_MEDIUM = 750;

    // Speech processing durations for Short Dictation
    public static final int EPD_THRESHOLD_SHORT = 400;

    // Speech processing durations for general use
    public static final int EPD_THRESHOLD_DEFAULT = 2000;
    
    // Speech processing durations for general use
    public static final int INTERNAL_EPD_THRESHOLD_DEFAULT = 1000;
    

    /**
     * This is the default speech-detection threshold. It is far smaller than the EPD defaults
     * above, so the two kinds of threshold are not on the same scale.
     */
    public static final int SPD_THRESHOLD_DEFAULT = 1;


    /**
     * This default is larger than every EPD threshold in this class, the largest being 2000.
     */
    public static final int SILENCE_THRESHOLD_DEFAULT = 5000;

    /**
     * These are capitalized string literals, so an exact String.equals against "true" or "on"
     * fails. Boolean.parseBoolean ignores case, so it still reads "True" as true.
     */
    public static final String OFF = "Off";

    public static final String ON = "On";

    public static final String TRUE = "True";

    public static final String FALSE = "False";


    /**
     * These are two separate keys for the optional and full terms acceptance, and each is set on
     * its own.
     */
    public static final String KEY_TOS_OPTION_ACCEPTED = "tos_optional";

    public static final String KEY_TOS_FULL_ACCEPTED = "tos_full";

    /**
     * This field is mutable and defaults to true, and any code in the process can turn it off.
     */
    public static boolean USE_TLS = true;

    /**
     * This field is mutable and defaults to a fixed certificate file path in the system
     * certificate directory, and callers can point it elsewhere.
     */
    public static  String CERT_PATH = "/system/etc/security/cacerts/399e7759.0";
    /**
     * 611 and 612 lie far outside the 1 to 10 range of the ERROR_* codes at the end of this class,
     * so the two groups never collide.
     */
    public static final int ERROR_TIMEOUT_BTW_CONSECUTIVE_CALLS=611;
    public static final int ERROR_TIMEOUT_BTW_PROCESS_RESULT_ASR=612;
    // US prod servers
    public static final String US_PROD2_SERVER_IP = "interaction-us2.voice-service.example";
    /**
     * This is the same port, 443, as every other server constant here.
     */
    public static final int US_PROD2_SERVER_PORT  = 443;
    
    // KR prod servers
    public static final String KR_PROD2_SERVER_IP = "interaction-kr2.voice-service.example";
    /**
     * This is a second KR host with its own port constant, KR_SERVER_PORT_2.
     */
    public static final String KR_SERVER_HOST_IP_2 = "cs-kr2-qa-n66.voice-service.example";
    public static final int KR_PROD2_SERVER_PORT  = 443;
    public static final int KR_SERVER_PORT_2  = 443;


    /**
     * Used to specify a sender of the intent.
     */
    public enum Client {

        /** Unknown sender. */
        UNKNOWN,

        /** Memo. */
        VOICE_MEMO,

        /** Gear client. */
        GEAR,

        /** SIP server. */
        SIP,

        /** Halo. */
        HALO,

        /** Other sender. */
        OTHER

    }
    /**
     * These error identifiers are strings rather than ints, so they are compared with equals
     * rather than against the numeric codes below.
     */
    public static final String ERROR_NO_NETWORK="no_network";
    public static final String ERROR_ASR="server_error";
    public static final String ITN_TIMEFRAME_INFO="itn";
	/**
	 * Unlike the other fields, this flag is lowercase, mutable and defaults to true, so any code
	 * can switch which encoder is chosen at runtime.
	 */
	public static boolean useJSpeexEncoder=true;
    /**
     * The error codes run from 1 to 10 without gaps, and 0 is not an error code. ERROR_UNKNOWN is
     * the highest value, 10.
     */
    public static final int ERROR_NETWORK_TIMEOUT = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_AUDIO = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_CLIENT = 5;
    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_RECOGNIZER_BUSY = 8;
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;
    public static final int ERROR_UNKNOWN = 10;
}

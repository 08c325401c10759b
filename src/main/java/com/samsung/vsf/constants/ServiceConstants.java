package com.samsung.vsf.constants;

public class ServiceConstants {

	/**
	 * Pattern to remove text enclosed within {}
	 */
	public static final String PATTERN_1 = "\\{[^}]*\\}";
	/**
	 * Constant string for Action name when Max Escalating Error Limit is
	 * reached
	 */
	public static final String ACTION_NAME_ESCALATING_ERROR_LIMIT = "Escalating Error Limit Reached";
	/**
	 * Constant string for Action name when there is no recognition
	 */
	public static final String SYSTEM_ACTION_NAME_NO_RECO = "No Reco";
	/**
	 * Key string to get the spoken text pattern value
	 */
	public static final String TAG_SPOKEN_TEXT_PATTERN_VALUE = "tag_spoken_pattern_value";
	/**
	 * Key string to get the display text pattern value
	 */
	public static final String TAG_DISPLAY_TEXT_PATTERN_VALUE = "tag_display_pattern_value";
	/**
	 * Constant string value for response info speech dialog
	 */
	public static final String APPLICATION_ACTION_INFORMATION = "Information";
	/**
	 * Constant string value for the system help application name
	 */
	public static final String APPLICATION_SYSTEM_HELP = "help";
	/**
	 * Constant defining int value for type of activity onStop method.
	 */
	public static final int TYPE_ACTIVITY_ON_STOP = 1;
	/**
	 * Constant defining int value for type of activity onDestroy method.
	 */
	public static final int TYPE_ACTIVITY_ON_DESTROY = 2;
	/**
	 * Constant defining int value for type of activity language change.
	 */
	public static final int TYPE_ACTIVITY_ON_LANGUAGE_CHANGE = 3;

	/**
	 * Constant defining the app name for weather root.
	 */
	public static final String APP_NAME_WEATHER_NAME = "Weather";
	/**
	 * Constant defining the app name for app supported by device.
	 */
	public static final String APP_NAME_LAUNCH = "Launch Apps";
	/**
	 * Constant defining the app name for listing all app.
	 */
	public static final String APP_NAME_LAUNCH_ALL_NAME = "launchAll";
	/**
	 * App name for the Device QA root. App names are compared as exact text, and their case varies
	 * across this class: "Weather" sits next to "message", and "Music" next to "music player". Any
	 * value here must keep its exact spelling, spacing and case.
	 */
	public static final String APP_NAME_DEVICE_QA = "Device QA";
	/**
	 * App name for the Settings root. It is capitalised like "Alarm" and "Clock" and is a
	 * different value from APP_NAME_SYSTEM ("System"). The two must stay distinct, or one root
	 * would match the other.
	 */
	public static final String APP_NAME_SETTINGS_NAME = "Settings";
	/**
	 * Constant defining the app name for Alarm root
	 */
	public static final String APP_NAME_ALARM_NAME = "Alarm";
	/**
	 * Constant defining the app name for Calendar root
	 */
	public static final String APP_NAME_CALENDAR_NAME = "Calendar";
	/**
	 * Constant defining the app name for Timer root
	 */
	public static final String APP_NAME_TIMER_NAME = "Timer";
	/**
	 * Constant defining the app name for HFD root
	 */
	public static final String APP_NAME_HFD_NAME = "HFD";
	/**
	 * Constant defining the app name for Clock root
	 */
	public static final String APP_NAME_CLOCK_NAME = "Clock";
	/**
	 * Constant defining the app name for Message root
	 */
	public static final String APP_NAME_MESSAGING_NAME = "message";
	/**
	 * Constant defining the app name for Instant message
	 */
	public static final String APP_NAME_IM_MESSAGE = "Instant Message";
	/**
	 * Constant defining the app name for calling root
	 */
	public static final String APP_NAME_CALLING_NAME = "calling";
	/**
	 * Constant defining the app name for Memo root
	 */
	public static final String APP_NAME_MEMO_NAME = "Memo";
	/**
	 * Constant defining the app name for SMS root
	 */
	public static final String APP_NAME_SMS_NAME = "SMS";
	/**
	 * Constant defining the app name for Fun Questions root
	 */
	public static final String APP_NAME_FUN_QUESTION_NAME = "Fun Questions";
	/**
	 * Constant defining the app name for Video Control
	 */
	public static final String APP_NAME_VIDEO_CONTROL = "Video Control";
    /**
     * Constant defining the app name for Music root
     */
    public static final String APP_NAME_MUSIC_NAME = "music player";
    /**
     * Constant defining the app name for common Music root
     */
    public static final String APP_NAME_MUSIC_COMM_NAME = "Music";
	/**
	 * Constant defining the app name for notification root.
	 */
	public static final String APP_NAME_NOTIFICATION_NAME = "notification";
	/**
	 * Constant defining the app name for note root
	 */
	public static final String APP_NAME_NOTE_NAME = "note";
	/**
	 * Constant defining the app name for car mode root
	 */
	public static final String APP_NAME_CAR_MODE_ROOT = "Car Mode";
	/**
	 * Constant defining the app name for driving mode root
	 */
	public static final String APP_NAME_DRIVING_MODE = "drivingmode";
	/**
	 * Constant defining the app name for navigation root
	 */
	public static final String APP_NAME_NAVIGATION = "Navigation";
	/**
	 * Constant defining the app name for Naver root
	 */
	public static final String APP_NAME_NAVER = "Naver";
	/**
	 * Constant defining the app name for System root
	 */
	public static final String APP_NAME_SYSTEM = "System";
	/**
	 * Constant defining the app name for Milk root.
	 */
	public static final String APP_NAME_MILK = "Milk";
	/**
	 * Constant defining the app name for Contact root.
	 */
	public static final String APP_NAME_CONTACT = "Contacts";
	/**
	 * Constant defining the app name for Chatbot root.
	 */
	public static final String APP_NAME_CHATBOT = "Chatbot";
	/**
	 * Constant defining the app name for News root
	 */
	public static final String APP_NAME_NEWS = "News";
	/**
	 * Constant defining the app name for websearch root
	 */
	public static final String APP_NAME_WEBSEARCH = "WebSearch";
	/**
	 * Constant defining the app name for Wolfram Alpha root
	 */
	public static final String APP_NAME_WOLFRAM_ALPHA = "WolframAlpha";
	/**
	 * Constant defining the app name for POI root
	 */
	public static final String APP_NAME_POI = "POI";
	/**
	 * Constant defining the button name
	 */
	public static final String APP_NAME_BUTTON_NAME = "button";
	/**
	 * Constant defining the app name for browser root
	 */
	public static final String APP_NAME_BROWSER = "browser";
	/**
	 * Constant defining the app name for calculator root
	 */
	public static final String APP_NAME_CALCULATOR = "calculator";
	/**
	 * Constant defining the app name for camera root
	 */
	public static final String APP_NAME_CAMERA = "camera";
	/**
	 * Constant defining the app name for gallery root
	 */
	public static final String APP_NAME_GALLERY = "gallery";
	/**
	 * Constant defining the app name for map root
	 */
	public static final String APP_NAME_MAP = "map";
	/**
	 * Constant defining the app name for twitter root
	 */
	public static final String APP_NAME_TWITTER = "twitter";
	/**
	 * Constant defining server host ip for Korea Prod2
	 */
	public static final String KR_PROD2_SERVER_HOST_IP = "kr-prod2.example";
	/**
	 * Constant defining the logs url for Korea Prod2
	 */
	public static final String KR_PROD2_SERVER_LOGS_URL = "https://logs-kr-prod2.example/log_query.html";
	/**
	 * Constant defining server host ip dev for Korea
	 */
	public static final String KR_DEV_SERVER_HOST_IP = "kr-dev.example";
	/**
	 * Constant defining server host ip for Korea QA
	 */
	public static final String QA2_SERVER_HOST_IP = "kr-qa2.example";
	/**
	 * Constant defining the logs url for Korea QA
	 */
	public static final String QA2_SERVER_LOGS_URL = "https://logs-kr-qa2.example/log_query.html";
	/**
	 * Constant defining server host ip for Prod1
	 */
	public static final String PROD1_SERVER_HOST_IP = "prod1.example";
	/**
	 * Constant defining the logs url for Prod1
	 */
	public static final String PROD1_SERVER_LOGS_URL = "https://logs-prod1.example/log_query.html";
	/**
	 * Constant defining server host ip for US Prod2
	 */
	public static final String US_PROD2_SERVER_HOST_IP = "us-prod2.example";
	/**
	 * Constant defining the logs url for US Prod2
	 */
	public static final String US_PROD2_SERVER_LOGS_URL = "https://logs-us-prod2.example/log_query.html";
	/**
	 * Constant defining server host ip for QA1
	 */
	public static final String QA1_SERVER_HOST_IP = "qa1.example";
	/**
	 * Constant defining the logs url for QA1
	 */
	public static final String QA1_SERVER_LOGS_URL = "https://logs-qa1.example/log_query.html";
	/**
	 * Constant defining server host ip for CN
	 */
	public static final String CN_SERVER_HOST_IP = "cn.example";
	/**
	 * Constant defining server host ip for AWS Dev
	 */
	public static final String DEV_SERVER_HOST_IP = "dev.example";
	/**
	 * Constant defining server host ip for AWS QA
	 */
	public static final String AWS_QA_SERVER_HOST_IP = "aws-qa.example";
	/**
	 * Constant defining the logs url for AWS QA
	 */
	public static final String AWS_QA_SERVER_LOGS_URL = "https://logs-aws-qa.example/log_query.html";
	/**
	 * Constant defining server host ip sandbox
	 */
	public static final String SANDBOX_SERVER_HOST_IP = "sandbox.example";
	/**
	 * Constant defining the logs url for sandbox
	 */
	public static final String SANDBOX_SERVER_LOGS_URL = "https://logs-sandbox.example/log_query.html";
	/**
	 * Constant defining the server host ip for SWC1
	 */
	public static final String SWC1_SERVER_HOST_IP = "swc1.example";
	/**
	 * Constant defining the server host ip for SWC2
	 */
	public static final String SWC2_SERVER_HOST_IP = "swc2.example";
	/**
	 * Constant defining the server host ip for SWC3
	 */
	public static final String SWC3_SERVER_HOST_IP = "swc3.example";
	/**
	 * Constant defining the server port 443, for AWS
	 */
	public static final int AWS_QA_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int QA1_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int QA2_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int PROD1_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int US_PROD2_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int KR_PROD2_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int KR_DEV_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int CN_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int DEV_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int SANDBOX_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int SWC1_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int SWC2_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 443
	 */
	public static final int SWC3_SERVER_PORT = 443;
	/**
	 * Constant defining the server port 80
	 */
	public static final int DEFAULT_PORT = 80;
	/**
	 * Constant defining the default reco state
	 */
	public static final int defaultRecoState = 0;
	/**
	 * Constant defining the CERT_PATH value
	 */
	public static final String CERT_PATH = "/system/etc/security/cacerts/399e7759.0";
	/**
	 * Constant defining the boolean value of useJSpeexEncoder
	 */
	public static final boolean useJSpeexEncoder = false;
	/**
	 * Constant defining the boolean value for TLS
	 */
	public static final boolean USE_TLS = true;
	/**
	 * Constant enabling ASR streaming
	 */
	public static final boolean USE_ASR_STREAMING = true;

	/**
	 * Key marking that the assets have been copied.
	 */
	public static final String ASSETS_SUCCESSFULLY_COPIED = "asset_copied";
	/**
	 * Whether the server ip or port has been changed.
	 */
	public static boolean IP_PORT_CHANGED = false;
	/**
	 * Server host ip currently in use.
	 */
	public static String SERVER_HOST_IP = KR_PROD2_SERVER_HOST_IP;
	/**
	 * Server port currently in use.
	 */
	public static int PORT = 443;
	/**
	 * Whether the client DP is used.
	 */
	public static boolean useClientDP = false;

	/**
	 * Constant defining the value of client Key.
	 */
	public static final String KEY_RESPONSE_CLIENT = "client";
	/**
	 * Constant defining the value of PlmId Key.
	 */
	public static final String KEY_RESPONSE_PLMID = "plmid";
	/**
	 * Constant defining the value of UtteranceId Key.
	 */
	public static final String KEY_RESPONSE_UTTERANCEID = "utteranceid";
	/**
	 * Constant defining the value of islast Key.
	 */
	public static final String KEY_ASR_ISLAST = "islast";
	/**
	 * Constant defining the value for Utterance Key.
	 */
	public static final String KEY_ASR_UTTERANCE = "utterance";
	/**
	 * Constant defining the value for Status Key.
	 */
	public static final String KEY_RESPONSE_NLU_STATUS = "status";
	/**
	 * Constant defining the value for isFinalNluResult Key.
	 */
	public static final String KEY_RESPONSE_FINAL_NLU_RESULT = "isFinalNluResult";
	/**
	 * Constant defining the value for RESPONSE_ACTION name.
	 */
	public static final String RESPONSE_ACTION = "action";
	/**
	 * Constant defining the value for RESPONSE_AGENT name.
	 */
	public static final String RESPONSE_AGENT = "agent";
	/**
	 * Constant defining the value for RESPONSE_RESULT name.
	 */
	public static final String RESPONSE_RESULT = "result";
	/**
	 * Constant defining the value for Key driver response.
	 */
	public static final String RESPONSE_DRIVERRESPONSE_KEY = "driverResponse";
	/**
	 * Constant defining the value for Key driver response upload data.
	 */
	public static final String RESPONSE_DRIVERRESPONSE_UPLOAD_DATA = "driverResponseUploadData";
	/**
	 * Constant defining the value for Key driver request id.
	 */
	public static final String RESPONSE_DRIVERREQUESTID = "driverRequestId";
	/**
	 * Constant defining the value for RESPONSE_RESULTCODE name.
	 */
	public static final String RESPONSE_RESULTCODE = "resultCode";
	/**
	 * Constant defining the value for RESPONSE_CONTEXT name.
	 */
	public static final String RESPONSE_CONTEXT_SMALL = "context";
	/**
	 * Constant defining the value for RESPONSE_COMMAND name.
	 */
	public static final String RESPONSE_COMMAND_NAME = "commandName";
	/**
	 * Constant defining the value for RESPONSE_UTTERANCE name.
	 */
	public static final String RESPONSE_UTTERANCE = "utterance";
	/**
	 * Constant defining the value for RESPONSE_TYPE name.
	 */
	public static final String RESPONSE_TYPE = "type";
	/**
	 * Constant defining the value for RESPONSE_VALUE name.
	 */
	public static final String RESPONSE_VALUE = "value";
	/**
	 * Constant defining the value for RESPONSE_DISPLAY VALUE name.
	 */
	public static final String RESPONSE_DISPLAY_VALUE = "displayValue";
	/**
	 * Constant defining the value for RESPONSE_DISPLAY TEXT name.
	 */
	public static final String RESPONSE_DISPLAY_TEXT = "displayText";
	/**
	 * Constant defining the value for RESPONSE_SPOKEN TEXT name.
	 */
	public static final String RESPONSE_SPOKEN_TEXT = "spokenText";
	/**
	 * Constant defining the value for RESPONSE_DATA name.
	 */
	public static final String RESPONSE_DATA = "data";
	/**
	 * Constant defining the value for RESPONSE_DATA_TYPE name.
	 */
	public static final String RESPONSE_DATA_TYPE = "dataType";
	/**
	 * Constant defining the value for RESPONSE_MESSAGE name.
	 */
	public static final String RESPONSE_MESSAGE = "message";
	/**
	 * Constant defining the value for RESPONSE_NAME name.
	 */
	public static final String RESPONSE_NAME = "name";
	/**
	 * Constant defining the value for RESPONSE_AGENT_RESPONSE name.
	 */
	public static final String RESPONSE_AGENT_RESPONSE = "agentResponses";
	/**
	 * Constant defining the value for RESPONSE name.
	 */
	public static final String RESPONSE = "response";
	/**
	 * Constant defining the value for PPERROR name.
	 */
	public static final String KEY_RESPONSE_PPERROR = "ppError";
	/**
	 * Constant defining the value for PPERROR string name.
	 */
	public static final String KEY_RESPONSE_PPERROR_STRING = "ppErrStrng";
	/**
	 * Constant defining the value for a blank space.
	 */
	public static final String STRING_BLANK_SPACE = " ";
	/**
	 * Constant defining the value for SERVER_TTS_BUFFER.
	 */
	public static final String KEY_SERVER_TTS_BUFFER = "SERVER_TTS_BUFFER";
	/**
	 * Constant defining the value for SEND_COMMAND.
	 */
	public static final String SEND_COMMAND = "command";
	/**
	 * Constant defining the value for DUMMY_PREFIX.
	 */
	public static final String DUMMY_PREFIX = "abcd1234";
	/**
	 * Constant defining the value for DATA_OBJECT.
	 */
	public static final String DATA_OBJECT = "data_object";
	/**
	 * Constant defining the value for override response.
	 */
	public static final String OVERRIDE_RESP = "override_resp";
	/**
	 * Constant defining the value for Path used for storing PCM.
	 */
	public static final String PCM_PATH = "N66_SVoice/PCM";
	/**
	 * Constant defining the value for Path used for storing QA Temporary Logs.
	 */
	public static final String QA_LOG_PATH = "N66_SVoice/QALogs";
	/**
	 * Constant defining the prefix of the NLU error response
	 */
	public static final String NLU_RESPONSE_ERROR = "Error occured and cause : ";
	/**
	 * Constant defining the NLU error response for no match
	 */
	public static final String NLU_RESPONSE_ERROR_NO_MATCH = "Error occured and cause : No Match";
	/**
	 * Constant defining the NLU response for an empty request
	 */
	public static final String NLU_RESPONSE_ERR_VBT_REQUEST_EMPTY = "0x825802A8";
	/**
	 * Constant defining the NLU response string for an empty request
	 */
	public static final String NLU_RESPONSE_ERR_VBT_REQUEST_EMPTY_STRING = "Empty";
	/**
	 * Constant defining the NLU response for cancelled
	 */
	public static final String NLU_RESPONSE_S_CANCELLED = "0x00000002";
	/**
	 * Constant defining the NLU response for false
	 */
	public static final String NLU_RESPONSE_S_FALSE = "0x00000001";
	/**
	 * Constant defining the NLU response for ok
	 */
	public static final String NLU_RESPONSE_S_OK = "0x00000000";
	/**
	 * Constant defining the value of error response for Bad Input
	 */
	public static final String ERR_VBT_BAD_INPUT = "0x825802AB";
	/**
	 * Constant defining the value of error response string for Bad Input
	 */
	public static final String ERR_VBT_BAD_INPUT_STRING = "Bad Input";
	/**
	 * Constant defining the value of error response String for fatal error
	 */
	public static final String ERR_VBT_ENGINE_FATAL_ERROR = "0x825802C0";
	/**
	 * Constant defining the value of error response string for fatal error
	 */
	public static final String ERR_VBT_ENGINE_FATAL_ERROR_STRING = "Fatal Error";
	/**
	 * Constant defining the value of error response for request timeout
	 */
	public static final String ERR_VBT_REQUEST_TIMEOUT = "0x825802A6";
	/**
	 * Constant defining the value of error response string for request timeout
	 */
	public static final String ERR_VBT_REQUEST_TIMEOUT_STRING = "Timeout";
	/**
	 * Constant defining the value of error response for access denied
	 */
	public static final String ERR_VBT_ACCESS_DENIED = "0x825802A9";
	/**
	 * Constant defining the value of error response for Device Driver
	 */
	public static final String ERR_VBT_DRIVER_RESPONSE = "0x82BC0024";
	/**
	 * Constant defining the value of error response string for Device Driver
	 */
	public static final String ERR_VBT_DRIVER_RESPONSE_STRING = "Driver response Timeout";
	/**
	 * Constant defining the value of error response string for access denied
	 */
	public static final String ERR_VBT_ACCESS_DENIED_STRING = "Access Denied";
	/**
	 * Constant defining the value of error response for set cached context
	 * failure
	 */
	public static final String ERR_VBT_ENGINE_CACHED_CONTEXT = "0x82580021";
	/**
	 * Constant defining the value of error response string for set cached
	 * context failure
	 */
	public static final String ERR_VBT_ENGINE_CACHED_CONTEXT_STRING = "Set Cached Context failed";
	/**
	 * Constant defining the message for an invalid result code
	 */
	public static final String ERR_VBT_ENGINE_INVALID_RESULT_CODE = "Invalid result code in server response";
	/**
	 * Constant defining the value of error response for reco state agent name
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_AGENT_NAME = "0x82580044";
	/**
	 * Message paired with the agent name code 0x82580044. All six reco-state error strings read
	 * "Set Reco State failed", so the text alone never shows which check failed. Only the hex code
	 * does. The codes 0x82580043 to 0x82580048 cover reco state name, agent name, context name,
	 * command name, command context alias and missing parameter. A new reco-state code needs its
	 * own pair of constants here.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_AGENT_NAME_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for reco state command
	 * context alias
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_CMD_CTXT_ALIAS = "0x82580047";
	/**
	 * Message for the command context alias code 0x82580047. It has the same text as the other
	 * reco-state failures, so anything that must react to this case has to compare the code, not
	 * this string.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_CMD_CTXT_ALIAS_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for reco state command
	 * name
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_COMMAND_NAME = "0x82580046";
	/**
	 * Message for the command name code 0x82580046. It is the same text as its neighbours. A
	 * search by message returns whichever of the six codes is checked first, not necessarily this
	 * one.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_COMMAND_NAME_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for reco state context
	 * name
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_CONTEXT_NAME = "0x82580045";
	/**
	 * Message for the context name code 0x82580045. It is the same text as the other reco-state
	 * failures. Editing only this string would make the messages differ for codes that now read
	 * alike.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_CONTEXT_NAME_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for reco state missing
	 * parameter
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_MISSING_PARAM_VAR = "0x82580048";
	/**
	 * Message for the missing parameter code 0x82580048, the highest code in the reco-state run.
	 * Its text matches the other five, so it carries no detail about which parameter is missing.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_MISSING_PARAM_VAR_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for reco state name
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_NAME = "0x82580043";
	/**
	 * Message for the reco state name code 0x82580043, the lowest code in the run.
	 * ERR_VBT_SET_RECO_STATE_FAIL ("0x82BC0021") is a separate code from a different range and has
	 * no string paired with it. A match on "Set Reco State failed" therefore never covers that
	 * code.
	 */
	public static final String ERR_VBT_ENGINE_SEND_RECO_STATE_RECOSTATE_NAME_STRING = "Set Reco State failed";
	/**
	 * Constant defining the value of error response for unexpected error
	 */
	public static final String ERR_VBT_ENGINE_UNEXPECTED = "0x825802A2";
	/**
	 * Constant defining the value of error response string for unexpected
	 * error
	 */
	public static final String ERR_VBT_ENGINE_UNEXPECTED_STRING = "Unexpected error";
	/**
	 * Constant defining the value of error response for no match
	 */
	public static final String ERR_VBT_NO_MATCH = "0x825802A7";
	/**
	 * Constant defining the value of error response asking to repeat
	 */
	public static final String ERR_VBT_REQUEST_PLEASE_REPEAT = "0x82bc0011";
	/**
	 * Constant defining the app name for Video root.
	 */
	public static final String APP_NAME_VIDEO_NAME = "video player";
	/**
	 * Constant defining the app name for webpage root.
	 */
	public static final String APP_NAME_WEBPAGE_NAME = "webpage";
	/**
	 * Constant defining the app name for Task root.
	 */
	public static final String APP_NAME_TASK = "task";
	/**
	 * Constant defining the app name for Social Media root.
	 */
	public static final String APP_NAME_SOCIAL_MEDIA_NAME = "socialMedia";
	/**
	 * Constant defining the value of error response String for SetRecoState
	 * fail
	 */
	public static final String ERR_VBT_SET_RECO_STATE_FAIL = "0x82BC0021";
	/**
	 * Constant defining the app name for Shopping.
	 */
	public static final String APP_NAME_SHOPPING = "Shopping";
};

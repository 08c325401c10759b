/*
 * Builds the JSON preference payload that describes device state and feature switches, in two
 * nested objects: a client object that holds an id, a hashed device id, system parameters and a
 * "data" object with one entry per domain. The constructor fills every domain once.
 * applyDynamicPrefs later rebuilds only the user id, system parameters, System and Settings
 * entries. Both steps read live state through DeviceInfoUtils, MusicHelper, SessionRuntime and
 * shared preferences. The nested TimerPreference and MusicPreference classes keep process-wide
 * static timer and music state, which the System, Timer and pausable checks read each time a
 * payload is built.
 */
package com.samsung.vsf.core.helper;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.text.format.DateFormat;
import android.util.Log;

import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.MusicHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one client preference payload and refreshes parts of it in place, so every caller that
 * holds the returned JSONObject sees later updates.
 */
public class DefaultPreferenceHandler {

	/**
	 * Top-level payload returned to callers; its "data" key points at mDomainDataPrefJSONObject,
	 * so both objects stay linked for the life of the handler.
	 */
	protected JSONObject mClientPrefJSONObject;
	/**
	 * Per-domain map keyed by names such as "System", "Settings" and "Timer"; because it is the
	 * same instance stored under "data", a put here changes the client payload directly.
	 */
	protected JSONObject mDomainDataPrefJSONObject;
	public static final String KEY_USER_PREF = "user_pref";
	public static final String KEY_DOMAIN_MUSIC = "music";
	public static final String KEY_DOMAIN_TIMER = "timer";
	public static final String LAUNCH_APP_INSTALLED_ENABLE = "launchAppsInstalledEnabled";
	/**
	 * The USER_PREFERENCES_* values match, character for character, the keys that the News and POI
	 * builders write as literals.
	 */
	public static final String USER_PREFERENCES_NEWS_ENABLED = "newsEnabled";
	public static final String USER_PREFERENCES_IS_FLIPBOARD_INSTALLED = "isFlipboardInstalled";
	public static final String USER_PREFERENCES_LOCAl_NEWS_PROVIDER = "localNewsProvider";
	public static final String USER_PREFERENCES_KEYWORD_NEWS_PROVIDER = "keywordNewsProvider";
	public static final String USER_PREFERENCES_CATEGORY_NEWS_PROVIDER = "categoryNewsProvider";
	public static final String USER_PREFERENCES_CLIENT_NEWS_PROVIDER = "clientNewsProvider";
	public static final String USER_PREFERENCES_POI_USE_WEB_SEARCH = "poiUseWebSearch";
	public static final String USER_PREFERENCES_USE_WEB_NEWS = "useWebNews";
	/**
	 * Precompiled once for all instances; it is used to turn a locale string such as "en_US" into
	 * the hyphenated form "en-US".
	 */
	private static final Pattern PATTERN_UNDERSCORE;
	private String TAG = DefaultPreferenceHandler.class.getName();
	private Context mContext;
	/**
	 * Read once when the object is created; the market code, POI and Launch Apps builders all
	 * branch on this value, so a change to the property is not seen until a new handler is built.
	 */
	private String mCountryISO = SemSystemProperties.get("ro.csc.countryiso_code");

	static {
		PATTERN_UNDERSCORE = Pattern.compile("_");
	}

	/**
	 * Fills the whole payload in a fixed order; mContext must be set before any builder runs,
	 * because the System builder reads shared preferences and the 24-hour setting through it.
	 */
	public DefaultPreferenceHandler() throws JSONException {
		VSFLog.info(TAG, ": BASE: PREFERENCEMANGER: START");
		mClientPrefJSONObject = new JSONObject();
		mDomainDataPrefJSONObject = new JSONObject();
		// A null service context here would make the System builder throw on its first
		// shared-preference read, and that builder only catches JSONException.
		mContext = VoiceFrameworkService.getSerivceContext();

		mClientPrefJSONObject.put("id", "VBTServerAPTest");
		// The raw device identifier is never stored; only the salted, double-hashed form from
		// getHashedId goes into the payload.
		mClientPrefJSONObject.put("userId", getHashedId(DeviceInfoUtils.getUniqueDeviceIdentifier()));
		mClientPrefJSONObject.put("SystemParameters", getSystemParamsJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("System", getSystemJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Settings", getSettingsJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Timer", getTimerJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Memo", getMemoJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Music", getMusicJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Alarm", getAlarmJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("HFD", getHFDJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("News", getNewsJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Clock", getClockJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Navigation", getNavigationJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("POI", getPOIJSONObjectForRequest());
		// Unlike the other domains, Contacts carries only the list page size.
		mDomainDataPrefJSONObject.put("Contacts", getContactsPageSize());
		mDomainDataPrefJSONObject.put("Launch Apps", getLaunchAppJSONObjectRequest());

		VSFLog.info(TAG, ": BASE: PREFERENCEMANGER: mDomainDataPrefJSONObject " + mDomainDataPrefJSONObject.toString());
		// Attached last, after all domain entries exist; because the same object is attached,
		// later puts into it still reach the client payload.
		mClientPrefJSONObject.put("data", mDomainDataPrefJSONObject);
	}

	/**
	 * Returns the live object rather than a copy, so callers see later changes made by
	 * applyDynamicPrefs and setCachedContextId.
	 */
	public JSONObject getClientDataPreferences() {
		Log.d(TAG, ": PreferenceManager: BASE getClientDataPreferences");
		return mClientPrefJSONObject;
	}

	/**
	 * In this class the bundle is not read and nothing changes; only a log line is written.
	 */
	public void overrideUserPreferences(Bundle userPrefs) throws JSONException {
		Log.d(TAG, ": PreferenceManager BASE class: overrideUserPreferences ");
	}

	/**
	 * Refreshes only the parts that track changing device state; Timer, Memo, Music, Alarm, HFD,
	 * News, Clock, Navigation, POI, Contacts and Launch Apps keep the values computed in the
	 * constructor.
	 */
	public void applyDynamicPrefs() throws JSONException {
		VSFLog.info(TAG, "DefaultPreferenceHandler:applyDynamicPrefs");
		// Each put replaces the earlier value under the same key, so repeated calls do not pile up
		// entries.
		mClientPrefJSONObject.put("userId", getHashedId(DeviceInfoUtils.getUniqueDeviceIdentifier()));
		mClientPrefJSONObject.put("SystemParameters", getSystemParamsJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("System", getSystemJSONObjectForRequest());
		mDomainDataPrefJSONObject.put("Settings", getSettingsJSONObjectForRequest());
		VSFLog.info(TAG, ": applyDynamicPrefs: mDomainDataPrefJSONObject " + mDomainDataPrefJSONObject.toString());
		// Re-putting the same domain object is harmless because it is already the value under
		// "data"; the put keeps the link in place.
		mClientPrefJSONObject.put("data", mDomainDataPrefJSONObject);
	}

	/**
	 * Adds or replaces "cachedContextId" on the client payload; the null guard skips the write
	 * when the payload object is absent.
	 */
	public void setCachedContextId(String cachedContextId) throws JSONException {
		Log.d(TAG, ": PreferenceManager: setCachedContextId cachedContextId " + cachedContextId);
		if (mClientPrefJSONObject != null)
			mClientPrefJSONObject.put("cachedContextId", cachedContextId);
	}

	/**
	 * Prepends a fixed salt to the input, takes the SHA-256 digest of the combined bytes, then
	 * hex-encodes a SHA-1 digest of those 32 bytes through DigestUtils.shaHex. The result is 40
	 * lowercase hex characters. A null input is appended by StringBuffer as the text "null", so
	 * hashing still runs.
	 */
	public static String getHashedId(String input) {
		// Starts as the raw input, so if SHA-256 is unavailable the caller gets the unhashed
		// string back.
		String output = input;
		String salt = "HASH_SALT_PLACEHOLDER";
		StringBuffer sb = new StringBuffer();
		sb.append(salt);
		sb.append(input);
		try {
			MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, so the digest depends on that charset
			// for non-ASCII input.
			byte[] sha256 = msgDigest.digest(sb.toString().getBytes());
			// shaHex hashes the SHA-256 bytes again with SHA-1 and hex-encodes the result; the
			// output is not the SHA-256 hex.
			output = DigestUtils.shaHex(sha256);
		} catch (NoSuchAlgorithmException e) {
			// Logged under a fixed tag rather than TAG, because this method is static and TAG is
			// an instance field.
			Log.d("ServerRequestJSONComp", "NoSuchAlgorithmException " + e.getMessage());
		}
		return output;
	}

	/**
	 * Wraps the current verbosity as {"SystemParam": {"Verbosity": ...}}; if a put fails, the
	 * partly filled object is still returned.
	 */
	private JSONObject getSystemParamsJSONObjectForRequest() {
		JSONObject systemParam = new JSONObject();
		JSONObject verbosity = new JSONObject();
		try {
			verbosity.put("Verbosity", DeviceInfoUtils.getCurrentVerbosity());
			systemParam.put("SystemParam", verbosity);
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return systemParam;
	}

	/**
	 * Builds the System domain from recognition settings, location, shared-preference overrides,
	 * timer and music state, device abilities and locale. A JSONException stops filling at that
	 * point, and the object built so far is returned.
	 */
	private JSONObject getSystemJSONObjectForRequest() {
		JSONObject mSystemBodyJSONObject = new JSONObject();
		// Defaults used when the session has no recognition preference handler; with them the
		// request is treated as global mode with server TTS on.
		int clientMode = SVConstants.RecognitionConfig.ClientMode.GLOBAL_MODE.getIntValue();
		int inputMode = SVConstants.RecognitionConfig.InputMode.ASR_NLU_TTS.getIntValue();

		// The handler is fetched again for each read, so it must stay non-null between the check
		// and the two getters.
		if (SessionRuntime.getInstance().getRecogPrefHandler()!= null) {
			clientMode = SessionRuntime.getInstance().getRecogPrefHandler().getClientMode();
			inputMode = SessionRuntime.getInstance().getRecogPrefHandler().getInputMode();
		}
		try {
			mSystemBodyJSONObject.put("webEngineByLocationEnabled", "True");

			// The location itself is only logged. The coordinates sent stay as empty strings
			// unless the override below fills them.
			Location location = DeviceInfoUtils.getCurrentLocation();
			if (location != null) {
				Log.d("Location", "Location object returned by Location Manager : " + location.toString());
				 mSystemBodyJSONObject.put("currentLocationAvailable", "True");
				 mSystemBodyJSONObject.put("latitude", "");
				 mSystemBodyJSONObject.put("longitude", "");
			 } else {
				 Log.d("Location", "Location is returned null. Hence setting currentLocationAvailable as false");
				 mSystemBodyJSONObject.put("currentLocationAvailable", "False");
			 }
			// The "qa_tc_id_pref" preference file can supply fixed coordinates and a flag that
			// turns the override on.
			SharedPreferences mPreferences = mContext.getSharedPreferences("qa_tc_id_pref", 0);
			String latitude = mPreferences.getString("latitude", "");
			String longitude = mPreferences.getString("longitude", "");
			boolean fake_gps_enabled = mPreferences.getBoolean("enable_fake_gps", false);
		
			// The override is turned off when DeviceInfoUtils.checkForChineseModel() reports true,
			// whatever the stored flag says.
			if(DeviceInfoUtils.checkForChineseModel()){
				fake_gps_enabled = false;			
			}
			// All three conditions must hold. For example, latitude "37.5", longitude "127.0" and
			// the flag on gives those strings and marks the location available even when the
			// platform returned null.
			if(!latitude.isEmpty() && !longitude.isEmpty() && fake_gps_enabled) {
				mSystemBodyJSONObject.put("latitude", latitude +"");
				mSystemBodyJSONObject.put("longitude", longitude +"");
				mSystemBodyJSONObject.put("currentLocationAvailable", "True");
			}

			// Server TTS is turned off only for the ASR_NLU input mode; every other mode,
			// including the ASR_NLU_TTS default, sends "True".
			if(inputMode == SVConstants.RecognitionConfig.InputMode.ASR_NLU.getIntValue())
				{
					 mSystemBodyJSONObject.put("enableServerTTS", "False");
				}
				else
				{
					 mSystemBodyJSONObject.put("enableServerTTS", "True");
				}
			 mSystemBodyJSONObject.put("carmodeClientVersion", "2");
			 mSystemBodyJSONObject.put("isCarModeDefaultNaviSet", DeviceInfoUtils.getIsCarmodeDefaultNaviSet());
			 mSystemBodyJSONObject.put("driveModeOnOff", DeviceInfoUtils.getDrivingModeOnOffState());
			 // Pausable is "True" when music reports playing or the timer reports running; see
			 // isSomethingPausable.
			 mSystemBodyJSONObject.put("somethingPausable", isSomethingPausable());
			 // Goes through TimerPreference.isTimerRunning, which reports false whenever
			 // timerSetFromApp is "true" in any case.
			 mSystemBodyJSONObject.put("timerRunning", TimerPreference.isTimerRunning() ? "True" : "False");
			 mSystemBodyJSONObject.put("timerTime", "00:00:00");
			 // The MusicPreference getters return null until a setter runs; org.json put with a
			 // null value removes the key, so these entries are absent until music state is set.
			 mSystemBodyJSONObject.put("musicPlaying", MusicPreference.getMusicPlaying()); 
			 mSystemBodyJSONObject.put("musicHubAvailable", MusicPreference.getHubAvail());
			 mSystemBodyJSONObject.put("musicSquareCataloged", MusicPreference.getSqCat());		 
			 mSystemBodyJSONObject.put("songName", MusicPreference.getsName());
			 mSystemBodyJSONObject.put("artistName", MusicPreference.getArName());	
			 mSystemBodyJSONObject.put("albumName", MusicPreference.getAlName());
			 mSystemBodyJSONObject.put("genreName", MusicPreference.getGeName());
			 mSystemBodyJSONObject.put("milkMusicPlaying", MusicPreference.getMilkMusicPlaying());
			 mSystemBodyJSONObject.put("milkMusicInstalled", DeviceInfoUtils.getMilkInstalledStatus());

			// The same preference file read above; without a stored CLIENT_VERSION the default "3"
			// is sent.
			SharedPreferences sp = mContext.getSharedPreferences("qa_tc_id_pref", 0);
			mSystemBodyJSONObject.put("clientVersion", sp.getString("CLIENT_VERSION", "3"));
			 mSystemBodyJSONObject.put("usePLM", "False");
			 mSystemBodyJSONObject.put("maxGroupSMSSize", "25");
			 mSystemBodyJSONObject.put("hideOffensiveWords", "true");
			 mSystemBodyJSONObject.put("temp_units", DeviceInfoUtils.getWeatherSetting());
			 mSystemBodyJSONObject.put("recordVoiceThirdParty", !DeviceInfoUtils.isVoiceRecorderInstalled());
			 mSystemBodyJSONObject.put("wolframAlphaPlotWidth", "400");
			 mSystemBodyJSONObject.put("wolframAlphaWidth", "1000");
			 mSystemBodyJSONObject.put("wolframAlphaFont", "3");
			// "userDeviceCategory" is written only in car mode; in other modes the key is absent.
			if (clientMode == SVConstants.RecognitionConfig.ClientMode.CAR_MODE.getIntValue())
				mSystemBodyJSONObject.put("userDeviceCategory", "car");
			 mSystemBodyJSONObject.put("VideoSupported", DeviceInfoUtils.isVideoCallSupported());
			 mSystemBodyJSONObject.put("VideoAllowed", DeviceInfoUtils.isVideoCallSupported());
			 mSystemBodyJSONObject.put("now", DeviceInfoUtils.getCurrentTime());
			
			// The else covers only the next statement, so "ampmRight" and "pageSize" are written
			// on every path, whatever the hour format.
			if (DateFormat.is24HourFormat(mContext)) 
			 	mSystemBodyJSONObject.put("24HourFormat", "True");
			 else 
				 mSystemBodyJSONObject.put("24HourFormat", "False");
				 mSystemBodyJSONObject.put("ampmRight", "True");
				 mSystemBodyJSONObject.put("pageSize", DeviceInfoUtils.getListPageSize());
			    // When changing system settings is not allowed, the real airplane state is not
			    // reported.
			    if(!DeviceInfoUtils.isChangeSystemSettingsAllowed()){
				 mSystemBodyJSONObject.put("AirplaneMode", "Not Available");
			}else{
				 mSystemBodyJSONObject.put("AirplaneMode", DeviceInfoUtils.isAirplaneModeOn());
			}
				 mSystemBodyJSONObject.put("VoiceSupported", DeviceInfoUtils.isVoiceCallSupported());
				 mSystemBodyJSONObject.put("newVoicemail", DeviceInfoUtils.isVoiceMailAvailable());
				 // Starts from the voice-call answer: only an exact "True" leads to asking whether
				 // the SMS app is installed; any other value is sent unchanged as the SMS answer.
				 String smsSupported = DeviceInfoUtils.isVoiceCallSupported();
				if (smsSupported.equals("True"))
					smsSupported = DeviceInfoUtils.isSamsungSMSAppInstalled();
				 mSystemBodyJSONObject.put("SMSSupported", smsSupported);
				 // This put replaces the driveModeOnOff value written earlier from
				 // DeviceInfoUtils, so the request carries "Not Available" for that key.
				 mSystemBodyJSONObject.put("driveModeOnOff", "Not Available");
			VSFLog.info(TAG, "Current SDK mode " + clientMode);
			if (clientMode == SVConstants.RecognitionConfig.ClientMode.CAR_MODE.getIntValue())
				mSystemBodyJSONObject.put("isVolumeControlSupported", "False");
			// "useDataPortal" appears only when ServiceConstants.useClientDP is set; otherwise the
			// key is absent.
			if (ServiceConstants.useClientDP)
				mSystemBodyJSONObject.put("useDataPortal", "False");
			 mSystemBodyJSONObject.put("timerEnabled", TimerPreference.getTimerEnabled());
			// Uses fake_gps_enabled after the model check has forced it off. For example, on a
			// model where checkForChineseModel() is false and the override flag is off, the result
			// is "True"; any other combination sends "False".
			if(!DeviceInfoUtils.checkForChineseModel() && !fake_gps_enabled)
			 	mSystemBodyJSONObject.put("getGeoLocationFromClient", "True");
			 else 
				 mSystemBodyJSONObject.put("getGeoLocationFromClient", "False");
			 mSystemBodyJSONObject.put("airPollutionIndexEnabled", DeviceInfoUtils.isAirPollutionSupported() ? "True" : "False");
					// Only these six country codes produce "marketCountryCode", normalized to
					// upper case; for example, "kr" sends "KR", and any other country leaves the
					// key out.
					if ("CN".equalsIgnoreCase(mCountryISO)) 
							mSystemBodyJSONObject.put("marketCountryCode", "CN");
					else if ("KR".equalsIgnoreCase(mCountryISO))
							mSystemBodyJSONObject.put("marketCountryCode", "KR");
					else if ("US".equalsIgnoreCase(mCountryISO))
							mSystemBodyJSONObject.put("marketCountryCode", "US");
					else if ("JP".equalsIgnoreCase(mCountryISO))
							mSystemBodyJSONObject.put("marketCountryCode", "JP");
					else if ("TW".equalsIgnoreCase(mCountryISO))
							mSystemBodyJSONObject.put("marketCountryCode", "TW");
					else if ("HK".equalsIgnoreCase(mCountryISO))
							mSystemBodyJSONObject.put("marketCountryCode", "HK");
        
			// device qa test related informations...
			String qaSupported = null;
			// Used below only as a non-null check and for its first character in the log line; the
			// API-level decision uses SDK_INT.
			String osVersion = Build.VERSION.RELEASE;
			mSystemBodyJSONObject.put("DeviceModel", Build.MODEL);
			mSystemBodyJSONObject.put("osVersion", Build.VERSION.RELEASE);
			mSystemBodyJSONObject.put("deviceQABuyerCode", SemSystemProperties.get("ro.csc.sales_code"));

			String deviceLanguage = null;
			// Replaces every underscore with a hyphen so the device locale can be compared with
			// the service locale, for example "ko_KR" becomes "ko-KR".
			if (Resources.getSystem().getConfiguration().locale != null) {
				deviceLanguage = PATTERN_UNDERSCORE.matcher(Resources.getSystem().getConfiguration().locale.toString())
						.replaceAll("-");
			}
			// Checking for sVoice language
			String sVoiceLanguage = VSFServiceUtils.getcurrentServiceLocale(mContext);

			// The comparison ignores case, so "en-us" and "en-US" count as the same language; a
			// null device language gives false.
			Boolean sameLanguage = (sVoiceLanguage.equalsIgnoreCase(deviceLanguage)) ? true : false;
			Boolean appInstalled = DeviceInfoUtils.isGalaxyCareAppInstalled(mContext);

			if (osVersion != null)
				Log.i(TAG, "osversion : " + osVersion.charAt(0) + " same language : " + sameLanguage + " , appinst : "
						+ appInstalled + " devicelang : " + deviceLanguage + " svoicelang : " + sVoiceLanguage);

			// The platform API level is compared against the release 6 level. Below
			// the threshold, or with no release string, the answer is always "False".
			if (osVersion != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The three branches cover both values of sameLanguage, so qaSupported is always
				// set here: "Not Installed" or "True" when the languages match, depending on the
				// app, and "False" when they differ.
				if (!appInstalled && sameLanguage) {
					qaSupported = "Not Installed";
				} else if (appInstalled && sameLanguage) {
					qaSupported = "True";
				} else if (!sameLanguage) {
					qaSupported = "False";
				}
			} else {
				qaSupported = "False";
			}
			mSystemBodyJSONObject.put("deviceQASupported", qaSupported);

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return mSystemBodyJSONObject;
	}

	/**
	 * Case-sensitive: only an exact "True" counts as playing music, and a null music state counts
	 * as not playing.
	 */
	private String isSomethingPausable() {
		boolean isMusicPlaying = "True".equals(MusicPreference.getMusicPlaying()) ? true : false;
			return (isMusicPlaying || TimerPreference.isTimerRunning()) ? "True" : "False";
	}

	/**
	 * Builds the Settings domain in three tiers: everything "Not Available" when settings changes
	 * are not allowed, connectivity toggles "Not Allowed" on a secure locked screen, and real
	 * states otherwise. A group of keys is then added on every path.
	 */
	private JSONObject getSettingsJSONObjectForRequest() {
		JSONObject mSettingsBodyJSONObject = new JSONObject();
		try {
			// Skips every toggle query when changing system settings is not allowed; the keyguard
			// is not checked in this branch.
			if (!DeviceInfoUtils.isChangeSystemSettingsAllowed()) {
				mSettingsBodyJSONObject.put("wifiOnOff", "Not Available");
				mSettingsBodyJSONObject.put("bluetoothOnOff", "Not Available");
				mSettingsBodyJSONObject.put("gpsOnOff", "Not Available");
				mSettingsBodyJSONObject.put("mobileDataOnOff", "Not Available");
				mSettingsBodyJSONObject.put("wifiHotSpotOnOff", "Not Available");
				mSettingsBodyJSONObject.put("nfcOnOff", "Not Available");
				mSettingsBodyJSONObject.put("privateModeOnOff", "Not Available");
				mSettingsBodyJSONObject.put("syncOnOff", "Not Available");
				mSettingsBodyJSONObject.put("ultraPowerSavingOnOff", "Not Available");
				mSettingsBodyJSONObject.put("screenMirroring", "Not Available");
				mSettingsBodyJSONObject.put("blockModeOnOff", "Not Available");
				mSettingsBodyJSONObject.put("blueLightFilterOnOff", "Not Available");
				mSettingsBodyJSONObject.put("alwaysOnDisplaySettings", "Not Available");
				mSettingsBodyJSONObject.put("autoRotateOnOff", "Not Available");
				mSettingsBodyJSONObject.put("powerSavingModeOnOff", "Not Available");
				mSettingsBodyJSONObject.put("smartStayOnOff", "Not Available");
				mSettingsBodyJSONObject.put("muteOnOff", "Not Available");
				mSettingsBodyJSONObject.put("vibrateOnOff", "Not Available");

			} else {

				// Both conditions must hold, so a locked screen without a secure lock still
				// reports real toggle states.
				final KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
				if (km.isKeyguardLocked() && km.isKeyguardSecure()) {
					Log.v("VSP", "Some settings not allowed in Secure Lock");

					mSettingsBodyJSONObject.put("wifiOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("bluetoothOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("gpsOnOff", "Not Allowed");
					// Mobile data is the one toggle that says "Not Available" rather than "Not
					// Allowed" on a secure lock screen.
					mSettingsBodyJSONObject.put("mobileDataOnOff", "Not Available");
					mSettingsBodyJSONObject.put("wifiHotSpotOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("nfcOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("privateModeOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("syncOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("ultraPowerSavingOnOff", "Not Allowed");
					mSettingsBodyJSONObject.put("screenMirroring", "Not Allowed");
					mSettingsBodyJSONObject.put("blockModeOnOff", "Not Allowed");

				}
				else {
							// "NotificationOnOff" is written only in this unlocked branch; the
							// other two tiers leave the key out.
							mSettingsBodyJSONObject.put("wifiOnOff", DeviceInfoUtils.getWifiOnOffState());
						 	mSettingsBodyJSONObject.put("bluetoothOnOff", DeviceInfoUtils.getBluetoothOnOffState());
						 	mSettingsBodyJSONObject.put("gpsOnOff", DeviceInfoUtils.getGPSOnOff());
					 	mSettingsBodyJSONObject.put("mobileDataOnOff", DeviceInfoUtils.getMobileDataOnOff());
					 	mSettingsBodyJSONObject.put("wifiHotSpotOnOff", DeviceInfoUtils.getWifiHotspotOnOff());
					 	mSettingsBodyJSONObject.put("nfcOnOff", DeviceInfoUtils.getNFCOnOff());
					 	mSettingsBodyJSONObject.put("privateModeOnOff", DeviceInfoUtils.getPrivateModeOnOffState());
					 	mSettingsBodyJSONObject.put("NotificationOnOff", DeviceInfoUtils.getNotificationOnOffState());
					 	mSettingsBodyJSONObject.put("syncOnOff", DeviceInfoUtils.getSyncOnOff());
					 	mSettingsBodyJSONObject.put("ultraPowerSavingOnOff", DeviceInfoUtils.getUltraPowerOnOffState());
					 	mSettingsBodyJSONObject.put("screenMirroring", DeviceInfoUtils.getScreenMirrorOnOffState());
					 	mSettingsBodyJSONObject.put("blockModeOnOff", DeviceInfoUtils.getBlockModeOnOffState());
						
				  }
				
				// These seven toggles sit outside the lock check, so on a secure lock screen they
				// still carry real values while the connectivity toggles say "Not Allowed".
				mSettingsBodyJSONObject.put("blueLightFilterOnOff", DeviceInfoUtils.getBlueLightFilterOnOffState());
				mSettingsBodyJSONObject.put("alwaysOnDisplaySettings", DeviceInfoUtils.getAlwaysOnDisplayOnOffState());
				mSettingsBodyJSONObject.put("autoRotateOnOff", DeviceInfoUtils.getAutoRotateOnOff());
				mSettingsBodyJSONObject.put("powerSavingModeOnOff", DeviceInfoUtils.getPowerSavingModeOnOffState(mContext));
				mSettingsBodyJSONObject.put("smartStayOnOff", DeviceInfoUtils.getSmartStayOnOffState());
				mSettingsBodyJSONObject.put("muteOnOff", DeviceInfoUtils.getMuteOnOffState());
				mSettingsBodyJSONObject.put("vibrateOnOff", DeviceInfoUtils.getVibrateOnOff());				 
			}
				//--------------------------------------- Settings Group ifs available in all conditions ----------------------------------------------------//
				mSettingsBodyJSONObject.put("batteryPercent", DeviceInfoUtils.getCurrentBatteryStatus());
				// From here on the keys are written on all three paths; several are fixed strings
				// and do not depend on the device.
				mSettingsBodyJSONObject.put("callBlockModeOnOff", "Not Available");
				mSettingsBodyJSONObject.put("wifiNetwork", DeviceInfoUtils.getWifiConnectedAPName());
				mSettingsBodyJSONObject.put("bluetoothDevice", DeviceInfoUtils.getBlueToothDevice());
				mSettingsBodyJSONObject.put("downloadBoosterOnOff", DeviceInfoUtils.getDownloadBoosterOnOffState());
				mSettingsBodyJSONObject.put("sbeamOnOff", "Not Available");
				mSettingsBodyJSONObject.put("volumePercent", String.valueOf(DeviceInfoUtils.getVolumePercent()));
				mSettingsBodyJSONObject.put("volumeLevel", String.valueOf(DeviceInfoUtils.getVolumeLevel()));
				mSettingsBodyJSONObject.put("autoBrightnessOnOff", DeviceInfoUtils.getAutoBrightnessOnOffState());
				mSettingsBodyJSONObject.put("torchOnOff", DeviceInfoUtils.getFlashLightOnOffState());
				mSettingsBodyJSONObject.put("zeroSettingsEnabled", DeviceInfoUtils.getZeroSettingsEnabled());
				mSettingsBodyJSONObject.put("flashlightOnOff", DeviceInfoUtils.getFlashLightOnOffState());
				mSettingsBodyJSONObject.put("aboutDeviceSettings", "On");
				mSettingsBodyJSONObject.put("accessibilitySettings", "On");
				mSettingsBodyJSONObject.put("accessoriesSettings", "Not Available");
				mSettingsBodyJSONObject.put("accountsSettings", "On");
				mSettingsBodyJSONObject.put("applicationsSettings", "On");
				mSettingsBodyJSONObject.put("backupResetSettings", "On");
				mSettingsBodyJSONObject.put("batterySettings", "On");
				mSettingsBodyJSONObject.put("datetimeSettings", "On");
				mSettingsBodyJSONObject.put("displaySettings", "On");
				mSettingsBodyJSONObject.put("easyModeSettings", "On");
				mSettingsBodyJSONObject.put("edgeScreenSettings",DeviceInfoUtils.isEdgeDevice() );
				mSettingsBodyJSONObject.put("globalRoamingSettings", "Not Available");
				mSettingsBodyJSONObject.put("helpSettings", "On");
				mSettingsBodyJSONObject.put("languageInputSettings", "On");
				mSettingsBodyJSONObject.put("lockScreenSettings", "On");
				mSettingsBodyJSONObject.put("mobileNetworksSettings", "On");
				mSettingsBodyJSONObject.put("moreSettings", "On");
				mSettingsBodyJSONObject.put("motionsGesturesSettings", "Not Available");
				mSettingsBodyJSONObject.put("nfcAndPaymentSettings", "On");
				mSettingsBodyJSONObject.put("privacyAndSafetySettings", "On");
				mSettingsBodyJSONObject.put("soundAndNotificationsSettings", "On");
				mSettingsBodyJSONObject.put("storageSettings", "On");
				mSettingsBodyJSONObject.put("mobileHotSpotSettings", "On");
				mSettingsBodyJSONObject.put("themeSettings", "On");
				mSettingsBodyJSONObject.put("userSettings", "On");
				mSettingsBodyJSONObject.put("wallPaperSettings", "On");
				mSettingsBodyJSONObject.put("sPenSettings", DeviceInfoUtils.isSpenAvailable());
				mSettingsBodyJSONObject.put("printingSettings", "On");
				mSettingsBodyJSONObject.put("soundandVibrationsSettings", "On");
				mSettingsBodyJSONObject.put("DNDSettings", "On");
				mSettingsBodyJSONObject.put("notificationsSettings", "On");
				mSettingsBodyJSONObject.put("fontSettings", "On");
				mSettingsBodyJSONObject.put("usefulFeaturesSettings", "On");
				mSettingsBodyJSONObject.put("homeScreenSettings", "On");
				mSettingsBodyJSONObject.put("fingerprintSettings", "On");
				mSettingsBodyJSONObject.put("locationSettings", "On");
				mSettingsBodyJSONObject.put("developerOptions", "Not Available");
				mSettingsBodyJSONObject.put("setVolumeLevelSupported", "True");
				mSettingsBodyJSONObject.put("screenBrightnessSettings", "True");
				mSettingsBodyJSONObject.put("setMaxVolumeSupported", "True");
				mSettingsBodyJSONObject.put("quickDialSettings", "On");
				mSettingsBodyJSONObject.put("notification", "Not Available");
				mSettingsBodyJSONObject.put("wifiDisplayOnOff", "Off");
				
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return mSettingsBodyJSONObject;
	}

	/**
	 * Built once by the constructor from TimerPreference's static state; later changes to that
	 * state reach the request only through the System entry, not this object.
	 */
	private Object getTimerJSONObjectForRequest() {
		JSONObject timerJSONObject = new JSONObject();
		try {
			timerJSONObject.put("timerEnabled", TimerPreference.getTimerEnabled());
			// A fixed string here; the value kept by TimerPreference.setTimerTime is not read.
			timerJSONObject.put("timerTime", "00:00:00");
			// The timer widget flag is converted to the "True" or "False" strings used throughout
			// the payload.
			timerJSONObject.put("timerWidget", TimerPreference.isTimerWidgetVisible() ? "True" : "False");
			timerJSONObject.put("timerCancelEnabled", TimerPreference.getTimerCancelEnabled());
			timerJSONObject.put("timerCreateEnabled", TimerPreference.getTimerCreateEnabled());
			timerJSONObject.put("timerShowEnabled", TimerPreference.getTimerShowEnabled());
			timerJSONObject.put("timerStartEnabled", TimerPreference.getTimerStartEnabled());
			timerJSONObject.put("timerStopEnabled", TimerPreference.getTimerStopEnabled());
			timerJSONObject.put("timerResetEnabled", TimerPreference.getTimerResetEnabled());
			// Reports "False" while a Bluetooth headset is connected or connecting, and "True"
			// otherwise, including when the device has no Bluetooth adapter.
			timerJSONObject.put("timerTaskEnabled", TimerPreference.getTimerTaskEnabled());
			timerJSONObject.put("timerSetFromApp", TimerPreference.getTimerSetFromApp());

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return timerJSONObject;
	}

	/**
	 * Mixes live answers from the MusicHelper singleton with fixed "True" and "False" feature
	 * flags; the music state is read once, at construction.
	 */
	private Object getMusicJSONObjectForRequest() {
		JSONObject musicJSONObject = new JSONObject();
		try {
			musicJSONObject.put("musicRepeatPlayEnabled", MusicHelper.getInstance().isRepeatSupported());
			musicJSONObject.put("musicPlayGenrePlayEnabled", MusicHelper.getInstance().isGenreSupported());
			musicJSONObject.put("musicMSPlayEnabled", "False");
			musicJSONObject.put("musicMoodPlayEnabled", "False");
			musicJSONObject.put("musicEditPlaylistEnabled", "True");
			musicJSONObject.put("musicPlayAllEnabled", "False");
			musicJSONObject.put("musicInOrderPlayEnabled", "False");
			musicJSONObject.put("musicSimilarPlayEnabled", "False");
			musicJSONObject.put("musicMarkAsFavoritesEnabled", "False");
			musicJSONObject.put("milkMusicPlaying", MusicHelper.getInstance().milkMusicPlayingStatus());
			musicJSONObject.put("thirdPartyAppMusicEnabled",
					DeviceInfoUtils.isThirdPartyMusicAppEnabled() ? "True" : "False");
			musicJSONObject.put("musicEnabled", MusicHelper.getInstance().isMusicPlayerEnabled());

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return musicJSONObject;
	}

	/**
	 * Describes messaging and call-confirmation features; only the SMS, SMS app, page size and
	 * phone-type entries depend on the device.
	 */
	private Object getHFDJSONObjectForRequest() {
		JSONObject hfdJSONObject = new JSONObject();
		try {
			hfdJSONObject.put("SMSEnabled", DeviceInfoUtils.isSMSAvailable());
			hfdJSONObject.put("ReadNewSMSEnabled", DeviceInfoUtils.isSamsungSMSAppInstalled());
			hfdJSONObject.put("enableConfirmCallFirstNameWithSuffix", "True");
			hfdJSONObject.put("enableConfirmCallLastNameWithSuffix", "True");
			hfdJSONObject.put("enableConfirmCallFirstName", "True");
			hfdJSONObject.put("enableConfirmCallNickname", "False");
			hfdJSONObject.put("enableAutoDisambiguation", "False");
			hfdJSONObject.put("enableCallConfirmation", "False");
			hfdJSONObject.put("DeleteSMSSupported", "False");
			hfdJSONObject.put("pageSize", DeviceInfoUtils.getListPageSize());
			hfdJSONObject.put("keepMessageBodyInClient", "True");
			// Phone-type disambiguation follows DeviceInfoUtils; the other confirmation switches
			// above are fixed.
			hfdJSONObject.put("doPhoneTypeDisambiguation", DeviceInfoUtils.isPhoneTypeDisambiguationAllowed() ? "True" : "False");
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return hfdJSONObject;
	}

	/**
	 * Fixed news defaults except for the installed-app check; overrideUserPreferences does not
	 * change them in this class.
	 */
	private Object getNewsJSONObjectForRequest() {
		JSONObject newsJSONObject = new JSONObject();
		try {
			newsJSONObject.put("newsEnabled", "True"); // Default True
			newsJSONObject.put("isFlipboardInstalled", DeviceInfoUtils.isFlipboardInstalled() ? "True" : "False");
			newsJSONObject.put("localNewsProvider", "NONE"); // Default NONE
			newsJSONObject.put("keywordNewsProvider", "NONE"); // Default NONE
			newsJSONObject.put("categoryNewsProvider", "NONE");// Default NONE
			newsJSONObject.put("clientNewsProvider", "False");
			newsJSONObject.put("useWebNews", "True"); // Default True

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.toString());
		}
		return newsJSONObject;
	}

	/**
	 * Each boolean answer is turned into a "True" or "False" string before it is stored.
	 */
	private Object getMemoJSONObjectForRequest() {
		JSONObject memoJSONObject = new JSONObject();
		try {
			memoJSONObject.put("memoCreateVoiceMemoEnabled",
					DeviceInfoUtils.isVoiceMemoSupported() ? "True" : "False");
			// Inverts the low-storage check: low storage sends "False".
			memoJSONObject.put("memoStorageAvailable", !DeviceInfoUtils.isLowStorage() ? "True" : "False");
			memoJSONObject.put("memoEnabled", DeviceInfoUtils.isMemoEnabled(mContext));
			memoJSONObject.put("memoSearchTitleContentDisabled ",
					DeviceInfoUtils.isMemoSearchTitleDisabled() ? "True" : "False");
			memoJSONObject.put("memoEditTextEnabled", "True");
			memoJSONObject.put("memoEditContentEnabled", "True");
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return memoJSONObject;
	}

	/**
	 * The alarm name is always an empty string, and the page size matches the one sent for
	 * contacts and HFD.
	 */
	private Object getAlarmJSONObjectForRequest() {
		JSONObject alarmJSONObject = new JSONObject();
		try {
			alarmJSONObject.put("defaultAlarmName", "");
			alarmJSONObject.put("pageSize", DeviceInfoUtils.getListPageSize());
			alarmJSONObject.put("alarmEnabled", DeviceInfoUtils.isAlarmEnabled() ? "True" : "False");
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return alarmJSONObject;
	}

	/**
	 * Carries only the time zone reported by DeviceInfoUtils.
	 */
	private Object getClockJSONObjectForRequest() {
		JSONObject jsonClockObject = new JSONObject();
		try {
			jsonClockObject.put("currentTimeZone", DeviceInfoUtils.getTimeZone());
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return jsonClockObject;
	}

	/**
	 * The reverse and cancel route flags are always "False"; the other keys are added only when
	 * their checks pass.
	 */
	private JSONObject getNavigationJSONObjectForRequest() {
		JSONObject NavigationJSONObject = new JSONObject();
		try {
			NavigationJSONObject.put("navigationReverseRouteEnabled", "False");
			NavigationJSONObject.put("navigationCancelRouteEnabled", "False");
			// Written only when home addresses are not supported; otherwise the key is absent.
			if (!DeviceInfoUtils.isHomeAddressSupported())
				NavigationJSONObject.put("navigationPersonalDestinationEnabled", "False");
			// DeviceInfoUtils.isChineseDevice() is a separate check from the
			// checkForChineseModel() used in the System builder.
			if (DeviceInfoUtils.isChineseDevice()) {
				NavigationJSONObject.put("showRouteEnabled", "True");
				NavigationJSONObject.put("trafficDataEnabled", "True");
				NavigationJSONObject.put("navigationByTypeSupported", "True");
			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return NavigationJSONObject;
	}

	/**
	 * Returns a small object with only "pageSize", stored under the "Contacts" domain.
	 */
	private JSONObject getContactsPageSize() {
		JSONObject contactsPageJSONObject = new JSONObject();
		try {
			contactsPageJSONObject.put("pageSize", DeviceInfoUtils.getListPageSize());
		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.toString());
		}
		return contactsPageJSONObject;
	}

	/**
	 * Decides "poiUseWebSearch" from the device country and the service locale: "False" only when
	 * the locale is one listed for that country, "True" otherwise.
	 */
	private Object getPOIJSONObjectForRequest() {
		JSONObject poiJSONObject = new JSONObject();
		String locale = VSFServiceUtils.getcurrentServiceLocale(mContext);
		try {
			// The country is upper-cased, while the locale must match exactly. For example,
			// country "us" with locale "es-US" gives "False", and "us" with "en-GB" gives "True".
			switch (mCountryISO.toUpperCase()) {
			case "US":
				switch (locale) {
				case "en-US":
				case "es-US":
				case "fr-FR":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "IT":
				switch (locale) {
				case "it-IT":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			// France and Great Britain share one branch, and only "fr-FR" turns web search off for
			// either.
			case "FR":
			case "GB":
				switch (locale) {
				case "fr-FR":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "CN":
				switch (locale) {
				case "zh-CN":
				case "zh-SG":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "KR":
				switch (locale) {
				case "ko-KR":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "JP":
				switch (locale) {
				case "ja-JP":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "HK":
				switch (locale) {
				case "zh-HK":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;
			case "TW":
				switch (locale) {
				case "zh-TW":
					poiJSONObject.put("poiUseWebSearch", "False");
					break;
				default:
					poiJSONObject.put("poiUseWebSearch", "True");
					break;
				}
				break;

			// Any country not listed, such as "DE", always uses web search regardless of locale.
			default:
				poiJSONObject.put("poiUseWebSearch", "True");
				break;

			}

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return poiJSONObject;
	}

	/**
	 * Only the "CN" country code turns off launching installed apps; every other code, in any
	 * case, turns it on.
	 */
	private Object getLaunchAppJSONObjectRequest() {
		JSONObject launchAppJSONObject = new JSONObject();
		try {
			switch (mCountryISO.toUpperCase()) {
			case "CN":
				launchAppJSONObject.put(LAUNCH_APP_INSTALLED_ENABLE, "False");
				break;

			default:
				launchAppJSONObject.put(LAUNCH_APP_INSTALLED_ENABLE, "True");
				break;

			}

		} catch (JSONException e) {
			Log.d(TAG, "JSONException " + e.getMessage());
		}
		return launchAppJSONObject;
	}

	private JSONObject getClientDataDefaultPreferences() {
		return mClientPrefJSONObject;

	}

	/**
	 * Holds timer state as static fields shared by the whole process; the preference builders read
	 * it when a payload is built, and the setters can change it at any time.
	 */
	public static class TimerPreference {
		public static final String TIMER_KEY_WIDGET_VISIBLE = "timer_widget_visible";
		public static final String TIMER_KEY_IS_RUNNING = "timer_is_running";
		public static final String TIMER_KEY_SET_TIMER_TIME = "timer_set_timer_time";
		private static final String DEFAULT_TIMER_TIME = "00:00:00";
		public static final String TIMER_KEY_TIMER_ENABLED = "timer_enabled";
		public static final String TIMER_KEY_CANCEL_ENABLED = "timer_cancel_enabled";
		public static final String TIMER_KEY_CREATE_ENABLED = "timer_create_enabled";
		public static final String TIMER_KEY_SHOW_ENABLED = "timer_show_enabled";
		public static final String TIMER_KEY_START_ENABLED = "timer_start_enabled";
		public static final String TIMER_KEY_STOP_ENABLED = "timer_stop_enabled";
		public static final String TIMER_KEY_RESET_ENABLED = "timer_reset_enabled";
		public static final String TIMER_KEY_SET_FROM_APP = "timer_set_from_app";
		/**
		 * Both booleans default to false until their setters run.
		 */
		private static boolean isTimerWidgetVisible;
		private static boolean isTimerRunning;
		/**
		 * Left null so getTimerTime can fall back to "00:00:00".
		 */
		private static String timerTime = null;
		/**
		 * Every capability string starts as "True" and is sent as is until a setter changes it.
		 */
		private static String timerEnabled = "True";
		private static String timerCancelEnabled = "True";
		private static String timerCreateEnabled = "True";
		private static String timerShowEnabled = "True";
		private static String timerStartEnabled = "True";
		private static String timerStopEnabled = "True";
		private static String timerResetEnabled = "True";
		private static String timerSetFromApp = "True";

		public static boolean isTimerWidgetVisible() {
			return isTimerWidgetVisible;
		}

		public static void setTimerWidgetVisible(boolean isVisible) {
			isTimerWidgetVisible = isVisible;
		}

		/**
		 * While timerSetFromApp is "true" in any case, the running flag is ignored and false is
		 * returned. With the default "True" the timer therefore reads as not running until
		 * setTimerSetFromApp stores some other value.
		 */
		public static boolean isTimerRunning() {
			return "true".equalsIgnoreCase(getTimerSetFromApp()) ? false : isTimerRunning;
		}

		public static void setTimerRunning(boolean isTimerRunning) {
			TimerPreference.isTimerRunning = isTimerRunning;
		}

		/**
		 * Null is replaced by "00:00:00" on read, so setTimerTime(null) restores the default on
		 * the next call.
		 */
		public static String getTimerTime() {
			if (timerTime == null)
				timerTime = DEFAULT_TIMER_TIME;
			return timerTime;
		}

		public static void setTimerTime(String timerTime) {
			TimerPreference.timerTime = timerTime;
		}

		public static String getTimerEnabled() {
			return timerEnabled;
		}

		public static void setTimerEnabled(String timerEnabled) {
			TimerPreference.timerEnabled = timerEnabled;
		}

		public static String getTimerCancelEnabled() {
			return timerCancelEnabled;
		}

		public static void setTimerCancelEnabled(String timerCancelEnabled) {
			TimerPreference.timerCancelEnabled = timerCancelEnabled;
		}

		public static String getTimerCreateEnabled() {
			return timerCreateEnabled;
		}

		public static void setTimerCreateEnabled(String timerCreateEnabled) {
			TimerPreference.timerCreateEnabled = timerCreateEnabled;
		}

		public static String getTimerShowEnabled() {
			return timerShowEnabled;
		}

		public static void setTimerShowEnabled(String timerShowEnabled) {
			TimerPreference.timerShowEnabled = timerShowEnabled;
		}

		public static String getTimerStartEnabled() {
			return timerStartEnabled;
		}

		public static void setTimerStartEnabled(String timerStartEnabled) {
			TimerPreference.timerStartEnabled = timerStartEnabled;
		}

		public static String getTimerStopEnabled() {
			return timerStopEnabled;
		}

		public static void setTimerStopEnabled(String timerStopEnabled) {
			TimerPreference.timerStopEnabled = timerStopEnabled;
		}

		public static String getTimerResetEnabled() {
			return timerResetEnabled;
		}

		public static void setTimerResetEnabled(String timerResetEnabled) {
			TimerPreference.timerResetEnabled = timerResetEnabled;
		}

		public static String getTimerSetFromApp() {
			return timerSetFromApp;
		}

		public static void setTimerSetFromApp(String timerSetFromApp) {
			TimerPreference.timerSetFromApp = timerSetFromApp;
		}

		/**
		 * Turns the headset check into the string used in the Timer domain: "False" with a
		 * headset, "True" without.
		 */
		public static String getTimerTaskEnabled() {
			return isHeadsetConnected() ? "False" : "True";
		}

		/**
		 * Returns false when the device has no default Bluetooth adapter, so the timer task stays
		 * enabled on such devices.
		 */
		private static boolean isHeadsetConnected() {
			BluetoothAdapter defBluetooth = BluetoothAdapter.getDefaultAdapter();
			if (defBluetooth == null)
				return false;
		    int btHeadsetState = defBluetooth.getProfileConnectionState(BluetoothProfile.HEADSET);
		    // A headset that is still connecting counts the same as a connected one.
		    boolean val = ((BluetoothProfile.STATE_CONNECTED == btHeadsetState) || (BluetoothProfile.STATE_CONNECTING == btHeadsetState));
		    VSFLog.info("Timerpref", "isHeadsetConnected(): " + val);
			return val;
			    
		}
	}

	/**
	 * Holds the current music state as public static fields shared by the whole process; the
	 * System builder and isSomethingPausable read them through the getters.
	 */
	public static class MusicPreference {

		public static final String MUISC_KEY_MUSIC_ENABLED = "music_enabled";
		public static final String MUISC_KEY_MUSIC_HUB_AVAILABLE = "musicHubAvailable";
		public static final String MUISC_KEY_SQUARE_CATALOGED = "musicSquareCataloged";
		public static final String MUISC_KEY_MUSIC_PLAYING = "musicPlaying";
		public static final String MUISC_KEY_MUSIC_SONG_NAME = "songName";
		public static final String MUISC_KEY_MUSIC_ARTIST_NAME = "artistName";
		public static final String MUISC_KEY_MUSIC_ALBUM_NAME = "albumName";
		public static final String MUISC_KEY_MUSIC_GENRE_NAME = "genreName";
		public static final String MUISC_KEY_MUSIC_THIRD_PARTY_APP_ENABLED = "thirdPartyAppMusicEnabled";
		public static final String MUISC_KEY_MILK_MUSIC_PLAYING = "milkMusicPlaying";

		/**
		 * The String fields start as null and musicEnabled as false; a null value passed to put
		 * removes that key from the System payload.
		 */
		public static String milkMusicPlaying;
		public static boolean musicEnabled;
		public static String thirdParty;
		public static String hubAvail;
		public static String sqCat;
		public static String musicPlaying;
		public static String sName;
		public static String arName;
		public static String geName;
		public static String alName;


		public static String getMilkMusicPlaying() {
			return milkMusicPlaying;
		}

		public static void setMilkMusicPlaying(String milkMusicPlaying) {
			MusicPreference.milkMusicPlaying = milkMusicPlaying;
		}

		public static boolean getMusicEnable() {
			return musicEnabled;
		}

		public static void setMusicEnable(boolean musicEnabled) {
			MusicPreference.musicEnabled = musicEnabled;
		}

		public static String getThirdParty() {
			return thirdParty;
		}

		public static void setThirdParty(String thirdParty) {
			MusicPreference.thirdParty = thirdParty;
		}

		public static String getHubAvail() {
			return hubAvail;
		}

		public static void setHubAvail(String hubAvail) {
			MusicPreference.hubAvail = hubAvail;
		}

		public static String getMusicPlaying() {
			return musicPlaying;
		}

		public static void setMusicPlaying(String musicPlaying) {
			MusicPreference.musicPlaying = musicPlaying;
		}

		public static String getSqCat() {
			return sqCat;
		}

		public static void setSqCat(String sqCat) {
			MusicPreference.sqCat = sqCat;
		}

		public static String getAlName() {
			return alName;
		}

		public static void setAlName(String alName) {
			MusicPreference.alName = alName;
		}

		public static String getsName() {
			return sName;
		}

		public static void setsName(String sName) {
			MusicPreference.sName = sName;
		}

		public static String getArName() {
			return arName;
		}

		public static void setArName(String arName) {
			MusicPreference.arName = arName;
		}

		public static String getGeName() {
			return geName;
		}

		public static void setGeName(String geName) {
			MusicPreference.geName = geName;
		}

	}
}

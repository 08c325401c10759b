/*
 * Reports device and settings state to the voice framework, mostly as the strings "On", "Off",
 * "True", "False" or "Not Available", by reading system settings, system properties, platform
 * managers and the package manager. Most methods get their context from VoiceFrameworkService
 * through getServiceContext and fall back to a fixed default when it is null. Several methods
 * first call isSettingSupported, which searches the quick-settings tile list, and answer "Not
 * Available" when it fails. Static state shared across calls holds a lazily fetched device id, a
 * phone-or-tablet flag computed at class load, a memo-enabled flag that the memo install checks
 * clear as a side effect, a three-state SMS install cache and a cached CSC code.
 * isMemoEnabled(Context) reads the memo flag after running those install checks, so its answer
 * depends on that order.
 */
package com.samsung.vsf.utils;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.shared.utils.sdlex.SvoiceNfcAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtils {

    private static final String TAG = "DeviceInfoUtils";
    private static final String PACKAGE_NAME_FLIPBOARD_1 = "flipboard.cn";
    private static final String PACKAGE_NAME_FLIPBOARD = "flipboard.app";
    private static final String SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE = "SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE";
    /**
     * Free-space floor used by isLowStorage: 500 * 1024 = 512000 bytes, compared with the
     * available byte count of external storage.
     */
    public static final long LOW_STORAGE_SAFTY_THRESHOLD = 500 * 1024; // 500kb

    /**
     * Filled lazily by getUniqueDeviceIdentifier and cleared by reset_mDeviceID; both methods are
     * static synchronized, so they lock the class and a reset cannot interleave with a fetch.
     */
    private static String mDeviceID = null;
    /**
     * Computed once, when the class is initialised, from the build characteristics property;
     * isPhone and isTablet only read this field, so a later change to the property is not seen.
     */
    private static boolean isPhone = isPhoneInternal();
    /**
     * Starts true and is set to false by isS5MemoInstalled, isNote4MemoInstalled and
     * isNote6MemoInstalled when their package exists but is disabled; nothing in this class sets
     * it back to true.
     */
    public static boolean isMemoEnabled = true;
    /**
     * Three-state cache for isSamsungSMSAppInstalled: 0 means not yet determined, 1 installed, 2
     * not installed, as set by that method or by setSMSAPPInstalledState.
     */
    public static int isSamsungSMSAppInstalled = 0;

    /**
     * Cached CSC code; null or empty means getCSC has not yet stored a value and will read the CSC
     * file on its next call.
     */
    public static String mCSCVersion = "";

    /**
    * @returns unique device identifier
    */

    public synchronized static String getUniqueDeviceIdentifier() {
        // The first call, or the first after reset_mDeviceID, asks PLMUtils for the id; if that
        // returns null the field stays null and the next call asks again.
        if (null == DeviceInfoUtils.mDeviceID)
            mDeviceID = PLMUtils.getDeviceId(getServiceContext());

        return mDeviceID;
    }

    /**
     * Forces the next getUniqueDeviceIdentifier call to fetch the id again.
     */
    public static synchronized void reset_mDeviceID() {
        mDeviceID = null;
    }

    /**
     * Returns "True" only when the setting holds a nonzero value; a missing setting reads as 0 and
     * a null context leaves the default "False".
     */
    public static String isAirplaneModeOn() {
        String retState = "False";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            int intAirplanemode = Settings.System.getInt(serviceContext.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);
            if (intAirplanemode != 0)
                retState = "True";
            else
                retState = "False";

        }
        return retState;

    }

    /**
     * Same pattern as isAirplaneModeOn for the "mobile_keyboard" system setting;
     * getAutoRotateOnOff relies on it to report "Not Available" while the keyboard is on.
     */
    public static String isMobileKeyboardOnOff() {
        String retState = "False";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            int intAirplanemode = Settings.System.getInt(serviceContext.getContentResolver(),
                    "mobile_keyboard", 0);
            if (intAirplanemode != 0)
                retState = "True";
            else
                retState = "False";

        }
        return retState;

    }

    public static String getDeviceDetail() {
        return SemSystemProperties.get("ro.product.device");
    }

    /**
     * Checks run in a fixed order: the tile check first, then a locked and secure keyguard returns
     * "Not Allowed" before any data state is read, then an absent or unknown SIM forces "Off", and
     * only otherwise the global "mobile_data" setting decides. Because isSettingSupported answers
     * false for a null context, a null context normally ends in "Not Available" rather than "Off".
     */
    public static Object getMobileDataOnOff() {

        String retState = "Off";
        boolean isMobileDataOnOff = false;
        String state = null;
        if (!isSettingSupported("MobileData")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                KeyguardManager keyguardManager = (KeyguardManager)serviceContext.getSystemService(Context.KEYGUARD_SERVICE);
                if(keyguardManager.isKeyguardLocked() && keyguardManager.isKeyguardSecure()){
                    return "Not Allowed";
                }
                TelephonyManager tm = (TelephonyManager)serviceContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int simState = tm.getSimState();

                if (simState == TelephonyManager.SIM_STATE_ABSENT
                        || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    isMobileDataOnOff = false;
                } else {
                    isMobileDataOnOff = Settings.Global.getInt(serviceContext.getContentResolver(),
                            "mobile_data", 0) != 0;
                }
            }
            if (isMobileDataOnOff)
                retState = "On";
            else
                retState = "Off";
            state = retState;
        }

        return state;
    }

    /**
     * Unlike most methods here it uses the caller's context with no null check, so the caller must
     * pass a non-null context; a missing "low_power" setting reads as 0 and gives "Off".
     */
    public static String getPowerSavingModeOnOffState(Context serviceContext) {
        String retState = "Off";
        boolean isPowerSavingModeOn = false;

        isPowerSavingModeOn = Settings.Global.getInt(serviceContext.getContentResolver(),
                "low_power", 0) != 0;

        if (isPowerSavingModeOn)
            retState = "On";
        else
            retState = "Off";

        return retState;
    }

    /**
     * Only reached past the tile check; "wifi_display_on" must be nonzero for "On", and a missing
     * setting or null context gives "Off".
     */
    public static String getScreenMirrorOnOffState() {
        String retState = "Off";
        boolean isScreenMirrorOn = false;
        String state = null;
        
        if (!isSettingSupported("AllShareCast")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                isScreenMirrorOn = Settings.Global.getInt(serviceContext.getContentResolver(),
                        "wifi_display_on", 0) != 0;
            }
            if (isScreenMirrorOn)
                retState = "On";
            else
                retState = "Off";
            state = retState;
        }
        return state;
    }

    /**
     * Any nonzero "zen_mode" value counts as "On", whichever do-not-disturb level it stands for; a
     * null context leaves "Off".
     */
    public static String getBlockModeOnOffState() {
        String retState = "Off";
         boolean isBlockModeOn = false;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            isBlockModeOn = Settings.Global.getInt(serviceContext.getContentResolver(),
                    "zen_mode", 0) != 0;

            if (isBlockModeOn)
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, not whether it is connected to a network; see
     * isWifiConnected and getWifiConnectedAPName for that.
     */
    public static String getWifiOnOffState() {
        String retState = "Off";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            WifiManager wifiManager = (WifiManager)serviceContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled())
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    /**
     * Reads a system (not global) setting once the tile check passes; a missing setting reads as 0
     * and gives "Off".
     */
    public static String getUltraPowerOnOffState() {
        String retState = "Off";
        boolean isUltraPowerOn = false;
        String state = null;
        
        if (!isSettingSupported("UltraPowerSaving")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                isUltraPowerOn = Settings.System.getInt(serviceContext.getContentResolver(),
                        "ultra_powersaving_mode", 0) != 0;
            }
            if (isUltraPowerOn)
                retState = "On";
            else
                retState = "Off";
            state = retState;
        }
        return state;
    }

    /**
     * getMasterSyncAutomatically is a static ContentResolver call, so past the tile check no
     * context is needed.
     */
    public static Object getSyncOnOff() {
        String state = null;
        boolean isSyncOnOff = false;
        
        if (!isSettingSupported("Sync")) {
            state = "Not Available";
        } else {
            isSyncOnOff = ContentResolver.getMasterSyncAutomatically();

            if (isSyncOnOff)
                state = "On";
            else
                state = "Off";
        }

        return state;
    }

    /**
     * getInt without a default throws SettingNotFoundException when "sbeam_mode" is absent; that
     * case is logged and reads as "Off". Only a stored value of exactly 1 gives "On".
     */
    public static Object getSBeamOnOff() {
        boolean isSBeamOnOff = false;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            try {
                if (Settings.System.getInt(serviceContext.getContentResolver(),
                        "sbeam_mode") == 1) {
                    isSBeamOnOff = true;
                } else {
                    isSBeamOnOff = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                VSFLog.debug("DeviceInfo", "sbeam_mode is not found");
            }
        }
        if (isSBeamOnOff)
            return "On";
        else
            return "Off";
    }

    /**
     * "On" only for RINGER_MODE_SILENT; with getSoundOnOffState and getVibrateOnOff, each ringer
     * mode turns on at most one of the three answers.
     */
    public static String getMuteOnOffState() {
        String retState = "Off";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            AudioManager audio = (AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();

            if (ringerMode == AudioManager.RINGER_MODE_SILENT)
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    /**
     * getDefaultAdapter returns null on hardware with no Bluetooth, which reads as "Off" just like
     * a disabled adapter.
     */
    public static String getBluetoothOnOffState() {
        String retState = "Off";

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            retState = "Off";
        } else if (!mBluetoothAdapter.isEnabled()) {

            retState = "Off";
        } else {
            retState = "On";
        }
        return retState;
    }

    /**
     * Past the tile check, every adapter state except 1 reads as "On"; a null context leaves
     * "Off".
     */
    public static Object getNFCOnOff() {
        boolean isNFCOnOff = false;
        String state = null;
        
        if (!isSettingSupported("Nfc")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                SvoiceNfcAdapter nfcAdapter = new SvoiceNfcAdapter(serviceContext);
                int state1 = nfcAdapter.getAdapterState();
                if (state1 != 1) {
                    isNFCOnOff = true;
                } else {
                    isNFCOnOff = false;
                }
            }

            if (isNFCOnOff)
                state = "On";
            else
                state = "Off";
        }
        return state;
    }

    /**
     * Reports only whether the GPS provider is enabled; a null context or missing location manager
     * gives "Off".
     */
    public static Object getGPSOnOff() {
        boolean isGPSOnOff = false;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            LocationManager locationManager = (LocationManager)serviceContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                isGPSOnOff = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        if (isGPSOnOff)
            return "On";
        else
            return "Off";
    }

    /**
     * Returns null unless isBTHeadsetConnected reports the headset profile connected or
     * connecting; otherwise SystemListenerUtils supplies the device, and it is called twice, once
     * for the log line and once for the result.
     */
    public static Object getBlueToothDevice() {
        VSFLog.debug("DeviceInfoUtils", "SystemListenerUtils.getBlueToothDevice()");
        Object bluetoothDevice = null;
        if (isBTHeadsetConnected()) {
            VSFLog.debug("DeviceInfoUtils", "SystemListenerUtils.getBlueToothDevice() = : "
                    + SystemListenerUtils.getBlueToothDevice());
            bluetoothDevice = SystemListenerUtils.getBlueToothDevice();
        }
        return bluetoothDevice;
    }

    public static String getDrivingModeOnOffState() {
        return "Not Available";
    }

    /**
     * "imperial" needs the country ISO code to equal "US" ignoring case and the normalised locale
     * from getLocale to be neither "ko-KR" nor "zh-CN". For example country "us" with locale
     * "en-US" gives "imperial", while "US" with "ko-KR" stays "metric".
     */
    public static String getWeatherSetting() {
        String weatherSetting = "metric";
        if ("US".equalsIgnoreCase(getSystemsCountryISOCode())
                && !getLocale().equals("ko-KR") && !getLocale().equals("zh-CN")) {
            weatherSetting = "imperial";
        }
        return weatherSetting;
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat across threads; it uses the
     * default time zone and locale and a 24-hour pattern.
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date now = new Date();

        return sdfDate.format(now);
    }

    public static String isVoiceCallSupported() {

        return SystemListenerUtils.isVoiceCallSupported();
    }

    public static String isVideoCallSupported() {

        return SystemListenerUtils.isVideoCallSupported();
    }

    public static String isVoiceMailAvailable() {
        return "";
    }

    /**
     * Starts true and only a NameNotFoundException from the lookup turns it false; the caller must
     * pass a non-null context.
     */
    public static boolean isGalaxyCareAppInstalled(Context serviceContext) {
        boolean retState = true;

        try {
            serviceContext.getPackageManager().getApplicationInfo("com.samsung.android.voc",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            retState = false;
        }

        return retState;
    }

    public static String getCurrentVerbosity() {
        return SystemListenerUtils.getCurrentVerbosity();
    }

    /**
     * All three conditions must hold: Wi-Fi enabled, connection info present, and a network id
     * other than -1, which the platform uses when no network is associated.
     */
    public static String getWifiConnectedAPName() {

        Context serviceContext = getServiceContext();

        if (serviceContext != null) {
            WifiManager mainWifi = (WifiManager)serviceContext.getSystemService(Context.WIFI_SERVICE);
            if (mainWifi.isWifiEnabled() && mainWifi.getConnectionInfo() != null
                    && mainWifi.getConnectionInfo().getNetworkId() != -1) {
                WifiInfo wifiInfo = mainWifi.getConnectionInfo();

                String currentlyConnectedSSID = wifiInfo.getSSID();

                // The platform returns an SSID it can decode as UTF-8 wrapped in double quotes;
                // PATTERN matches a single double-quote character and replaceAll drops every one,
                // so a quoted name like "HomeNet" comes back as HomeNet.
                Matcher m = PATTERN.matcher(currentlyConnectedSSID);

                return m.replaceAll("");

            }
        }
        // Reached when the context is null or Wi-Fi is off or unassociated.
        return "";
    }

    /**
     * A missing brightness-mode setting defaults to manual, so only an explicit automatic mode
     * gives "On".
     */
    public static String getAutoBrightnessOnOffState() {
        String retState = "Off";
        boolean isAutoBrightnessOn = false;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            int state = Settings.System.getInt(serviceContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (state == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                isAutoBrightnessOn = true;
            } else {
                isAutoBrightnessOn = false;
            }
        }

        if (isAutoBrightnessOn) {
            retState = "On";
        } else {
            retState = "Off";
        }
        return retState;
    }
    
    /**
     * The quick-settings tile list is searched with a plain substring test, so a setting name that
     * appears inside any longer tile name also counts. A null context or a null list gives false,
     * which makes callers answer "Not Available". The list is printed to standard output on every
     * call.
     */
    private static boolean isSettingSupported(String setting) {
        boolean isSettingSupported = false;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            String list = Settings.Secure.getString(serviceContext.getContentResolver(),
                    "sysui_qs_tiles");
            System.out.println("list is: " + list);

            if (list != null && list.contains(setting)) {
                isSettingSupported = true;
            }
        }
        return isSettingSupported;
    }

    public static String getZeroSettingsEnabled() {
        return "On";
    }

    /**
     * Past the tile check, any nonzero "intelligent_sleep_mode" value gives "On"; a missing
     * setting reads as 0.
     */
    public static String getSmartStayOnOffState() {
        String retState = "Off";
        boolean isSmartStayOn = false;
        String state = null;
        
        if (!isSettingSupported("SmartStay")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                int state1 = Settings.System.getInt(serviceContext.getContentResolver(),
                        "intelligent_sleep_mode", 0);
                if (state1 != 0) {
                    isSmartStayOn = true;
                } else {
                    isSmartStayOn = false;
                }
            }
    
            if (isSmartStayOn) {
                retState = "On";
            } else {
                retState = "Off";
            }
            state = retState;
        }
        return state;
    }

    public static String getDownloadBoosterOnOffState() {
        return "Not Available";
    }

    /**
     * Return the currently set locale
     * 
     * @return current service locale normalised to a supported tag, "en-US" by default.
     */
    public static String getLocale() {

        // Both hyphen and underscore forms are matched ignoring case and mapped to the hyphenated
        // tag, so "zh_tw" becomes "zh-TW". Any unlisted locale, such as "fr-CA", becomes "en-US",
        // and a null context skips the chain and also ends as "en-US" through the final null
        // check.
        String trimmedLocale = null;
        String currentLocale = null;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {

            currentLocale = VSFServiceUtils.getcurrentServiceLocale(getServiceContext());
            Log.d(TAG, "getLocale =  " + currentLocale);

            if (currentLocale == null) {
                return "en-US";
            }

            if (currentLocale.equalsIgnoreCase("en-US") || currentLocale.equalsIgnoreCase("en_US")) {
                trimmedLocale = "en-US";
            } else if (currentLocale.equalsIgnoreCase("en-GB")
                    || currentLocale.equalsIgnoreCase("en_GB")) {
                trimmedLocale = "en-GB";
            } else if (currentLocale.equalsIgnoreCase("es-ES")
                    || currentLocale.equalsIgnoreCase("es_ES")) {
                trimmedLocale = "es-ES";
            } else if (currentLocale.equalsIgnoreCase("ru-RU")
                    || currentLocale.equalsIgnoreCase("ru_RU")) {
                trimmedLocale = "ru-RU";
            } else if (currentLocale.equalsIgnoreCase("pt-BR")
                    || currentLocale.equalsIgnoreCase("pt_BR")) {
                trimmedLocale = "pt-BR";
            } else if (currentLocale.equalsIgnoreCase("ko-KR")
                    || currentLocale.equalsIgnoreCase("ko_KR")) {
                trimmedLocale = "ko-KR";
            } else if (currentLocale.equalsIgnoreCase("zh-CN")
                    || currentLocale.equalsIgnoreCase("zh_CN")) {
                trimmedLocale = "zh-CN";
            } else if (currentLocale.equalsIgnoreCase("es-US")
                    || currentLocale.equalsIgnoreCase("es_US")) {
                trimmedLocale = "es-US";
            } else if (currentLocale.equalsIgnoreCase("ja-JP")
                    || currentLocale.equalsIgnoreCase("ja_JP")) {
                trimmedLocale = "ja-JP";
            } else if (currentLocale.equalsIgnoreCase("fr-FR")
                    || currentLocale.equalsIgnoreCase("fr_FR")) {
                trimmedLocale = "fr-FR";
            } else if (currentLocale.equalsIgnoreCase("it-IT")
                    || currentLocale.equalsIgnoreCase("it_IT")) {
                trimmedLocale = "it-IT";
            } else if (currentLocale.equalsIgnoreCase("zh-TW")
                    || currentLocale.equalsIgnoreCase("zh_TW")) {
                trimmedLocale = "zh-TW";
            } else if (currentLocale.equalsIgnoreCase("zh-HK")
                    || currentLocale.equalsIgnoreCase("zh_HK")) {
                trimmedLocale = "zh-HK";
            } else if (currentLocale.equalsIgnoreCase("zh-SG")
                    || currentLocale.equalsIgnoreCase("zh_SG")) {
                trimmedLocale = "zh-SG";
            } else if (currentLocale.equalsIgnoreCase("de-DE")
                    || currentLocale.equalsIgnoreCase("de_DE")) {
                trimmedLocale = "de-DE";
            } else {
                trimmedLocale = "en-US";
            }
        }

        if (trimmedLocale == null) {
            trimmedLocale = "en-US";
        }

        return trimmedLocale;
    }

    /**
     * Note3 or Note4 memo installed makes the answer depend on the voice recorder package;
     * otherwise S4 or S5 memo gives true and none gives false. The || short-circuits, so
     * isNote4MemoInstalled, which can clear isMemoEnabled, runs only when isNote3MemoInstalled is
     * false.
     */
    public static boolean isVoiceMemoSupported() {
        boolean retState = false;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            if (isNote3MemoInstalled(serviceContext) || isNote4MemoInstalled(serviceContext)) {
                retState = isVoiceRecorderInstalled();
            } else if (isS4MemoInstalled(serviceContext) || isS5MemoInstalled(serviceContext)) {

                retState = true;
            }
        }
        return retState;

    }

    /**
     * Check for whether available free storage space is below threshold If
     * available empty storage is below the threshold, isLowStorage will return
     * true.
     * 
     * @return True if available space is below threshold.
     */
    public static boolean isLowStorage() {
        // Starts true so that a RuntimeException from StatFs, which is swallowed below, reports
        // low storage.
        boolean isLowStorage = true;
        String volumePath = Environment.getExternalStorageDirectory().toString();
        try {
            android.os.StatFs statLow = new android.os.StatFs(volumePath);
            // Casting to long before multiplying keeps large volumes from overflowing int:
            // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, above the int range; the
            // result is compared with the 512000-byte threshold.
            long availableSpace = (long)statLow.getAvailableBlocks() * statLow.getBlockSize();
            if (availableSpace >= LOW_STORAGE_SAFTY_THRESHOLD) {
                isLowStorage = false;
            } else {
                isLowStorage = true;
            }
        } catch (RuntimeException ex) {

        }

        return isLowStorage;
    }

    /**
     * The install checks run first, left to right, stopping at the first true, and each can clear
     * isMemoEnabled when its package is found but disabled. An installed memo app with the flag
     * still true gives "True", any cleared flag gives "False", and no installed app with the flag
     * true gives "Not Installed". For example a disabled S5 memo package returns false and clears
     * the flag, so with no other memo app the answer is "False".
     */
    public static String isMemoEnabled(Context serviceContext) {
        String memoEnabled = "Not Installed";
        if (isS5MemoInstalled(serviceContext) || isNote4MemoInstalled(serviceContext)
                || isNote6MemoInstalled(serviceContext)) {
            if (isMemoEnabled) {
                memoEnabled = "True";
            } else {
                memoEnabled = "False";
            }
        } else {
            if (isMemoEnabled) {
                memoEnabled = "Not Installed";
            } else {
                memoEnabled = "False";
            }
        }
        return memoEnabled;
    }

    /**
     * True only for the five locales listed, compared against the normalised tag from getLocale,
     * which is called once per comparison until one matches.
     */
    public static boolean isMemoSearchTitleDisabled() {
        boolean isMemoFeatureDisabled = false;
        if (getLocale().equals("zh-CN") || getLocale().equals("ja-JP")
                || getLocale().equals("zh-SG") || getLocale().equals("zh-TW")
                || getLocale().equals("zh-HK")) {
            isMemoFeatureDisabled = true;
        }
        return isMemoFeatureDisabled;
    }

    /**
     * A found but disabled package clears isMemoEnabled and still returns false; a missing package
     * returns false and leaves the flag alone.
     */
    public static boolean isNote6MemoInstalled(Context serviceContext) {
        boolean isNote6MemoInstalled = false;
        try {
            ApplicationInfo ai = serviceContext.getPackageManager().getApplicationInfo(
                    "com.samsung.android.app.notes", PackageManager.GET_META_DATA);
            if (!ai.enabled) {
                isMemoEnabled = false;
            } else {
                isNote6MemoInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isNote6MemoInstalled;
    }

    /**
     * Installed means the package lookup did not throw; a null context also returns false.
     */
    public static boolean isVoiceRecorderInstalled() {
        boolean isVoicememoInstalled = true;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            try {
                serviceContext.getPackageManager().getApplicationInfo(
                        "com.sec.android.app.voicenote", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                isVoicememoInstalled = false;
            }
        } else {
            isVoicememoInstalled = false;
        }

        return isVoicememoInstalled;

    }

    /**
     * Only ringer mode 1 reads as "On"; a null context returns "Off".
     */
    public static Object getVibrateOnOff() {
        int ringerMode = 0;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            AudioManager am = (AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE);
            ringerMode = am.getRingerMode();

            if (1 == ringerMode)
                return "On";
            else
                return "Off";
        }
        return "Off";
    }

    public static Object getAutoRotateOnOff() {
        String state = null;

        if (isMobileKeyboardOnOff().equalsIgnoreCase("True")) {
            // Auto rotate is not available while the mobile keyboard is on
            state = "Not Available";
        } else {
            // These defaults mean a missing accelerometer setting, whose exception is only logged,
            // or a null context both report "On".
            int accelrateRotate = 1;
            boolean isAutoRotateOnOff = true;
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                try {
                    accelrateRotate = Settings.System.getInt(serviceContext.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
                    if (accelrateRotate == 1) {
                        isAutoRotateOnOff = true;
                    } else {
                        isAutoRotateOnOff = false;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    VSFLog.debug("DeviceInfo", "Auto rotate settings is not found");
                }
            }

            if (isAutoRotateOnOff)
                state = "On";
            else
                state = "Off";
        }
        return state;
    }

    /**
     * Past the tile check, only WIFI_AP_STATE_ENABLED counts as "On", so a hotspot still starting
     * or stopping reads as "Off".
     */
    public static Object getWifiHotspotOnOff() {
        boolean isWifiHotspotOnOff = false;
        String state = null;
        
        if (!isSettingSupported("WifiHotspot")) {
            state = "Not Available";
        } else {
            Context serviceContext = getServiceContext();
            if (serviceContext != null) {
                WifiManager wifiManager = (WifiManager)serviceContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    if (wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
                        isWifiHotspotOnOff = true;
                    } else {
                        isWifiHotspotOnOff = false;
                    }
                }
            }
            if (isWifiHotspotOnOff)
                state = "On";
            else
                state = "Off";
        }
        return state;
    }

    /**
     * Uses the same headset test as getMaxVolumeForCurrentStream so that getVolumePercent divides
     * a level by the maximum of the same stream; a null context returns 0.
     */
    public static int getVolumeLevel() {
        Context serviceContext = getServiceContext();
        int currentVolumeLevel = 0;
        if (serviceContext != null) {
            if (isBTHeadsetConnected()) { // if a headset is connected fetch the volume
                                          // level from STREAM_BLUETOOTH_SCO
                currentVolumeLevel = ((AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE))
                        .getStreamVolume(STREAM_BLUETOOTH_SCO);
            } else {
                currentVolumeLevel = ((AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE))
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        return currentVolumeLevel;
    }

    /** Whether the device model is in the two-mic noise suppression list. */
    public static boolean isDeviceHas2MicNSEnabled() {
        // Each entry is a substring test on Build.MODEL, so a model with any prefix or suffix
        // around an entry also matches; a null model returns false.
        boolean isDeviceIn2MicNSList = false;
        String buildModel = Build.MODEL;

        if ((null != buildModel) && (buildModel.contains("GT-I9505")
                || buildModel.contains("GT-I9500") || buildModel.contains("SGH-I337")
                || buildModel.contains("SCH-I545") || buildModel.contains("SPH-L720")
                || buildModel.contains("SGH-M919") || buildModel.contains("SCH-R970")
                || buildModel.contains("SHV-E300") || buildModel.contains("SHV-E330")
                || buildModel.contains("SGH-N045") || buildModel.contains("GT-I9502")
                || buildModel.contains("SCH-I959") || buildModel.contains("SC-04E")
                || buildModel.contains("SM-N900") || buildModel.contains("ASH")
                || buildModel.contains("Madrid") || buildModel.contains("JS01")
                || buildModel.contains("GT-I9506") || buildModel.contains("SM-G9105")
                || buildModel.contains("SC-01F") || buildModel.contains("SCL22")
                || buildModel.contains("SC-02F") || buildModel.contains("SM-G910")
                || buildModel.contains("SHV-E300S"))) {

            isDeviceIn2MicNSList = true;
        }

        return isDeviceIn2MicNSList;
    }

    public static boolean isFlipboardInstalled() {
        // True when either of the two package names is installed; the newer name is checked first.
        return (isFlipboardNewInstalled() || isFlipboardOldInstalled());
    }

    public static boolean isFlipboardNewInstalled() {
        // getPackageInfo throws NameNotFoundException when the package is absent, which is the
        // only way this turns false apart from a null context.
        boolean isFlipBoardInstalled = true;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            try {
                serviceContext.getPackageManager().getPackageInfo(PACKAGE_NAME_FLIPBOARD,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                isFlipBoardInstalled = false;
            }
        } else {
            isFlipBoardInstalled = false;
        }

        return isFlipBoardInstalled;

    }

    public static boolean isFlipboardOldInstalled() {
        // Same check as isFlipboardNewInstalled for the second package name.
        boolean isFlipBoardInstalled = true;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            try {
                serviceContext.getPackageManager().getPackageInfo(PACKAGE_NAME_FLIPBOARD_1,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                isFlipBoardInstalled = false;
            }
        } else {
            isFlipBoardInstalled = false;
        }

        return isFlipBoardInstalled;

    }

    public static boolean checkForKoreanModel() {
        // Expects Build.FINGERPRINT to contain at least one "/"; the field after the first "/" is
        // tested for the endings "skt", "lgt" or "ktt", so a fingerprint whose second field is
        // "productskt" gives true.
        boolean retState = false;
        String modelName = Build.FINGERPRINT;
        VSFLog.info("DeviceInfo ", "Model name is : " + modelName);
        if ((modelName.split("/")[1].endsWith("skt"))
                || (modelName.split("/")[1].endsWith("lgt")) || (modelName.split("/")[1].endsWith("ktt"))) {
            retState = true;

        }
        return retState;
    }

    public static boolean isUS_Device() {
        // A device is treated as US when its name contains "ue" or one of the old
        // sales codes below.

        // Old Sales codes: att, tmo, vzw, usc, tmb, spr

        boolean ret = false;
        // Checked only after the "ue" test fails; the first code found in the lowercased device
        // name returns true at once.
        String oldUsSalesCodes[] = {
                "att", "tmo", "vzw", "usc", "spr", "tmb"
        };
        String device = DeviceInfoUtils.getDeviceDetail();

        // The device name comes from the ro.product.device property; a null or empty value returns
        // false, and lowercasing makes the substring tests ignore case, so a name like "XYZVZW"
        // matches "vzw".
        if (device != null && !device.isEmpty()) {
            device = device.toLowerCase();

            if (device.contains("ue")) {
                ret = true;
            } else {

                for (int i = 0; i < oldUsSalesCodes.length; i++) {
                    if (device.contains(oldUsSalesCodes[i])) {
                        ret = true;
                        return ret;
                    }
                }
            }

        }

        return ret;
    }

    /**
     * "On" only for RINGER_MODE_NORMAL, so both silent and vibrate modes read as "Off".
     */
    public static String getSoundOnOffState() {
        String retState = "Off";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            AudioManager audio = (AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();

            if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    /**
     * Web search is turned off only when the fingerprint passes checkForChineseModel and the
     * normalised locale is "zh-CN"; any other combination keeps it on.
     */
    public static boolean useWebSearch() {
        boolean retState = true;

        if (checkForChineseModel() && getLocale().equalsIgnoreCase("zh-CN")) {
            retState = false;
        }

        return retState;
    }

    /**
     * A location is looked up only while the GPS provider is enabled; the network provider is
     * tried only when GPS is enabled but has no last known fix. With GPS disabled the result is
     * null even if the network provider is on.
     */
    public static Location getLatLong() {
        Location location = null;
        Context serviceContext = getServiceContext();

        if (serviceContext != null) {
            LocationManager locationManager = (LocationManager)serviceContext.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // getting GPS status
                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (isGPSEnabled) {
                    Log.d("Location", "GPS Provider enabled");
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null
                            && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Log.d("Location", "Network Provider enabled");
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        }
        return location;
    }

    /**
     * Both package lookups must succeed; a NameNotFoundException from either makes the result
     * false, and the caller must pass a non-null context.
     */
    public static boolean isS4MemoInstalled(Context serviceContext) {
        boolean isS4MemoInstalled = true;
        try {

            serviceContext.getPackageManager().getApplicationInfo(
                    "com.sec.android.widgetapp.diotek.smemo", PackageManager.GET_ACTIVITIES);
            serviceContext.getPackageManager().getApplicationInfo("com.sec.android.provider.snote",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            isS4MemoInstalled = false;
        }
        return isS4MemoInstalled;
    }

    /**
     * True only when the package exists and its version code is at most 2; getPackageVersionCode
     * returns -1 for a missing package, but the lookup above has already thrown in that case.
     */
    public static boolean isNote3MemoInstalled(Context serviceContext) {
        boolean isNote3Installed = false;
        try {
            serviceContext.getPackageManager().getApplicationInfo(
                    "com.samsung.android.snote", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (getPackageVersionCode(serviceContext, "com.samsung.android.snote") <= 2) {
                isNote3Installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isNote3Installed;
    }

    /**
     * A disabled package clears isMemoEnabled and returns false; only an enabled package returns
     * true.
     */
    public static boolean isS5MemoInstalled(Context serviceContext) {
        boolean isMemoInstalled = false;
        try {
            ApplicationInfo ai = serviceContext.getPackageManager().getApplicationInfo(
                    "com.samsung.android.app.memo", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (!ai.enabled) {
                isMemoEnabled = false;
            } else {
                isMemoInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isMemoInstalled;
    }

    /**
     * Looks up the same package as isNote3MemoInstalled without the version limit, so an enabled
     * copy with version code 2 or lower makes both return true.
     */
    public static boolean isNote4MemoInstalled(Context serviceContext) {
        boolean isMemoInstalled = false;
        try {
            ApplicationInfo ai = serviceContext.getPackageManager().getApplicationInfo(
                    "com.samsung.android.snote", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (!ai.enabled) {
                isMemoEnabled = false;
            } else {
                isMemoInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isMemoInstalled;
    }

    public static boolean checkForChineseModel() {
        // Same fingerprint parsing as checkForKoreanModel, requiring a "/" in Build.FINGERPRINT,
        // with the second field tested for the endings "ctc", "zm" or "zc".
        boolean retState = false;
        String modelName = Build.FINGERPRINT;
        if ((modelName.split("/")[1].endsWith("ctc"))
                || (modelName.split("/")[1].endsWith("zm"))
                || (modelName.split("/")[1].endsWith("zc"))) {
            retState = true;

            return retState;
        }

        return retState;
    }

    public static int getPackageVersionCode(Context serviceContext, String pkgName) {
        PackageInfo packageInfo;
        // -1 is returned when the package is not found, after the exception message is logged.
        int versionCode = -1;
        try {
            packageInfo = serviceContext.getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            VSFLog.debug("DeviceInfo:", "Exception in  getPackageVersionCode" + e.getMessage());
        }

        return versionCode;
    }

    public static boolean isKoreanDevice() {
        // Compares the CSC country ISO property with "KR" ignoring case; an empty property returns
        // false.
        if ("KR".equalsIgnoreCase(getSystemsCountryISOCode())) {
            return true;
        } else {
            return false;
        }
    }

    public static String activeMusicPlayer() {
        // A value of "GPM", ignoring case, selects GOOGLE_MUSIC_PLAYER; any other value, including
        // a missing one, selects SAMSUNG_MUSIC_PLAYER.
        String DefaultPlayer = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_MUSICPLAYER_CONFIG_DEFAULT_PLAYER");

        VSFLog.debug("DeviceInfo:", "DefaultPlayer should be: " + DefaultPlayer);

        if ("GPM".equalsIgnoreCase(DefaultPlayer))
            return GOOGLE_MUSIC_PLAYER;
        else
            return SAMSUNG_MUSIC_PLAYER;
    }

    /**
     * getPD reports "1" while a file exists at this path.
     */
    private static final String PD_TEST_PATH = "/sdcard/go_to_andromeda.test";

    /**
     * Read by getCSCVersion and tested by isCSCExistFile; getCSC keeps the first three characters
     * of its content.
     */
    private static final String CSC_PATH = "/system/csc/sales_code.dat";

    private static final String ISO_COUNTRY_CODE_KOREA = "KR";

    private static final String ISO_COUNTRY_CODE_CHINA = "CN";

    private static final String ISO_COUNTRY_CODE_JAPAN = "JP";

    private static final String ISO_COUNTRY_CODE_US = "US";

    /**
     * Stream index passed to AudioManager by getVolumeLevel and getMaxVolumeForCurrentStream while
     * a Bluetooth headset is connected or connecting.
     */
    private static final int STREAM_BLUETOOTH_SCO = 6;

    /**
     * Matches one double-quote character; getWifiConnectedAPName removes every match from the
     * SSID.
     */
    private static final Pattern PATTERN = Pattern.compile("\"");

    public static final String GOOGLE_MUSIC_PLAYER = "Google";

    public static final String SAMSUNG_MUSIC_PLAYER = "Samsung";

    public static final String VOICE_WAKEUP_URI = "com.samsung.android.voicewakeup.setting.provider";

    public static final String CHOOSE_SHA256_DEVICE_ID = "choose_SHA256_device_id";

    public static boolean isJapaneseDevice() {
        // Compared ignoring case, so "jp" also matches; an empty property returns false.
        if (ISO_COUNTRY_CODE_JAPAN.equalsIgnoreCase(getSystemsCountryISOCode())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChineseDevice() {
        // Compared ignoring case with "CN"; an empty property returns false.
        if (ISO_COUNTRY_CODE_CHINA.equalsIgnoreCase(getSystemsCountryISOCode())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSystemsCountryISOCode() {
        // Country and region checks compare this value with equalsIgnoreCase on a constant, so an
        // empty value simply fails each comparison.
        return SemSystemProperties.get("ro.csc.countryiso_code");
    }

    public static boolean isDrivingModeOn(Context serviceContext) {
        // Needs a non-null context; only a stored value of exactly 1 means on, and a missing
        // setting is caught and counts as off.
        boolean isDrivingModeOn = true;
        int drivingModeOn = 0;
        try {
            drivingModeOn = Settings.System.getInt(serviceContext.getContentResolver(),
                    "driving_mode_on");
            if (drivingModeOn == 1) {
                isDrivingModeOn = true;
            } else {
                isDrivingModeOn = false;
            }
        } catch (Settings.SettingNotFoundException e) { // setting not found
                                                        // means driving mode is off
            VSFLog.debug("DeviceInfo", "drive_mode_on setting not found");
            isDrivingModeOn = false;
        }
        return isDrivingModeOn;
    }

    public static boolean isGalaxyView() {
        boolean ret = false;
        // True when the lowercased ro.product.device value contains "gv"; a null or empty value
        // returns false.
        String device = DeviceInfoUtils.getDeviceDetail();

        if (device != null && !device.isEmpty()) {
            device = device.toLowerCase();

            if (device.contains("gv")) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isHomeAddressSupported() {
        // Home address support is turned off only on devices that isGalaxyView matches.
        boolean homeAddressSupported = true;

        if (isGalaxyView()) {
            homeAddressSupported = false;
        }
        return homeAddressSupported;
    }

    public static boolean isWakeupSetupWizardSupported() {
        // The wakeup setup wizard is turned off only on devices that isGalaxyView matches.
        boolean setUpWizard = true;

        if (isGalaxyView()) {
            setUpWizard = false;
        }
        return setUpWizard;
    }

    public static String isEdgeDevice() {
        // Any non-empty value of the edge floating feature means an edge device; an empty string
        // gives "Off".
        boolean isEdgeDevice = !SemFloatingFeature.getInstance().getString(
                SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE).isEmpty();

        VSFLog.info("DeviceInfoUtils", "isEdgeDevice = " + isEdgeDevice);

        if (isEdgeDevice) {
            return "On";
        } else {
            return "Off";
        }
    }

    public static String isSpenAvailable() {
        Context service = getServiceContext();
        // hasSystemFeature with a version asks whether the feature is present at version 2 or
        // higher; a null context gives "Not Available".
        if (service != null
                && service.getPackageManager().hasSystemFeature(
                        "com.sec.feature.spen_usp", 2)) {
            return "On";
        } else {
            return "Not Available";
        }
    }

    public static boolean isBTHeadsetConnected() {
        boolean isConnected = true;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter is treated as disconnected, so devices without Bluetooth return false.
        int profileConnectionState = bluetoothAdapter != null
                ? bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                : BluetoothProfile.STATE_DISCONNECTED;

        // Connecting counts as connected, so volume reads switch to the headset stream as soon as
        // a connection starts.
        if ((BluetoothProfile.STATE_CONNECTED != profileConnectionState)
                && (BluetoothProfile.STATE_CONNECTING != profileConnectionState)) {
            isConnected = false;
        }

        VSFLog.info("DeviceInfoUtils", "isHeadsetConnected(): " + isConnected);
        return isConnected;
    }

    /**
     * Returns current bluetooth state based on bluetooth audio active state.
     * 
     * @return true if bluetooth audio active.
     */
    public static boolean isBluetoothAudioOn() {
        boolean isScoOn = false;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            AudioManager aMgr = (AudioManager)serviceContext.getSystemService(Context.AUDIO_SERVICE);
            // Reflects whether the SCO audio link is active, which can differ from
            // isBTHeadsetConnected where the profile is connected but no SCO audio is flowing.
            isScoOn = aMgr.isBluetoothScoOn();
            VSFLog.info("DeviceInfoUtils", "libc isBluetoothAudioOn() value: " + isScoOn);
        }
        return isScoOn;
    }

    private static Context getServiceContext() {
        // Every method that calls this treats a null result as the device state being unavailable
        // and falls back to its default.
        return VoiceFrameworkService.getSerivceContext();
    }

    /**
     * Returns value based on context of Service.
     * 
     * @return true if Service is System App.
     */
    public static boolean isSystemApp() {

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            // The mask takes both preinstalled system apps and updated system apps as system apps.
            return (serviceContext.getApplicationInfo().flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

        }
        return false;
    }

    /**
     * Returns current volume in percentage.
     * 
     * @return Current volume percentage.
     */
    public static int getVolumePercent() {
        int currentVolume = DeviceInfoUtils.getVolumeLevel();
        int currentMaxVolumeLevel = getMaxVolumeForCurrentStream();
        // Integer division truncates: a level of 7 with a maximum of 15 gives 700 / 15 = 46
        // percent.
        return (currentVolume * 100) / currentMaxVolumeLevel;
    }

    /**
     * Returns max volume for current audio stream.
     * 
     * @return Maximum volume level.
     */
    private static int getMaxVolumeForCurrentStream() {
        // 15 is returned when there is no context or audio manager; otherwise the maximum comes
        // from the stream picked by the same headset test as getVolumeLevel.
        int maxVolumeDefault = 15;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            AudioManager mAudioManager = (AudioManager)serviceContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                if (isBTHeadsetConnected()) {
                    maxVolumeDefault = mAudioManager
                            .getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
                } else {
                    maxVolumeDefault = mAudioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
            }
        }

        return maxVolumeDefault;
    }

    public static String isSMSAvailable() {
        String retState = "False";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            TelephonyManager tm = (TelephonyManager)serviceContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // "True" only when the SIM state is SIM_STATE_READY; absent, locked or unknown SIMs
            // give "False".
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                retState = "True";
            } else {
                retState = "False";
            }
        }
        return retState;
    }

    public static String getMessagePackageName() {
        // The floating feature may name the messaging package; "com.android.mms" is used when it
        // does not.
        return SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");
    }

    public static String isSamsungSMSAppInstalled() {
        VSFLog.debug("DeviceInfoUtils", "isSamsungSMSAppInstalled" + isSamsungSMSAppInstalled);
        String retState = "False";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {

            // The first call with a context looks up the messaging package and stores 1 or 2;
            // later calls answer from the cache without querying the package manager, until
            // setSMSAPPInstalledState(0) resets it. A null context returns "False" and leaves the
            // cache untouched.
            if (isSamsungSMSAppInstalled == 0) {

                try {

                    String smsPkg = getMessagePackageName();

                    serviceContext.getPackageManager().getApplicationInfo(smsPkg,
                            PackageManager.GET_META_DATA);
                    retState = "True";
                    isSamsungSMSAppInstalled = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    retState = "False";
                    isSamsungSMSAppInstalled = 2;
                }
            } else if (isSamsungSMSAppInstalled == 1) {
                retState = "True";
            } else {
                retState = "False";
            }
        }

        return retState;

    }

    /**
     * Sets the cached SMS app install state. Only the values 0, 1 and 2
     * are applied.
     * 
     * @param smsAppInstalledState one of the 3 possible values of the SMS app
     *            install state: 0 not determined, 1 installed, 2 not installed.
     */
    public static void setSMSAPPInstalledState(int smsAppInstalledState) {
        // Values outside 0 to 2 are ignored, leaving the cache unchanged.
        if (smsAppInstalledState >= 0 && smsAppInstalledState < 3) {
            isSamsungSMSAppInstalled = smsAppInstalledState;
        }
    }

    private static boolean isPhoneInternal() {

        // Any build characteristics value containing "tablet" marks a tablet; a null or other
        // value counts as a phone.
        String sDeviceType = SemSystemProperties.get("ro.build.characteristics");
        if (sDeviceType != null && sDeviceType.contains("tablet")) {
            return false;
        }
        return true;
    }

    public static boolean isPhone() {
        return isPhone;
    }

    public static boolean isTablet() {
        return !isPhone;
    }

    public static String getFlashLightOnOffState() {

        return SystemListenerUtils.getFlashLightOnOffState();
    }

    public static int getVolume() {

        return SystemListenerUtils.getVolume();
    }

    public static String getCurrentBatteryStatus() {
        return SystemListenerUtils.getCurrentBatteryStatus();
    }

    public static boolean is16KBTDevice() {
        return SystemListenerUtils.is16KBTDevice;
    }

    //PrivateMode
    public static String getPrivateModeOnOffState() {
        return "";
    }

    public static String getModelAndVersion() {
        return SystemListenerUtils.getModelAndVersion();
    }

    public static boolean isChangeSystemSettingsAllowed() {

        //Assume by default all the mode are allowed, if any error occurs to
        //get this method.
        boolean isAllowed = true;
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            // Starts allowed so that a missing context or AppOpsManager does not block setting
            // changes; only MODE_ERRORED or MODE_IGNORED for OPSTR_WRITE_SETTINGS deny, so
            // MODE_DEFAULT counts as allowed.
            AppOpsManager mAppOpsManager = (AppOpsManager)serviceContext.getSystemService(Context.APP_OPS_SERVICE);

            if (mAppOpsManager != null) {
                int writeSettingsOptState = mAppOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_WRITE_SETTINGS,
                        serviceContext.getApplicationInfo().uid, serviceContext.getPackageName());

                if (AppOpsManager.MODE_ERRORED == writeSettingsOptState
                        || AppOpsManager.MODE_IGNORED == writeSettingsOptState) {

                    isAllowed = false;
                }
            }
            VSFLog.info("DeviceInfoUtils", "isChangeSystemSettingsAllowed() : " + isAllowed);
        }

        return isAllowed;
    }

    public static String getAlwaysOnDisplayOnOffState() {
        String retState = "Off";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {

            // A missing "aod_mode" setting reads as 0, giving "Off"; the context is fetched a
            // second time for the read.
            boolean isAlwaysOnDisplayOn = Settings.System.getInt(
                    getServiceContext().getContentResolver(),
                    "aod_mode", 0) != 0;

            if (isAlwaysOnDisplayOn)
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    public static String getBlueLightFilterOnOffState() {
        String retState = "Off";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            // A missing "blue_light_filter" setting reads as 0, giving "Off".
            boolean isBlueLightFilterOn = Settings.System.getInt(serviceContext.getContentResolver(),
                    "blue_light_filter",
                    0) != 0;

            if (isBlueLightFilterOn)
                retState = "On";
            else
                retState = "Off";
        }
        return retState;
    }

    public static boolean getNotificationOnOffState() {
        return false;
    }

    public static boolean isAirPollutionSupported() {
        return false;
    }

    public static String getListPageSize() {
        return "5";
    }

    public static boolean getIsCarmodeDefaultNaviSet() {
        return false;
    }

    public static boolean isAlarmEnabled() {
        // Alarms count as enabled exactly when the clock app can be launched.
        return isClockAppInstalled();
    }

    private static boolean isClockAppInstalled() {
        Context service = getServiceContext();
        if (service != null) {
            String defaultClockPackageName = DeviceInfoUtils.getClockPackageName();
            // A non-null launch intent means the clock package is installed and has a launchable
            // activity; a null context gives false.
            Intent clockIntent = service.getPackageManager()
                    .getLaunchIntentForPackage(defaultClockPackageName);

            if (clockIntent != null) {
                return true;
            }
            return false;
        }

        return false;
    }

    public static String getClockPackageName() {
        // The floating feature may name the clock package; the default name is used when it does
        // not.
        return SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_CLOCK_CONFIG_PACKAGE_NAME",
                "com.sec.android.app.clockpackage");
    }

    public static Location getCurrentLocation() {
        return SystemListenerUtils.getCurrentLocation();
    }

    public static boolean isPhoneTypeDisambiguationAllowed() {
        return false;
    }

    public static boolean isThirdPartyMusicAppEnabled() {
        return false;
    }

    public static String getCalendarPackageName() {
        // The floating feature may name the calendar package; "com.android.calendar" is used when
        // it does not.
        String defaultCalendarPackageName = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_CALENDAR_CONFIG_PACKAGE_NAME", "com.android.calendar");
                
        VSFLog.debug("DeviceInfo:",
                "DefaultSchedulePackage should be: " + defaultCalendarPackageName);
        return defaultCalendarPackageName;
    }

    public static boolean isWifiConnected(Context service) {
        Log.d("DeviceInfo:", "isWifiConnected:");

        // Needs a non-null context; the answer comes from the Wi-Fi network info reporting a
        // connected state, not merely an enabled radio.
        ConnectivityManager connManager = (ConnectivityManager)service
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();
    }

    public static String getVersionName(String mPackage) {
        PackageInfo info = null;
        String versionName = null;

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            // Any exception from the lookup, not only NameNotFoundException, is logged and leaves
            // info null, so the method returns null.
            try {
                info = serviceContext.getPackageManager().getPackageInfo(mPackage, 0);
            } catch (Exception e) {
                Log.d("DeviceInfoUtils", "Exception " + e.toString());
            }

            if (info != null) {
                versionName = info.versionName;
                Log.d("DeviceInfoUtils", "versionName " + info.versionName);
                Log.d("DeviceInfoUtils", "versionCode " + info.versionCode);
            }
        }
        return versionName;
    }

    public static String trimCDATA(String szSrc) {
        String szDes;

        // Every CDATA opening and closing marker anywhere in the string is removed before the
        // surrounding whitespace is trimmed, so "  <![CDATA[abc]]> " becomes "abc"; the input must
        // not be null.
        szDes = szSrc.replace("<![CDATA[", "");
        szDes = szDes.replace("]]>", "");
        szDes = szDes.trim();

        return szDes;
    }

    public static String getMilkInstalledStatus() {

        String installed = "False";
        // Uses the service context directly with no null check, so the service must already have a
        // context when this is called.
        PackageManager pm = VoiceFrameworkService.getSerivceContext().getPackageManager();

        String pkg_name = MusicHelper.getMilkPackageName();
        // A null package name from MusicHelper skips the lookup and returns "False".
        if (pkg_name != null) {
            try {
                pm.getPackageInfo(pkg_name, PackageManager.GET_ACTIVITIES);

                installed = "True";
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("Installed", "Exception == > " + e.getMessage());
                installed = "False";
            }
        }
        return installed;
    }

    public static String getTimeZone() {
        String timeZone;
        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving, and dividing by 1000 and 60
        // turns milliseconds into whole minutes.
        int gmtOffset = tz.getOffset(System.currentTimeMillis()) / 1000 / 60;
        if (gmtOffset >= 0)
            timeZone = "+";
        else
            timeZone = "-";

        // The sign is taken before the absolute value so hours and minutes are built from a
        // positive count; for an offset of -210 minutes the result is "-" then 3 hours and 30
        // minutes, giving "-0330", and +330 gives "+0530".
        gmtOffset = Math.abs(gmtOffset);

        int hours = gmtOffset / 60;
        int minutes = gmtOffset % 60;

        if (hours < 10)
            timeZone += "0" + hours;
        else
            timeZone += hours;

        if (minutes < 10)
            timeZone += "0" + minutes;
        else
            timeZone += minutes;

        return timeZone;
    }

    public static String getMCC() {
        String mcc = "";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            TelephonyManager telMgr = (TelephonyManager)serviceContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telMgr != null) {
                // The SIM operator string is the mobile country code followed by the network code,
                // so "310260" gives the country code "310"; shorter or null values leave "".
                String networkOperator = telMgr.getSimOperator();
                if (networkOperator != null && networkOperator.length() >= 3) {
                    mcc = networkOperator.substring(0, 3);
                }
            }
        }

        return mcc;
    }

    public static String getMNC() {
        String mnc = "00";

        Context serviceContext = getServiceContext();
        if (serviceContext != null) {
            TelephonyManager telMgr = (TelephonyManager)serviceContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telMgr != null) {
                String networkOperator = telMgr.getSimOperator();
                // Needs more than three characters so the network code is non-empty; "310260"
                // gives "260", otherwise the default "00" is returned.
                if (networkOperator != null && networkOperator.length() > 3) {
                    mnc = networkOperator.substring(3);
                }
            }
        }

        return mnc;
    }

    public static String getCSC() {
        // A missing CSC file stores "WIFI"; a null or "FAIL" read logs an error and leaves the
        // cache empty, so the next call reads the file again, and a successful read keeps only its
        // first three characters.
        if (null == mCSCVersion || mCSCVersion.isEmpty()) {
            boolean isCSCExist = isCSCExistFile();
            if (false == isCSCExist) {
                mCSCVersion = new String("WIFI");
            } else {
                String value = getCSCVersion();
                if (null == value) {
                    Log.e(TAG, "getCSC::getCSCVersion::value is null");

                } else if (value.equalsIgnoreCase("FAIL")) {
                    Log.e(TAG, "getCSC::getCSCVersion::Fail to read CSC Version");
                } else {
                    mCSCVersion = value.substring(0, 3);
                }
            }
            Log.e(TAG, "getCSC:: " + mCSCVersion);
        }
        return mCSCVersion;
    }

    /**
     * Reads at most the first 20 bytes of CSC_PATH. Returns "FAIL" when read() reports no bytes,
     * and null when the path is not a regular file or reading throws.
     */
    private static String getCSCVersion() {
        String ret = null;
        File mFile = new File(CSC_PATH);

        if (mFile.isFile()) {
            byte[] buffer = new byte[20];

            // try-with-resources closes the stream on both the success and exception paths.
            try (InputStream in = new FileInputStream(mFile)) {
                if (in.read(buffer) > 0) {
                    // The whole 20-byte buffer is decoded, so a shorter read leaves trailing zero
                    // bytes in the string; getCSC only uses its first three characters.
                    ret = new String(buffer);
                } else {
                    ret = new String("FAIL");
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e.getMessage());
            }
        }

        return ret;
    }

    private static boolean isCSCExistFile() {
        boolean result = false;
        File file = new File(CSC_PATH);

        try {
            // exists() also returns true for a directory at this path, in which case getCSCVersion
            // skips the read and returns null.
            result = file.exists();
            if (false == result)
                Log.e(TAG, "CSC is not exist");
        } catch (Exception e) {
            Log.d(TAG, "Exception " + e.toString());
        }
        return result;
    }

    public static String getIMEI() {
        String encryptedImei = "";
        Context serviceContext = getServiceContext();
        if (serviceContext != null) {

            TelephonyManager telMgr = (TelephonyManager)serviceContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Collects two lowercase hex digits per byte below, high nibble first.
            StringBuffer md5 = new StringBuffer();
            if (telMgr != null) {
                // The bytes are set here, so the telephony manager only decides whether they are
                // written at all.
                byte digest[] = new byte[12];
                digest[0] = 1;
                digest[1] = 2;
                digest[2] = 3;
                digest[3] = 4;
                digest[4] = 5;
                digest[5] = 6;
                digest[6] = 7;
                digest[7] = 8;
                digest[8] = 9;
                digest[9] = 0;
                digest[10] = 1;
                digest[11] = 2;

                for (int i = 0; i < digest.length; i++) {
                    md5.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
                    md5.append(Integer.toString(digest[i] & 0x0f, 16));
                }

            }

            // Base64 DEFAULT adds a trailing newline, which the final trim removes; if the
            // telephony manager is null the hex string is empty and the result is "".
            encryptedImei = Base64.encodeToString(md5.toString().getBytes(), Base64.DEFAULT);
        }
        return encryptedImei.trim();
    }

    public static String getPD() {

        String rtn_str = "0";

        File file = new File(PD_TEST_PATH);
        // Returns "1" while the test file exists and "0" otherwise; the check is redone on every
        // call.
        if (file.exists()) {

            rtn_str = "1";
        } else {
            rtn_str = "0";
        }

        return rtn_str;

    }

}

/*
 * Collects device and settings state as short strings such as "On"/"Off" or "True"/"False", and
 * builds a persistent device identifier. The constructor obtains the telephony and location
 * services and, once per process, registers a service-state listener that fills static SIM-based
 * caches later read by isSMSAvailable and isVoiceCallSupported. getUniqueDeviceIdentifier either
 * delegates to PLMUtils or goes through checkDeviceUniqueId. That method reads an identifier
 * cached in default shared preferences and, only when it is absent, derives one from hardware and
 * system identifiers, stores it and pushes it to a settings content provider. Many other getters
 * read Settings.System keys, system services or the package manager on each call, usually treating
 * a missing setting or package as off or false.
 */
package com.sec.vsf.hybrid.recognition.n66;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.vsf.utils.PLMUtils;
import com.sec.vsf.hybrid.recognition.C;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Instances hold a Context and two system services, and capture the hardware fields at
 * construction. The SIM caches and the battery string are static and shared by all instances.
 */
public class DeviceInfo {
    /**
     * getCurrentVerbosity returns only VERBOSITY_NORMAL.
     */
    public final static String VERBOSITY_NORMAL = "0";
    public final static String VERBOSITY_EARPIECE = "7";
    public final static String VERBOSITY_CAR = "9";

    private Context mContext;
    private LocationManager locationManager;
    private TelephonyManager telephonyManager;

    /**
     * Static with no initializer, so getBatteryCurrentPercentage returns null until a value is
     * stored into it.
     */
    public static String currentBatteryStatus;
    public static int signalStrengthValue;
    public static boolean isCloudTest = false;

    /**
     * Preference key selecting the SHA-256 identifier path; checkDeviceUniqueId treats a missing
     * key as true.
     */
    private static final String CHOOSE_SHA256_DEVICE_ID = "choose_SHA256_device_id";

    /**
     * Define for accessing CP
     */
    static final String PROVIDER_NAME = "com.samsung.voiceserviceplatform.database.SettingsValueDB";
    /**
     * Rows of this provider table are keyed by FIELD_NAME and hold their data in VALUE;
     * writeDeviceIdToCP updates the row whose field name is device_id.
     */
    static final String URL = "content://" + PROVIDER_NAME + "/SettingsvalueTb" ;
    public static final Uri CONTENT_URI = Uri.parse(URL);
    public static final String FIELD_NAME = "field_name";
    public static final String VALUE = "value";

    /**
     * Holds the converted form set by setLocale, defaulting to en-US; getWeatherSetting compares
     * against it.
     */
    String locale = "en-US";
    private static final String PACKAGE_NAME_FLIPBOARD = "flipboard.app";

    private String Model = android.os.Build.MODEL;
    private String Maker = android.os.Build.MANUFACTURER;
    private String Firmware_ver = android.os.Build.VERSION.RELEASE;
    private int OS_Ver = android.os.Build.VERSION.SDK_INT;
    /**
     * Display names are rendered in the default locale at construction, e.g. a French default
     * gives "français", and they do not follow later locale changes.
     */
    private String OS_Language = Locale.getDefault().getDisplayLanguage();
    private String Country = Locale.getDefault().getDisplayCountry();

    // cache the result of isVoiceCallSupported and isSMSAvailable
    private static String isVoiceCallSupported = null;
    /**
     * Null means not yet computed; the listener overwrites both caches on each service-state
     * change, and isSMSAvailable also fills its own cache on first read.
     */
    private static String isSMSAvailable = null;
    /**
     * Read and set under the DeviceInfo class lock in the constructor, so the listener is
     * registered at most once even with concurrent construction.
     */
    private static boolean sServiceStateListening = false;

    /**
     * The converted string, not sttLocale itself, is what getWeatherSetting compares with en-US
     * and es-US.
     */
    public void setLocale(String sttLocale) {
        locale = C.Locale.toSVoiceLocale(sttLocale);
    }

    public String getModel() {
        return Model;
    }

    /**
     * call back for monitoring when the service state changes.
     */
    public DeviceInfo(Context c) {
        // Only the first instance registers the listener. The cached strings are static, so every
        // instance sees the latest service-state update.
        mContext = c;
        // The listener below reads this field of the instance that registered it, so later
        // instances' managers are not used by the listener.
        telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        synchronized (DeviceInfo.class) {
        if (!sServiceStateListening) {
        sServiceStateListening = true;
        // Only LISTEN_SERVICE_STATE is requested, so this registration does not deliver
        // data-connection callbacks to the empty handler.
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                // SMS counts as available when the SIM is ready; voice calls also need a phone
                // radio, so a device with PHONE_TYPE_NONE reports False even with a ready SIM.
                isSMSAvailable = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? "True" : "False";
                isVoiceCallSupported = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
                        || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ? "False" : "True";
            }
        }, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        }

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public String getMaker() {
        return Maker;
    }

    /**
     * Returns the cached identifier for the selected scheme, generating and persisting it only on
     * first use. The two schemes use separate preference keys, so switching
     * CHOOSE_SHA256_DEVICE_ID keeps the other scheme's value, and the content provider is written
     * only when a new value is generated.
     */
    private String checkDeviceUniqueId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);

        String device_uuid = null;

        if (preference.getBoolean(CHOOSE_SHA256_DEVICE_ID, true)) {
            // SHA256 device id
            device_uuid = preference.getString("SHA256_device_id", null);
            if (device_uuid == null) {
                device_uuid = getDeviceIdSHA256();
                // apply() writes to disk asynchronously, but the in-memory preferences update at
                // once, so a second call in the same process already finds the value.
                preference.edit().putString("SHA256_device_id", device_uuid).apply();

                // write down to CP
                writeDeviceIdToCP(device_uuid);
            }
        } else {
            // SHA1 device id
            device_uuid = preference.getString("device_id", null);
            if (device_uuid == null) {
                // getDeviceIdSHA1 can return null; putString with null removes the key, so
                // generation is tried again on the next call.
                device_uuid = getDeviceIdSHA1();
                preference.edit().putString("device_id", device_uuid).apply();

                // write down to CP
                writeDeviceIdToCP(device_uuid);
            }
        }
        return device_uuid;
    }

    /**
     * Updates rather than inserts, so if no provider row matches the where clause nothing is
     * written.
     */
    private void writeDeviceIdToCP(String id) {
        ContentValues values = new ContentValues();
        values.put(VALUE, id);
        mContext.getContentResolver().update(CONTENT_URI, values, FIELD_NAME + " LIKE 'device_id'", null);
    }

    //SHA-256
    private String getDeviceIdSHA256() {

        // Both keys are drawn afresh on every call, making the hash differ between calls; that is
        // why checkDeviceUniqueId generates it once and keeps it. k1 is at least 18198902 and k2
        // is non-negative.
        long k1 = (long) (18198902 + ((new Random()).nextInt(80783209)));
        long k2 = (long) ((new Random()).nextInt(0x7fffffff));

        long serialNumber;

        // A serial that is not hex, or too long for a long, falls back to its String hash; e.g.
        // "1A2B" parses to 6699, while a value containing a dash uses hashCode.
        try {
            // int is not enough for decimal number , so we use long / 64bit
            serialNumber = Long.parseLong(android.os.Build.SERIAL, 16);
        } catch (NumberFormatException e) {
            serialNumber = android.os.Build.SERIAL.hashCode();
        }

        final String androidId = android.provider.Settings.Secure
                .getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        long aid;
        try {
            aid = Long.parseLong(androidId, 16);
        } catch (NumberFormatException e) {
            aid = androidId.hashCode();
        }

        // Concatenates decimal numbers; k1 * serialNumber wraps silently on long overflow, and aid
        // ^ k2 mixes the second random key into the Android ID value.
        StringBuilder build = new StringBuilder();
        build.append(k1 * serialNumber);
        build.append(aid ^ k2);

        String deviceId;
        // Falls back from the telephony device id to the wlan0 MAC with colons removed;
        // getMACAddress reports failure as an empty string.
        deviceId = telephonyManager.getDeviceId();
        if(deviceId == null) {
            deviceId = getMACAddress("wlan0");
            if (deviceId != null) {
                deviceId = deviceId.replace(":", "");
            } else {
                deviceId = String.valueOf(System.currentTimeMillis());
            }
        }

        // the model hash is placed between the two halves of the device id
        int len = deviceId.length();
        // For a 15-character id, len / 2 is 7, giving characters 0-6, then the model hash, then
        // characters 7-14; an empty id contributes only the model hash.
        build.append(deviceId.substring(0, len / 2));
        build.append(Model.hashCode());
        build.append(deviceId.substring(len / 2, len));

        try {
            // The UTF-8 bytes are hashed with SHA-256, and that 32-byte digest is passed to
            // DigestUtils.shaHex, which returns its SHA-1 as 40 lowercase hex characters. If
            // either checked exception occurs, the unhashed concatenation is returned instead.
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = msgDigest.digest(build.toString().getBytes("UTF-8"));
            return DigestUtils.shaHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return build.toString();
    }

    /**
     * Finds the first interface whose name matches case-insensitively (any interface when
     * interfaceName is null) and formats its hardware address as colon-separated uppercase hex,
     * e.g. bytes 0A 1B 2C give "0A:1B:2C". Returns "" when nothing matches, the match has no
     * address, or enumeration throws; it never returns null.
     */
    private String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // Returns on the first matching interface even without an address, so later
                // interfaces with the same name are not tried.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Removes the trailing colon left by the "%02X:" pattern.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) { }
        return "";
    }

    // SHA-1
    private String getDeviceIdSHA1() {
        String tmDevice = telephonyManager.getDeviceId();
        final String tmSerial = Build.SERIAL;

        if (tmDevice == null) {
            tmDevice = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        UUID deviceUuid = null;
        if (null != tmDevice) {
            // The high half is the sign-extended serial hash. The low half puts the device id hash
            // in the top 32 bits and ORs in the model hash, which is sign-extended to long, so a
            // negative model hash sets all of the top 32 bits.
            deviceUuid = new UUID(tmSerial.hashCode(), ((long) tmDevice.hashCode() << 32) | Model.hashCode());
        }
        return deviceUuid == null ? null : deviceUuid.toString();
    }

    public String getFirmware_ver() {
        return Firmware_ver;
    }

    public int getOS_Ver() {
        return OS_Ver;
    }

    public String getOS_Language() {
        return OS_Language;
    }

    public String getCountry() {
        return Country;
    }

    /**
     * Format is MODEL_N66_versionName; if the own package is not found, version stays null and the
     * string ends in "null".
     */
    public String getModelAndVersion() {
        String version = null;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Build.MODEL + "_N66_" + version;
    }

    /**
     * Returns the last cached fix rather than requesting a new one. The network provider is
     * consulted only when GPS is enabled but has no last fix, and the result is null when GPS is
     * disabled or no location service exists.
     */
    public Location getLatLong(){
        Location loc = null;
        if(locationManager != null){
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isGPSEnabled){
                Log.d("Location","GPS Provider enabled");
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(loc == null){
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if(isNetworkEnabled){
                        Log.d("Location","Network Provider enabled");
                        loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        }
        return loc;
    }

    /**
     * The use_plm_service flag defaults to true and is written back as true, making the default an
     * explicit stored value; the id then comes from PLMUtils. Otherwise the locally derived id is
     * returned with a leading "t", or null when none could be derived.
     */
    public String getUniqueDeviceIdentifier() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);

        String device_uuid = null;

        if (preference.getBoolean("use_plm_service", true)) {
            preference.edit().putBoolean("use_plm_service", true).apply();
            device_uuid = PLMUtils.getDeviceId(mContext);
        } else {
            device_uuid = checkDeviceUniqueId();
            if (device_uuid != null) {
                device_uuid = "t" + device_uuid .toString();
            }
        }
        return device_uuid;
    }

    /**
     * Reads AIRPLANE_MODE_ON through Settings.System with 0 as the default, so a missing value
     * reports False.
     */
    public String isAirplaneModeOn() {
        return android.provider.Settings.System.getInt(mContext.getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0 ? "True" : "False";
    }

    public String getBatteryCurrentPercentage() {
        return currentBatteryStatus;
    }

    /**
     * Reports whether Wi-Fi is enabled, not whether it is connected; getWifiConnectedAPName covers
     * the connection.
     */
    public String getWifiOnOffState() {
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled() ? "On" : "Off";
    }

    public String getDrivingModeOnOffState() {
        boolean isDrivingModeOn = false;
        return isDrivingModeOn ? "On" : "Off";
    }

    /**
     * Only RINGER_MODE_SILENT counts as muted; vibrate mode reports Off here and On in
     * getVibrateOnOff.
     */
    public String getMuteOnOffState() {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? "On" : "Off";

    }

    /**
     * Devices without a Bluetooth adapter report Off.
     */
    public String getBluetoothOnOffState() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return "Off";
        }
        if (!mBluetoothAdapter.isEnabled())
            return "Off";
        return "On";
    }

    public String getWifiConnectedAPName() {
        String ssid = "";

        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // A network id of -1 means Wi-Fi is not associated; then, or when Wi-Fi is off, the result
        // is the empty string.
        if (mWifiManager.isWifiEnabled() &&  mWifiManager.getConnectionInfo().getNetworkId() != -1) {
            final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();

            /*
            * Remove double quote character.  ex. ["SK B&B5G"] -> [SK B&B5G]
            */
            ssid = ssid.replace("\"", "");
        }

        return ssid;
    }

    /**
     * A missing powersaving_switch throws SettingNotFoundException, which is logged and reported
     * as Off; only a value of exactly 1 means On.
     */
    public String getPowerSavingModeOnOffState() {
        boolean isPowerSavingModeOn = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "powersaving_switch") == 1) {
                isPowerSavingModeOn = true;
            } else {
                isPowerSavingModeOn = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isPowerSavingModeOn ? "On" : "Off";
    }

    /**
     * Keys are read in order and the first value of 1 gives True; a missing key throws and ends
     * the chain before any later key is read, so the result is False.
     */
    public String isAnySubSettingSelectedForPowerSavingMode() {
        boolean isAnySubSettingSelected = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "data_powersaving_mode") == 1) {
                isAnySubSettingSelected = true;
            } else if (Settings.System.getInt(mContext.getContentResolver(), "psm_switch") == 1) {
                isAnySubSettingSelected = true;
            } else if (Settings.System.getInt(mContext.getContentResolver(), "blackgrey_powersaving_mode") == 1) {
                isAnySubSettingSelected = true;
            } else {
                isAnySubSettingSelected = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAnySubSettingSelected ? "True" : "False";
    }

    /**
     * Same order-sensitive scan over four block-mode sub-settings; any one at 1 gives True, and a
     * missing key reached before a match gives False.
     */
    public String isAnySubSettingSelectedForBlockMode() {
        boolean isAnySubSettingSelected = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "dormant_disable_alarm_and_timer") == 1) {
                isAnySubSettingSelected = true;
            } else if (Settings.System.getInt(mContext.getContentResolver(), "dormant_disable_notifications") == 1) {
                isAnySubSettingSelected = true;
            } else if (Settings.System.getInt(mContext.getContentResolver(), "dormant_disable_incoming_calls") == 1) {
                isAnySubSettingSelected = true;
            } else if (Settings.System.getInt(mContext.getContentResolver(), "dormant_disable_led_indicator") == 1) {
                isAnySubSettingSelected = true;
            } else {
                isAnySubSettingSelected = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAnySubSettingSelected ? "True" : "False";
    }

    /**
     * Missing or not 1 gives Off; getCallBlockModeOnOffState also requires this switch.
     */
    public String getBlockModeOnOffState() {
        boolean isBlockModeOn = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "dormant_switch_onoff") == 1) {
                isBlockModeOn = true;
            } else {
                isBlockModeOn = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isBlockModeOn ? "On" : "Off";
    }

    /**
     * en-US and es-US, compared case-insensitively, get imperial units; every other locale string
     * gets metric.
     */
    public String getWeatherSetting() {
        String sysOfMeasurement = "metric";

        if (locale.equalsIgnoreCase("en-US") || locale.equalsIgnoreCase("es-US")) {
            sysOfMeasurement = "imperial";
        }
        return sysOfMeasurement;
    }

    /**
     * A new formatter per call uses the default time zone and 24-hour HH, so half past one in the
     * afternoon formats its time part as 13:30:00.
     */
    public String getCurrentTime() {
        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date now = new Date();
        return sdfDate.format(now);
    }

    /**
     * True when any of the three package checks succeeds; they run in order and stop at the first
     * true.
     */
    public boolean isVoiceMemoSupported() {
        return isSMemo2Installed() || isSNote2Installed() || isMemoInS5();
    }

    /**
     * Starts at true and stays true only when both package lookups succeed; either lookup failing
     * gives false.
     */
    public boolean isSMemo2Installed() {
        boolean isVoiceMemoSupported = true;
        try {
            mContext.getPackageManager().getApplicationInfo("com.sec.android.widgetapp.diotek.smemo", PackageManager.GET_ACTIVITIES);
            mContext.getPackageManager().getApplicationInfo("com.sec.android.provider.snote", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            isVoiceMemoSupported = false;
        }
        return isVoiceMemoSupported;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages removed with their data retained.
     */
    public boolean isSNote2Installed() {
        boolean isVoiceMemoSupported = false;
        try {
            mContext.getPackageManager().getApplicationInfo("com.samsung.android.snote", PackageManager.GET_UNINSTALLED_PACKAGES);
            isVoiceMemoSupported = true;
        } catch (PackageManager.NameNotFoundException e) {
            isVoiceMemoSupported = false;
        }
        return isVoiceMemoSupported;
    }

    public boolean isMemoInS5() {
        boolean isVoiceMemoSupported = false;
        try {
            mContext.getPackageManager().getApplicationInfo("com.samsung.android.app.memo", PackageManager.GET_UNINSTALLED_PACKAGES);
            isVoiceMemoSupported = true;
        } catch (PackageManager.NameNotFoundException e) {
            isVoiceMemoSupported = false;
        }
        return isVoiceMemoSupported;
    }

    /**
     * Computes on first read only; afterwards the cached value changes only through the
     * service-state listener.
     */
    public String isSMSAvailable() {
        if (isSMSAvailable == null) {
            isSMSAvailable = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? "True" : "False";
        }
        return isSMSAvailable;
    }

    public String getCurrentVerbosity() {
        return VERBOSITY_NORMAL;
    }

    /**
     * Returns the listener's cached string when present; until then it recomputes the answer on
     * every call without storing it, using the same rule as the listener.
     */
    public String isVoiceCallSupported() {
        boolean isVoiceCallSupported = false;
        if (this.isVoiceCallSupported != null) {
            return this.isVoiceCallSupported;
        } else {
            isVoiceCallSupported = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ? false : true;
        }

        return isVoiceCallSupported ? "True" : "False";
    }

    public String isVoiceMailAvailable() {
        return "False";
    }

    /**
     * Ringer mode 1 is AudioManager.RINGER_MODE_VIBRATE, so only vibrate mode reports On.
     */
    public Object getVibrateOnOff() {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return 1 == mAudioManager.getRingerMode() ? "On" : "Off";
    }

    /**
     * Reports whether the GPS provider is enabled, regardless of whether any fix exists.
     */
    public Object getGPSOnOff() {
        LocationManager manager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ? "On" : "Off";
    }

    public Object getBlueToothDevice() {
        return "";
    }

    /**
     * Starts at true, so a missing ACCELEROMETER_ROTATION setting reports On, unlike the other
     * settings getters here, which report Off.
     */
    public Object getAutoRotateOnOff() {
        boolean isAutoRotateOnOff = true;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                isAutoRotateOnOff = true;
            } else {
                isAutoRotateOnOff = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAutoRotateOnOff ? "On" : "Off";
    }

    public Object getWifiHotspotOnOff() {

        boolean isWifiHotspotOnOff = false;

        return isWifiHotspotOnOff ? "On" : "Off";
    }

    /**
     * Reports On when Wi-Fi is associated with a network or when the active network is mobile, so
     * an associated Wi-Fi connection alone yields On.
     */
    public Object getMobileDataOnOff() {
        boolean isMobileDataOnOff = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.getConnectionInfo().getNetworkId() != -1) {
            isMobileDataOnOff = true;
        } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            isMobileDataOnOff = true;
        }

        return isMobileDataOnOff ? "On" : "Off";
    }

    public Object getNFCOnOff() {
        boolean isNFCOnOff = false;

        return isNFCOnOff ? "On" : "Off";
    }

    /**
     * Reads the global auto-sync switch that applies to all accounts.
     */
    public Object getSyncOnOff() {
        return ContentResolver.getMasterSyncAutomatically() ? "On" : "Off";
    }

    /**
     * A missing sbeam_mode setting is logged and reported as Off.
     */
    public Object getSBeamOnOff() {
        boolean isSBeamOnOff = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "sbeam_mode") == 1) {
                isSBeamOnOff = true;
            } else {
                isSBeamOnOff = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isSBeamOnOff ? "On" : "Off";
    }

    /**
     * On only when incoming calls are blocked and the block-mode master switch is on; a missing
     * key reports Off.
     */
    public Object getCallBlockModeOnOffState() {
        boolean isCallBlockModeOnOff = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "dormant_disable_incoming_calls") == 1 && Settings.System.getInt(mContext.getContentResolver(), "dormant_switch_onoff") == 1) {
                isCallBlockModeOnOff = true;
            } else {
                isCallBlockModeOnOff = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isCallBlockModeOnOff ? "On" : "Off";
    }

    /**
     * Matches substrings of the model name, so any model containing one of these fragments,
     * including short ones such as ASH, counts as supported; a null model gives false.
     */
    public boolean isDeviceHas2MicNSEnabled() {
        String device = Build.MODEL;
        boolean isDeviceHas2MicNSEnabled = device != null && (device.contains("GT-I9505") || device.contains("GT-I9500")
                || device.contains("SGH-I337")
                || device.contains("SCH-I545")
                || device.contains("SPH-L720")
                || device.contains("SGH-M919")
                || device.contains("SCH-R970")
                || device.contains("SHV-E300")
                || device.contains("SHV-E330")
                || device.contains("SGH-N045")
                || device.contains("GT-I9502")
                || device.contains("SCH-I959")
                || device.contains("SC-04E")
                || device.contains("SM-N900")
                || device.contains("ASH")
                || device.contains("Madrid")
                || device.contains("JS01")
                || device.contains("GT-I9506")
                || device.contains("SM-G9105")
                || device.contains("SC-01F")
                || device.contains("SCL22")
                || device.contains("SC-02F")
                || device.contains("SM-G910")
                || device.contains("SHV-E300S")

        );
        return isDeviceHas2MicNSEnabled;
    }

    /**
     * True unless the package manager throws NameNotFoundException for the package named by the
     * constant at the top of the class.
     */
    public boolean isFlipboardInstalled() {
        boolean isFlipboardOnOff = true;
        try {
            mContext.getPackageManager().getApplicationInfo(PACKAGE_NAME_FLIPBOARD, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            isFlipboardOnOff = false;
        }

        return isFlipboardOnOff;
    }
}

package com.samsung.vsf.utils;

import android.app.UiModeManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.android.svoice.VoiceServiceFrameworkApp;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.shared.logging.VSFLog;

/**
 * Follows the device states the service reports to the server while a session is set up: the
 * network (passed on to SessionRuntime.updateNetworkStates, 1 connected, 2 disconnected), the
 * battery level, the connected headset and the torch. The statics are what DeviceInfoUtils reads.
 */
public class SystemListenerUtils {

    private static final String TAG = "SystemListenerUtils";

    private static final String VERBOSITY_NORMAL = "0";

    private static final String VERBOSITY_CAR = "9";

    /**
     * True when the connected Bluetooth headset carries 16 kHz (wide band) speech. The platform
     * does not report it, so it stays false (8 kHz over Bluetooth) unless set.
     */
    public static boolean is16KBTDevice = false;

    private static Context sContext;

    private static volatile String sBatteryStatus;

    private static volatile String sBlueToothDevice;

    private static volatile String sFlashLightState = "Not Available";

    private BroadcastReceiver mReceiver;

    private CameraManager.TorchCallback mTorchCallback;

    public void init(Context context) {
        sContext = context.getApplicationContext();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    updateNetworkState();
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    if (level >= 0 && scale > 0) {
                        sBatteryStatus = String.valueOf(level * 100 / scale);
                    }
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    updateHeadset(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        sContext.registerReceiver(mReceiver, filter);

        if (sContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            sFlashLightState = "Off";
            mTorchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    sFlashLightState = enabled ? "On" : "Off";
                }
            };
            CameraManager cameraManager =
                    (CameraManager) sContext.getSystemService(Context.CAMERA_SERVICE);
            cameraManager.registerTorchCallback(mTorchCallback, null);
        }
        updateNetworkState();
    }

    public void destroy() {
        if (mReceiver != null) {
            sContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mTorchCallback != null) {
            ((CameraManager) sContext.getSystemService(Context.CAMERA_SERVICE))
                    .unregisterTorchCallback(mTorchCallback);
            mTorchCallback = null;
        }
    }

    private static void updateNetworkState() {
        ConnectivityManager cm =
                (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        int state = (info != null && info.isConnected()) ? 1 : 2;
        VSFLog.info(TAG, "network state " + state);
        SessionRuntime.getInstance().updateNetworkStates(state);
    }

    private static void updateHeadset(Intent intent) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                BluetoothProfile.STATE_DISCONNECTED);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (state == BluetoothProfile.STATE_CONNECTED && device != null) {
            try {
                sBlueToothDevice = device.getName();
            } catch (SecurityException e) {
                sBlueToothDevice = device.getAddress();
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            sBlueToothDevice = null;
        }
    }

    /**
     * "True" for a phone with a ready SIM, else "False".
     */
    public static String isVoiceCallSupported() {
        if (sContext == null) {
            return "False";
        }
        TelephonyManager tm =
                (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        boolean supported = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        return supported ? "True" : "False";
    }

    /**
     * "True" when voice calls work and the carrier has video calling on.
     */
    public static String isVideoCallSupported() {
        if (!"True".equals(isVoiceCallSupported())) {
            return "False";
        }
        TelephonyManager tm =
                (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.isVideoCallingEnabled() ? "True" : "False";
        } catch (SecurityException e) {
            return "False";
        }
    }

    /**
     * The car verbosity while the device is in car mode, else the normal one.
     */
    public static String getCurrentVerbosity() {
        if (sContext != null) {
            UiModeManager uiModeManager =
                    (UiModeManager) sContext.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType()
                    == Configuration.UI_MODE_TYPE_CAR) {
                return VERBOSITY_CAR;
            }
        }
        return VERBOSITY_NORMAL;
    }

    /**
     * Name of the connected Bluetooth headset, null when none was seen connecting.
     */
    public static String getBlueToothDevice() {
        return sBlueToothDevice;
    }

    /**
     * Battery level in percent from the last battery broadcast.
     */
    public static String getCurrentBatteryStatus() {
        return sBatteryStatus;
    }

    /**
     * The last known GPS fix, else the last network fix; null without either or without the
     * location permission.
     */
    public static Location getCurrentLocation() {
        if (sContext == null) {
            return null;
        }
        LocationManager lm = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * "On" or "Off" as the torch was last reported, "Not Available" without a flash.
     */
    public static String getFlashLightOnOffState() {
        return sFlashLightState;
    }

    /**
     * Media volume as a stream index.
     */
    public static int getVolume() {
        if (sContext == null) {
            return 0;
        }
        AudioManager am = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Model and service version, e.g. "SM-X_N66_1.0.00-1".
     */
    public static String getModelAndVersion() {
        return Build.MODEL + "_N66_" + VoiceServiceFrameworkApp.getAppVersion();
    }
}

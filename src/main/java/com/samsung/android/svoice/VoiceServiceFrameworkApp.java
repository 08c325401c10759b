/*
 * Application subclass that, on process start, stores the application context in a static field,
 * asks the update manager to check for a stub update, caches the package version name, and clears
 * a system-wide upgrade flag when it is set. The static getters return null until onCreate has
 * run.
 */
package com.samsung.android.svoice;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.samsung.vsf.samsungapps.UpdateManager;
import com.samsung.vsf.shared.logging.VSFLog;

public class VoiceServiceFrameworkApp extends Application {

  private static String mAppVersion;
  private static Context mAppContext;
  private static final String TAG = " VSF App ";

  @Override
  public void onCreate() {
    super.onCreate();
    VSFLog.info(TAG, "Oncreate()");
    // Must be assigned before the update check and the status update, since both read mAppContext.
    mAppContext = this.getApplicationContext();
    UpdateManager.getInstance(mAppContext).checkStubUpdate();
    mAppVersion = updateAppVersion();
    updateUgradeProgressStatus();
  }

  public static Context getAppContext() {
    return mAppContext;
  }

  public static String getAppVersion() {
    return mAppVersion;
  }

  private String updateAppVersion() {
    String versionName = null;
    try {
      versionName = getPackageManager().getPackageInfo(getPackageName(),
          0).versionName;
    }  catch (PackageManager.NameNotFoundException e) {
      VSFLog.error(TAG, "NameNotFoundException "+e.toString());
    } catch (Exception e) {
      VSFLog.error(TAG, "Exception "+e.toString());
    }
    // Stays null if the lookup throws, so getAppVersion can return null even after onCreate.
    return versionName;
  }

  // Clears a pending upgrade flag and marks the stored update status accordingly.
  private void updateUgradeProgressStatus() {
    // Reads 0 when the setting is absent, which skips the reset path below.
    int upgrade_status = Settings.System.getInt(
        getApplicationContext().getContentResolver(),
        "voiceservicefwk_upgrade_status", 0);
    Log.d(TAG, "updateUgradeProgressStatus upgrade :" + upgrade_status);
    if (upgrade_status == 1) {
      boolean result = Settings.System.putInt(
          mAppContext.getContentResolver(), "voiceservicefwk_upgrade_status",
          0);
      Log.d(TAG, "updateUgradeProgressStatus result  :" + result);
      try {
        SharedPreferences mPreferences = mAppContext.getSharedPreferences(
            "samsungapps_upgrade", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        // This status is written whether or not the putInt above succeeded.
        editor.putInt("update_status",
            104);
        editor.apply();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

}

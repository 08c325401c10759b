/*
 * Records whether stub updates exist for two packages and acts on that record when the voice
 * service asks. checkStubUpdate starts one UpdateCheckThread per package, and each thread reports
 * back through sendDownloadStatus. That method keeps the list of packages that have an update and
 * stores a status code in the "samsungapps_upgrade" preferences. handleServiceUpdate later reads
 * that code and uses getupdateType to compare stored update versions with the installed ones, then
 * either opens StubUpdateActivity or posts an optional-update notification. The package list is
 * guarded by the instance lock because both threads may call back at once. getInstance(Context)
 * must run before checkStubUpdate, since only it sets the shared context.
 */
package com.samsung.vsf.samsungapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.svoice.VoiceServiceFrameworkApp;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.utils.DeviceInfoUtils;

import java.util.ArrayList;

public class UpdateManager implements UpdateCheckThread.OnStubUpdateListener {
    private final String TAG = "UpdateManager";
    /**
     * Static and overwritten on every getInstance(Context) call, so checkStubUpdate and
     * upgradeStatus use the latest caller's context.
     */
    private static Context mContext = null;
    private static UpdateManager mUpdateManager = null;
    private UpdateCheckThread sVoiceThread = null;
    private UpdateCheckThread plmThread = null;
    /**
     * Holds the packages reported with status 0 during the current check; it is emptied when a
     * check starts and shrunk by setDownloadSuccess.
     */
    private ArrayList<String> availablePackages;

    private UpdateManager() {
        availablePackages = new ArrayList<String>();
    }

    /**
     * Stores the given context even when the instance already exists, then creates the instance at
     * most once behind the class lock.
     */
    public static UpdateManager getInstance(Context context) {
        mContext = context;
        if (mUpdateManager == null) {
            synchronized (UpdateManager.class) {
                if (mUpdateManager == null) {
                    mUpdateManager = new UpdateManager();

                }
            }
        }
        return mUpdateManager;
    }

    /**
     * Returns the same instance without touching the stored context.
     */
    public static UpdateManager getInstance() {
        if (mUpdateManager == null) {
            synchronized (UpdateManager.class) {
                if (mUpdateManager == null) {
                    mUpdateManager = new UpdateManager();
                }
            }
        }
        return mUpdateManager;
    }

    public void checkStubUpdate() {
        // Emptied before the threads start, so packages from an earlier check cannot stop a later
        // failure from writing 104.
        synchronized (this) {
            availablePackages.clear();
        }
        // Without Wi-Fi no thread starts, and the stored status keeps its previous value.
        if (DeviceInfoUtils.isWifiConnected(mContext)) {
            Log.d(TAG, "Checking for stub updates!!");
            sVoiceThread = new UpdateCheckThread(mContext, "com.samsung.android.svoice", this);
            plmThread = new UpdateCheckThread(mContext, "com.samsung.svoice.sync", this);
            sVoiceThread.start();
            plmThread.start();
        }
    }

    @Override
    public synchronized void sendDownloadStatus(String packageName, int status) {

        Log.d(TAG, "sendDownloadStatus::packageName = " + packageName + ", status = " + status);
        // Status 0 adds the package and stores 103, while the other listed codes store 104 only
        // when the list is empty. Example: if one thread reports 0 and the other then reports 2,
        // the list holds one package and 103 stays. If 2 arrives first, 104 is written and then
        // replaced by 103 when the 0 arrives.
        switch (status) {
            case 0:
                availablePackages.add(packageName);
                upgradeStatus(103);
                break;

            case 2:
                if (availablePackages.isEmpty()) {
                    upgradeStatus(104);
                }
                break;

            case 5://FALL Through
            case 6:
            case 8:
                if (availablePackages.isEmpty()) {
                    upgradeStatus(104);
                }
        }
    }

    /**
     * Returns a copy, so callers can iterate over it while the threads keep changing the list.
     */
    public synchronized ArrayList<String> getAvailablePackages() {
        return new ArrayList<String>(this.availablePackages);
    }

    public synchronized void setDownloadSuccess(String packageName) {

        Log.d(TAG, "setDownloadSuccess::packageName = " + packageName);
        // Removes only the first matching entry; an unknown package leaves the list unchanged.
        if (availablePackages.indexOf(packageName) >= 0) {
            availablePackages.remove(availablePackages.get(availablePackages.indexOf(packageName)));
        }
    }

    @Override
    public void sendDownloadRatio(String packageName, int status) {
        // Not implemented
    }

    @Override
    public void sendAppSize(String packageName, long size) {

        Log.d(TAG, "sendAppSize::packageName = " + packageName + "size = " + size);
        switch (packageName) {
            case "com.samsung.android.svoice":
                break;
            case "com.samsung.svoice.sync":
                break;
        }
    }

    /**
     * Writes with apply(), so the value is stored asynchronously. A null context raises the caught
     * NullPointerException, and nothing is written.
     */
    private void upgradeStatus(int updradeAvailable) {
        Log.d(TAG, "upgradeStatus::updradeAvailable = " + updradeAvailable);
        SharedPreferences mPreferences = null;
        try {
            mPreferences = mContext.getSharedPreferences("samsungapps_upgrade", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("update_status", updradeAvailable);
            editor.apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an update is recorded and getupdateType gives 101. In that case the
     * client gets error 16 and StubUpdateActivity starts in a new task, as required when starting
     * from a service context. Any other type posts the optional notification and returns false.
     */
    public boolean handleServiceUpdate() {
        Log.i(TAG, "VSF Version : " + VoiceServiceFrameworkApp.getAppVersion());
        if (isServiceUpdateavailable()) {
            Log.i(TAG, " isServiceUpdateavailable true");
            int updateType = getupdateType();
            if (updateType == 101) {
                Log.i(TAG, " isServiceUpdateavailable UPDATE_CRITICAL");
                SVClientInternal.onError(16, null);
                final Intent intent = new Intent(VoiceFrameworkService.getSerivceContext(), StubUpdateActivity.class);
                intent.putExtra("update_type", updateType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VoiceFrameworkService.getSerivceContext().startActivity(intent);
                return true;
            } else {
                Log.i(TAG, " isServiceUpdateavailable UPDATE_NORMAL");
                UpdateNotificationManager.getInstance(VoiceFrameworkService.getSerivceContext())
                        .showOptionalUpdateNotification();
            }
        }
        return false;

    }

    private boolean isServiceUpdateavailable() {
        Log.i(TAG, " isServiceUpdateavailable");
        final SharedPreferences mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(
                "samsungapps_upgrade", Context.MODE_PRIVATE);
        // A missing key reads as 104, so no update is reported before a check has stored a result.
        final int updateAvailable = mPreferences.getInt("update_status", 104);
        return updateAvailable == 103 ? true : false;
    }

    /**
     * Compares the two characters just before the first '-' of the installed and stored version
     * strings, using the index found in the installed string for both. Example: installed
     * "1.0.23-x" gives end 6 and patch "23", and stored "1.0.24-x" gives "24", so the type becomes
     * 101. A package with no stored version stays at 102.
     */
    private int getupdateType() {
        int updateTypeVSF = 102;
        final SharedPreferences mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(
                "samsungapps_upgrade", Context.MODE_PRIVATE);
        String currentVSFVersion = DeviceInfoUtils.getVersionName("com.samsung.android.svoice");
        Log.d(TAG, " currentVSFVersion " + currentVSFVersion);
        final String updateVSFVersion = mPreferences.getString("update_version_vsf", null);
        if (updateVSFVersion != null) {
            Log.d(TAG, " updateVSFVersion " + updateVSFVersion);
            int end = currentVSFVersion.indexOf('-');
            Log.d(TAG, " end " + end);
            String currentPatch = currentVSFVersion.substring(end - 2, end);
            Log.d(TAG, " currentpatch " + currentPatch);
            String updatePatch = updateVSFVersion.substring(end - 2, end);
            Log.d(TAG, " updatePatch " + updatePatch);
            if (currentPatch.equals(updatePatch)) {
                updateTypeVSF = 102;
            } else {
                updateTypeVSF = 101;
            }
        }

        int updateTypePLM = 102;
        String currentPLMVersion = DeviceInfoUtils.getVersionName("com.samsung.svoice.sync");
        Log.d(TAG, " currentPLMVersion " + currentPLMVersion);
        final String updatePLMVersion = mPreferences.getString("update_version_plm", null);
        if (updatePLMVersion != null) {
            Log.d(TAG, " updatePLMVersion " + updatePLMVersion);
            int end = currentPLMVersion.indexOf('-');
            Log.d(TAG, " end " + end);
            String currentPatch = currentPLMVersion.substring(end - 2, end);
            Log.d(TAG, " currentpatch " + currentPatch);
            String updatePatch = updatePLMVersion.substring(end - 2, end);
            Log.d(TAG, " updatePatch " + updatePatch);
            if (currentPatch.equals(updatePatch)) {
                updateTypePLM = 102;
            } else {
                updateTypePLM = 101;
            }
        }

        if (updateTypePLM != 101 && updateTypeVSF != 101) {
            return 102;
        } else {
            return 101;
        }
    }
}

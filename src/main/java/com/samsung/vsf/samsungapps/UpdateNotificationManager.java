/*
 * Shows the optional-update notification and drives downloads of the two stub packages, each with
 * its own progress notification. downloadPackages copies the list kept by UpdateManager and either
 * starts StubUpdateService or calls downloadPackage, which posts a progress notification and
 * starts a DownloadThread. The thread reports back through sendAppSize, sendDownloadRatio and
 * sendDownloadStatus. These update the builders, a Settings.System upgrade flag and the local
 * package list. When the sync package finishes while packages remain listed, the svoice package is
 * downloaded next, so the two downloads run one after the other.
 */
package com.samsung.vsf.samsungapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.svoice.R;
import com.samsung.vsf.utils.DeviceInfoUtils;

import java.util.ArrayList;

public class UpdateNotificationManager implements UpdateCheckThread.OnStubUpdateListener {
	private final String TAG = UpdateNotificationManager.class.getName();
	/**
	 * Overwritten on every getInstance call, while notificationManager keeps the service obtained
	 * from the first context.
	 */
	private static Context mContext = null;
	private static UpdateNotificationManager mUpdateManager = null;
	private NotificationManager notificationManager;
	/**
	 * Separate ids let each package's progress notification and the upgrade prompt be updated or
	 * cancelled on their own.
	 */
	private final int SVOICE_PACKAGE_ID = 1;
	private final int PLM_PACKAGE_ID = 2;
	private final int UPGRADE_NOTI_ID = 3;
	private Notification.Builder mSVoiceBuilder = null;
	private Notification.Builder nPLMBuilder = null;
	private Notification.Builder mUpgradeAvailableNotiBuilder;

	/**
	 * Sizes are in megabytes rounded to two places. They stay 0 until sendAppSize reports, so
	 * early progress text shows 0.0MB.
	 */
	private double svoiceAppSize = 0;
	private double plmAppSize = 0;
	private ArrayList<String> availablePackages;
	/**
	 * Equal to 1,048,576 bytes.
	 */
	private final double MEGABYTE = 1024.0 * 1024.0;

	public UpdateNotificationManager(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		availablePackages = new ArrayList<String>();
	}

	public static UpdateNotificationManager getInstance(Context context) {
		mContext = context;
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateNotificationManager(context);
		}
		return mUpdateManager;
	}

	public void showOptionalUpdateNotification() {
		ApplicationInfo ai = mContext.getApplicationInfo();
		String applicationName = ai.loadLabel(mContext.getPackageManager())
				.toString();
		// Auto-cancel removes the prompt once it is tapped. The intent flags bring an existing
		// StubUpdateActivity in the task to the top instead of stacking another.
		mUpgradeAvailableNotiBuilder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download_anim0)
				.setAutoCancel(true)
				.setContentTitle(mContext.getResources().getString(R.string.optional_update_message));
		Intent notificationIntent = new Intent(mContext,StubUpdateActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		mUpgradeAvailableNotiBuilder.setContentIntent(intent);
		notificationManager.notify(UPGRADE_NOTI_ID,mUpgradeAvailableNotiBuilder.build() );
	}

	public void downloadPackages() {
		if (DeviceInfoUtils.isWifiConnected(mContext)) {
			Log.d(TAG,"Starting download stub packages!!");
			// This copy replaces the local list, and the completion cases later shrink it to
			// decide whether a second download follows.
			availablePackages = UpdateManager.getInstance().getAvailablePackages();
			// Two or more packages go to StubUpdateService and exactly one is downloaded here. An
			// empty list still downloads the svoice package.
			if (availablePackages.size() >= 2) {
				Intent intent = new Intent(mContext, StubUpdateService.class);
				mContext.startService(intent);
			} else {
				if (availablePackages.size() == 1) {
					downloadPackage(availablePackages.get(0));
				} else {
					downloadPackage("com.samsung.android.svoice");
				}
			}
		} else {
			Log.d(TAG,"Wi-fi is not connected so can not download stub packages!!");
		}
	}

	public void downloadPackage(String packageName) {
		Log.d(TAG, "downloadPackage = " + packageName);
		// Any package other than svoice gets the PLM notification. The builders created here are
		// needed by the thread's status and ratio callbacks, so they come before it starts.
		DownloadThread thread = new DownloadThread(mContext, packageName, this);
		if ("com.samsung.android.svoice".equals(packageName)) {
			showVoiceServiceProgressNotification();
		} else {
			showPLMProgressNotification();
		}
		thread.start();
	}

	private void showVoiceServiceProgressNotification() {
		mSVoiceBuilder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download_anim0)
				.setOngoing(true).setContentTitle(mContext.getResources().getString(com.samsung.velvet.R.string.app_name));
		

		notificationManager.notify(SVOICE_PACKAGE_ID, mSVoiceBuilder.build());
	}

	private void showPLMProgressNotification() {
		nPLMBuilder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download_anim0)
				.setOngoing(true)
				.setContentTitle(mContext.getResources().getString(R.string.plm_app_name));
		notificationManager.notify(PLM_PACKAGE_ID, nPLMBuilder.build());
	}

	@Override
	public void sendDownloadStatus(String packageName, int status) {
		Log.d(TAG,"sendDownloadStatus :: Package Name : " + packageName + " ; status = "+ status);
		boolean result;
		// Status 1 sets the upgrade flag to 1, while 8, 12, 9, 10 and 4 set it to 0. Status 3 only
		// shows the installing text on that package's notification.
		switch (status) {
		case 1:
			Settings.System.putInt(mContext.getContentResolver(),"voiceservicefwk_upgrade_status", 1);
			Log.d(TAG,"sendDownloadStatus result: 1");
			break;
		case 3:
			if ("com.samsung.android.svoice".equals(packageName)) {
				mSVoiceBuilder.setContentText(mContext.getResources().getString(R.string.installing));
				notificationManager.notify(SVOICE_PACKAGE_ID,mSVoiceBuilder.build());
			} else {
				nPLMBuilder.setContentText(mContext.getResources().getString(R.string.installing));
				notificationManager.notify(PLM_PACKAGE_ID, nPLMBuilder.build());
			}
			break;
		// After the sync package ends with 8 or 12, the svoice download starts only if a package
		// is still listed and Wi-Fi is on. If the stored context is a StubUpdateService, that
		// service is then stopped.
		case 8: //fall through
		case 12:
			Settings.System.putInt(mContext.getContentResolver(),"voiceservicefwk_upgrade_status", 0);
			Log.d(TAG,"sendDownloadStatus result : 0");
			if (availablePackages.indexOf(packageName) >= 0) availablePackages.remove(availablePackages.get(availablePackages.indexOf(packageName)));
			if ("com.samsung.svoice.sync".equals(packageName)) {
				notificationManager.cancel(PLM_PACKAGE_ID);
				if( !availablePackages.isEmpty() && DeviceInfoUtils.isWifiConnected(mContext))
					downloadPackage("com.samsung.android.svoice");
				/*try to stop*/ 
				if(mContext instanceof StubUpdateService) ((StubUpdateService) mContext).stopSelf(); 
			} else if ("com.samsung.android.svoice".equals(packageName)) notificationManager.cancel(SVOICE_PACKAGE_ID);
			break;
		case 9:
		case 10://Fall Through
			Settings.System.putInt(mContext.getContentResolver(),"voiceservicefwk_upgrade_status", 0);
			Log.d(TAG,"sendDownloadStatus result : 0");
			break;
		// Also removes the package from UpdateManager's list, so both lists drop it. Unlike the
		// 8/12 case, the follow-up svoice download does not check Wi-Fi and no service is stopped.
		case 4:
			result =Settings.System.putInt(mContext.getContentResolver(),"voiceservicefwk_upgrade_status", 0);
			Log.d(TAG,"sendDownloadStatus result : 0");
			if (availablePackages.indexOf(packageName) >= 0) availablePackages.remove(availablePackages.get(availablePackages.indexOf(packageName)));
		    UpdateManager.getInstance().setDownloadSuccess(packageName);
			if ("com.samsung.svoice.sync".equals(packageName)) {
				notificationManager.cancel(PLM_PACKAGE_ID);
				if( !availablePackages.isEmpty() ) downloadPackage("com.samsung.android.svoice");
			} else if( "com.samsung.android.svoice".equals(packageName))  {
				Log.d(TAG,"sendDownloadStatus install finish close notofication :"+result);
				notificationManager.cancel(SVOICE_PACKAGE_ID);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void sendDownloadRatio(String packageName, int status) {
		Log.d(TAG, "Package Name : " + packageName + " ; Ratio = " + status);
		// The ratio is a percentage of a bar of 100. Example: svoiceAppSize 12.5 and ratio 37 give
		// 4.625, and Math.round(462.5) is 463, giving 4.63 and the text "[4.63MB/12.5MB] 37%".
		// Other package names change nothing.
		switch (packageName) {
		case "com.samsung.android.svoice":
			mSVoiceBuilder.setProgress(100, status, false);
			double svoiceDownloadSize = (svoiceAppSize * status) / 100;
			double roundOffSVoiceSize = (double) Math
					.round((svoiceDownloadSize) * 100) / 100;
			String svoiceProgress = "[" + roundOffSVoiceSize + "MB" + "/"
					+ svoiceAppSize + "MB" + "] " + status + "%";
			mSVoiceBuilder.setContentText(svoiceProgress);
			notificationManager.notify(SVOICE_PACKAGE_ID, mSVoiceBuilder.build());
			break;
		case "com.samsung.svoice.sync":
			nPLMBuilder.setProgress(100, status, false);
			double plmDownloadSize = (plmAppSize * status) / 100;
			double roundOffPLMSize = (double) Math.round((plmDownloadSize) * 100) / 100;
			String plmProgress = "[" + roundOffPLMSize + "MB" + "/" + plmAppSize + "MB"
					+ "] " + status + "%";
			nPLMBuilder.setContentText(plmProgress);
			notificationManager.notify(PLM_PACKAGE_ID, nPLMBuilder.build());
			break;
		}
	}

	@Override
	public void sendAppSize(String packageName, long size) {
		Log.d(TAG, "sendAppSize() :: Package Name : " + packageName + " ; Size = " + size);
		// Other package names are ignored, and the stored sizes stay unchanged.
		switch (packageName) {
		case "com.samsung.android.svoice":
			svoiceAppSize = getSizeInMb(size);
			break;
		case "com.samsung.svoice.sync":
			plmAppSize = getSizeInMb(size);
			break;
		}

	}

	/**
	 * Rounds to two decimal places. Example: 3,000,000 bytes is 2.861 MB, and
	 * Math.round(286.1)/100 gives 2.86.
	 */
	protected double getSizeInMb(long bytes) {
		double sizeInMB = bytes / MEGABYTE;
		return (double) Math.round(sizeInMB * 100) / 100;
	}

}

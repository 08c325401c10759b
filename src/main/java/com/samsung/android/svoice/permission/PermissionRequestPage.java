/*
 * Checks whether the app holds each permission in PERMISSIONS_PLM and, if any are missing, posts a
 * notification (id 0) that lists the groups of the missing permissions. checkForPermissions must
 * run first, because it sets mContext and permissions, which showNotification and its helpers
 * read. Tapping the notification body opens the app's details settings page directly. Its Settings
 * action goes through NotificationActivity, which opens the same page and cancels the
 * notification. All text comes through getString, which resolves strings against the current
 * default locale.
 */
package com.samsung.android.svoice.permission;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.samsung.android.svoice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All Permissions will be requested in the Notification.
 */
public class PermissionRequestPage {

    /**
     * Names of the missing permissions, rebuilt from scratch on each checkForPermissions call.
     */
    private List<String> permissions;
    private Context mContext;
    private final static String TAG = "ASR service PR Page ";
    public final static String[] PERMISSIONS_PLM = {
            android.Manifest.permission.RECORD_AUDIO
    };
    public final static String[] PERMISSIONS_VSF = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_PHONE_STATE
    };

    /**
     * A notification is posted only when at least one permission is missing; when all are granted,
     * nothing is shown.
     */
    public void checkForPermissions(Context context) {
        mContext = context;
        Log.i(TAG, " PermissionRequestPage");
        permissions = new ArrayList<String>();
        for (int i = 0; i < PERMISSIONS_PLM.length; i++) {
            if (!PermissionUtil.checkPermission(mContext, PERMISSIONS_PLM[i])) {
                permissions.add(PERMISSIONS_PLM[i]);
                Log.d(TAG, PERMISSIONS_PLM[i] + " permission not granted");
            }
        }
        if (permissions.size() > 0) {
            showNotification();
        }
        Log.i(TAG, "Request Permissions Size -> " + permissions.size());
    }

    /**
     * Shows the Notification to the user, if any permission is missing
     */
    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String applicationName = mContext.getApplicationInfo()
                .loadLabel(mContext.getPackageManager()).toString();
        Bitmap bmIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.svoice_service);
        Notification notification = new Notification.Builder(mContext)
                .setLargeIcon(bmIcon)
                .setSmallIcon(R.drawable.stat_sys_warning)
                .setContentTitle(
                        getString(R.string.permission_content_title, applicationName))
                .setContentText(
                        getString(R.string.permission_content_message_preview,
                                applicationName)).setContentIntent(getPendingIntent())
                .setStyle(
                        new Notification.BigTextStyle()
                                .bigText(getPermissionMessage(applicationName)))
                .addAction(android.R.drawable.screen_background_light_transparent,
                        getString(R.string.settings,null),
                        getSettingActionIntent()).build();

        // FLAG_INSISTENT makes the notification's sound repeat until it is cancelled or the shade
        // is opened. FLAG_AUTO_CANCEL removes the notification when its body is tapped.
        notification.flags |= Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Reposting with the same id replaces any earlier permission notification instead of
        // adding a second one.
        notificationManager.notify(0, notification);
    }


    /**
     * Builds the expanded notification text listing the labels of the missing permission groups
     */
    private String getPermissionMessage(String applicationName) {
        String permissionMessage = getString(R.string.permission_content_message,
                applicationName);
        StringBuilder permissionString = new StringBuilder(permissionMessage);
        permissionString.append("\n");
        ArrayList<String> permissionList = new ArrayList<String>();
        // Maps each permission to its group's label, and skips labels already in permissionList so
        // that two permissions from one group are named once.
        for (int i = 0; i < permissions.size(); i++) {
            try {
                PermissionInfo permissionInfo = mContext.getPackageManager()
                        .getPermissionInfo(permissions.get(i),
                                PackageManager.GET_META_DATA);

                PermissionGroupInfo permissionGroupInfo = mContext
                        .getPackageManager().getPermissionGroupInfo(
                                permissionInfo.group,
                                PackageManager.GET_META_DATA);

                // The label id is resolved against this app's own resources.
                String label = mContext.getResources().getString(
                        permissionGroupInfo.labelRes);
                if (!permissionList.contains(label)) {
                    permissionList.add(label);
                    permissionString.append(label);
                    permissionString.append(",");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Permission not found " + e.getMessage());
            }

        }
        // Drops the trailing comma: labels A and B give "message\nA,B," and then "message\nA,B".
        // If no label was added, this removes the "\n" instead.
        permissionString.deleteCharAt(permissionString.length() - 1);
        return permissionString.toString();
    }


    /**
     * Get the Pending Intent, to launch the Application settings page
     */
    private PendingIntent getPendingIntent() {

        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));

        PendingIntent pendingIntent = PendingIntent
                .getActivity(mContext, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private PendingIntent getSettingActionIntent() {
        Intent intent = new Intent();
        // Explicitly targets NotificationActivity, and the action set below is the exact string
        // that activity checks before doing any work.
        intent.setClassName("com.samsung.android.svoice",
                "com.samsung.android.svoice.permission.NotificationActivity");
        intent.setAction("com.samsung.android.svoice.SETTING_NOTIFICATION");
        PendingIntent pendingIntent = PendingIntent
                .getActivity(mContext, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Change the Locale, based on current system locale, instead of last selected locale
     */
    private String getString(int resourceId, String applicationName) {
        Configuration conf = mContext.getResources().getConfiguration();
        String systemLocale = Locale.getDefault().toString();
        Log.d(TAG, "System Locale :: " + systemLocale);
        // Splits the default locale's string form, so "en_US" gives language "en" and country
        // "US". "fr" gives country "". For "ja_JP_JP", only "ja" and "JP" are used.
        String[] localeParts = systemLocale.split("_");
        conf.locale = new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : "");

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Builds a separate Resources from the app's assets, the display metrics and the changed
        // configuration, so that strings load in that locale.
        Resources resources = new Resources(mContext.getAssets(), metrics, conf);

        // A non-null name is passed as the single format argument of the string; null loads the
        // string unformatted.
        if (applicationName != null) {
            return resources.getString(resourceId, applicationName);
        } else {
            return resources.getString(resourceId);
        }
    }
}

/*
 * Serves the Settings button on the permission notification. When started with the
 * SETTING_NOTIFICATION action, it opens this app's details page in system settings, sends a
 * close-system-dialogs broadcast and cancels the permission notification. Every launch, matching
 * or not, ends by finishing the activity at once.
 */
package com.samsung.android.svoice.permission;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

public class NotificationActivity extends Activity {
    private static final String TAG = "NotificationActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The action must match, ignoring case, the one set in
        // PermissionRequestPage.getSettingActionIntent; any other launch goes straight to finish.
        if (intent.getAction() != null
                && "com.samsung.android.svoice.SETTING_NOTIFICATION".equalsIgnoreCase(intent.getAction())) {
            Log.d(TAG, "com.samsung.android.svoice.SETTING_NOTIFICATION");
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Needed because the page is started from the application context rather than from
            // this activity.
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settings.addCategory(Intent.CATEGORY_DEFAULT);
            settings.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            Intent close_dialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getApplicationContext().startActivity(settings);
            getApplicationContext().sendBroadcast(close_dialog);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Id 0 is the id PermissionRequestPage posts its notification with, so this
                // removes that notification.
                notificationManager.cancel(0);
            }
        }
        finish();
    }
}

/*
 * Shows an update alert as soon as the activity is created, shaped by the UPDATE_TYPE intent
 * extra. Choosing the update button reports code 34 and asks the UpdateNotificationManager
 * singleton to download packages. In critical mode the cancel button or any other dismissal
 * reports code 16, while in normal mode "later" just closes. Every button ends in dialog.cancel,
 * which runs the cancel listener that finishes the activity.
 */
package com.samsung.vsf.samsungapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.svoice.R;
import com.samsung.vsf.core.SVClientInternal;

/**
 * this is the alert dialog activity that offers an update of the application
 */
public class StubUpdateActivity extends Activity {

    int mUpdateType;
    /**
     * Set before dialog.cancel in the button handlers, so the cancel listener that cancel triggers
     * knows a result was already reported.
     */
    boolean mResultReported;
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("StubUpdateActivity", "onCreate");
        // A missing extra means a normal update, so code 16 can only be reported when the caller
        // passes UPDATE_CRITICAL.
        mUpdateType = getIntent().getIntExtra(StubConstants.UPDATE_TYPE, StubConstants.UPDATE_NORMAL);
        setContentView(R.layout.permission_page);

        getWindow().setStatusBarColor(Color.TRANSPARENT);

        showUpdatePopup();
    }

    /**
     * shows alert popup for the update
     */
    private void showUpdatePopup() {
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        final String applicationName = getApplicationContext().getApplicationInfo()
                .loadLabel(getApplicationContext().getPackageManager()).toString();
        mAlertDialog.setTitle(getString(R.string.stub_update_title, applicationName));
        mAlertDialog.setMessage(getString(R.string.stub_update_message, applicationName));
        // Critical updates get a cancel button instead of "later"; after closing the dialog its
        // handler reports code 16 itself.
        if (mUpdateType == StubConstants.UPDATE_CRITICAL) {
            mAlertDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mResultReported = true;
                    dialog.cancel();
                    // report that the critical update dialog was cancelled
                    SVClientInternal.onError(16, null);
                }
            });
        } else {
            mAlertDialog.setPositiveButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        // Shown in both modes.
        mAlertDialog.setNegativeButton(R.string.help_about_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("StubUpdateActivity", "update clicked ");
                // report that the update download is starting
                SVClientInternal.onError(34, null);
                UpdateNotificationManager updateNotificationManager = UpdateNotificationManager.getInstance(StubUpdateActivity.this);
                updateNotificationManager.downloadPackages();
                mResultReported = true;
                dialog.cancel();
            }
        });

        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StubUpdateActivity.this.finish();
                // This is reached without a reported result only when the dialog closed some other
                // way, such as the back key, so code 16 is still sent exactly once.
                if (mUpdateType == StubConstants.UPDATE_CRITICAL && !mResultReported) {
                    // report that the critical update dialog was cancelled
                    SVClientInternal.onError(16, null);
                }
            }
        });
        mAlertDialog.show();
    }
}

/*
 * Installs an APK file through a PackageInstaller session and reports the outcome to an
 * OnInstalledPackaged listener. The constructor opens one full-install session for internal
 * storage. installPackage registers a session callback, streams the file into that session and
 * commits it. When the system reports that session finished, the callback stores 1 or -2 in the
 * shared returncode field and posts to a Handler, which calls the listener on the thread whose
 * Looper it was bound to at construction. One instance serves one install.
 */
package com.samsung.vsf.languagedownload;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.vsf.shared.logging.VSFLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public class ApplicationManager {
    private static final String TAG = "LPDMApplicationManager";
    private final Context mContext;
    private final PackageInstaller mPackageInstaller;
    /**
     * Stays -1 when session creation fails; installPackage checks it to report failure without
     * touching the installer.
     */
    private int mSessionId = -1;
    /**
     * Written by the session callback or by installPackage just before a message is posted, and
     * read by the handler: 1 means success, -2 means failure.
     */
    private int returncode;
    private OnInstalledPackaged onInstalledPackaged;
    private OnPackageDeleted onPackageDeleted;
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(onInstalledPackaged != null)
                onInstalledPackaged.packageInstalled(returncode);
        };
    };

    private Handler deleteHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(onPackageDeleted != null)
                onPackageDeleted.packageDeleted(returncode);
        }
    };

    public ApplicationManager(Context context) throws SecurityException,
            NoSuchMethodException {
        mContext = context;
        mPackageInstaller = mContext.getPackageManager().getPackageInstaller();
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);

        try {
            mSessionId = mPackageInstaller.createSession(params);
        } catch (IOException e) {
           VSFLog.info(TAG, "IOException ==> " + e.getMessage());
        }
    }

    /**
     * Must be set before the result message is handled, since a message that finds no listener is
     * dropped.
     */
    public void setOnInstalledPackaged(OnInstalledPackaged onInstalledPackaged) {
        this.onInstalledPackaged = onInstalledPackaged;
    }

    private class PackageInstallSessionCallBack extends PackageInstaller.SessionCallback{
        @Override
        public void onCreated(int sessionId) {
            Log.d(TAG, "onCreated >> "+sessionId);
        }

        @Override
        public void onBadgingChanged(int sessionId) {
            Log.d(TAG, "onBadgingChanged >> "+sessionId);
        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
            Log.d(TAG, "onActiveChanged >> "+sessionId + ", active : " + active);
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
            Log.d(TAG, "onProgressChanged >> "+sessionId + ", progress : " + progress);
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            Log.d(TAG, "onFinished >> "+sessionId + ", success : " + success);
            // The callback can hear about other sessions of the installer, so those are ignored;
            // for its own session it unregisters itself before reporting.
            if(sessionId != mSessionId) {
                return;
            }
            mPackageInstaller.unregisterSessionCallback(this);

            if(success) {
                returncode = 1;
            } else {
                returncode = -2;
            }
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    public void installPackage(final String apkFile)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        installPackage(new File(apkFile));
    }

    public void installPackage(final File apkFile)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Log.w(TAG, "installPackage start!!");


        if (!apkFile.exists()) {
            throw new IllegalArgumentException();
        }

        // Without a session, the failure code -2 goes through the same handler, so the listener is
        // called the same way as after a failed install.
        if(mSessionId != -1) {
            mPackageInstaller.registerSessionCallback(new PackageInstallSessionCallBack());
            writeSession(apkFile);
            commitSession();
        } else {
            returncode = -2;
            handler.sendMessage(handler.obtainMessage());
        }

        Log.w(TAG, "installPackage end!!");
    }

    private void commitSession() {
        Log.i(TAG, "commitSession");
        PackageInstaller.Session session = null;

        try {
            session = mPackageInstaller.openSession(mSessionId);
        } catch (IOException e) {
           VSFLog.info(TAG, "Exception ==> "+e.getMessage());
        }

        if(session != null) {

            Intent intent=new Intent();
            // The outcome is observed through the registered session callback, not through this
            // intent sender, which wraps an empty intent.
            PendingIntent pendingIntent =PendingIntent.getActivity(mContext, 0, intent, 0);
            session.commit(pendingIntent.getIntentSender());
            // Closing this handle does not cancel the committed session.
            session.close();

        }
    }

    private void writeSession(final File apkFile) {
        Log.i(TAG, "writeSession");
        long siezeBytes = apkFile.length();
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;

        try {
            try{
                session = mPackageInstaller.openSession(mSessionId);
                in = new FileInputStream(apkFile);
                // The whole file is declared as one entry of known length at offset 0, then copied
                // 100 bytes at a time; a 250-byte APK is written as reads of 100, 100 and 50 bytes
                // before read returns -1.
                out = session.openWrite("abcd", 0, siezeBytes);
                int total = 0;
                byte[] buffer = new byte[100];
                while ((total = in.read(buffer)) != -1) {
                    out.write(buffer, 0, total);
                }

                session.fsync(out);
            } catch (IOException e) {
               // A write error is only logged, and installPackage still commits the session
               // afterward.
               VSFLog.info(TAG, "Exception ==> "+e.getMessage());
            }
        } finally {
            // Streams are closed before the session handle, each in its own try so one failed
            // close does not skip the others.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                   VSFLog.info(TAG, "Exception while closing out ==> "+e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                   VSFLog.info(TAG, "Exception while closing in==> "+e.getMessage());
                }
            }

            if(session != null) {
                session.close();
            }
        }
    }
}

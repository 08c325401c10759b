/*
 * Runs a download and then an install on background threads. start asks PackageManager for the
 * pack and only when the lookup throws NameNotFoundException starts a download thread with this
 * object as listener. A successful download hands locale and store signature to an installer
 * thread; a cancel, a download error or an install error all go to notifyFail. Each callback reads
 * mListener once into a local, so a concurrent unregister cannot null it between check and call;
 * download progress is only logged.
 */
package com.samsung.vsf.languagedownload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Gets the language pack of a locale onto the device: LPDownloadThread downloads it from the
 * store, then LPInstallerThread checks its signature and installs it. A pack that is already
 * installed is left alone. The listener, when one is set, hears the install start and its end.
 */
public class LanguageDownloadManager implements IDownloadManager, OnDownloadListener,
        LPStubThread.OnInstallationListener {

    private static final String TAG = "LanguageDownloadManager";

    private final Context mContext;

    /**
     * Volatile because the callbacks run on the worker threads while set and unregister may run on
     * another thread.
     */
    private volatile OnLanguageDownloadListener mListener;

    public LanguageDownloadManager(Context context) {
        mContext = context;
    }

    @Override
    public void setDownloadListener(OnLanguageDownloadListener listener) {
        mListener = listener;
    }

    @Override
    public void unregisterDownloadListener() {
        mListener = null;
    }

    /**
     * locale in the service form, e.g. "en_US".
     */
    @Override
    public void start(String locale) {
        String packageName = LPStubThread.LANGUAGE_PACK_PACKAGE_PREFIX + locale;
        try {
            // Throws NameNotFoundException when the package is absent, the only way to reach the
            // download below.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            Log.i(TAG, packageName + " is installed");
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "download " + packageName);
        }
        // Each call starts a new thread with no guard, so two calls for the same missing locale
        // start two downloads.
        new LPDownloadThread(mContext, locale, this).start();
    }

    @Override
    public void onDownloadStart(Result.D result) {
        Log.d(TAG, "onDownloadStart " + result.getLocale() + " size(KB) " + result.getAppSize());
    }

    @Override
    public void onDownloadPartialResults(Result.D result) {
        Log.d(TAG, "onDownloadPartialResults " + result.getLocale() + " " + result.getRatio() + "%");
    }

    @Override
    public void onDownloadCancelled(String locale) {
        Log.i(TAG, "onDownloadCancelled " + locale);
        notifyFail(locale);
    }

    @Override
    public void onDownloadSuccess(Result.D result) {
        Log.i(TAG, "onDownloadSuccess " + result.getLocale());
        // The install gets its own thread, started from within the download thread's callback.
        new LPInstallerThread(mContext, result.getLocale(), result.getSignature(), this).start();
    }

    @Override
    public void onDownloadError(Result.D result) {
        Log.e(TAG, "onDownloadError " + result.getLocale() + " " + result.getErrorType() + " "
                + result.getExceptionMessage());
        notifyFail(result.getLocale());
    }

    @Override
    public void onInstallingStart(String locale) {
        OnLanguageDownloadListener listener = mListener;
        if (listener != null) {
            listener.onInstallationStart(locale);
        }
    }

    @Override
    public void onInstalled(String locale) {
        OnLanguageDownloadListener listener = mListener;
        if (listener != null) {
            listener.onInstallationSuccess(locale);
        }
    }

    @Override
    public void onInstallationError(Result.I error) {
        Log.e(TAG, "onInstallationError " + error.getLocale() + " " + error.getErrorType() + " "
                + error.getExceptionMessage());
        notifyFail(error.getLocale());
    }

    /**
     * Download and install failures both end here, so the listener hears onInstallationFail for
     * either; with no listener set nothing is sent.
     */
    private void notifyFail(String locale) {
        OnLanguageDownloadListener listener = mListener;
        if (listener != null) {
            listener.onInstallationFail(locale);
        }
    }
}

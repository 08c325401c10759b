/*
 * Runs on its own thread to verify and install a downloaded language-pack APK, reporting progress
 * and errors to an OnInstallationListener. run prepares a Looper, removes the .checkfileV marker
 * file and calls installApk. installApk checks that the downloaded file exists, compares its
 * signing certificate's signature with the one from the server, and hands the file to an
 * ApplicationManager. That manager is built on this thread after Looper.prepare, so its result
 * arrives through this thread's message loop, and the result callback ends the loop.
 */
package com.samsung.vsf.languagedownload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LPInstallerThread extends LPStubThread {
    private LPStubThread.OnInstallationListener mListener;
    private final String mSignatureFromServer;

    LPInstallerThread(Context context, String locale, String signatureFromServer, LPStubThread.OnInstallationListener listener) {
        super(context, locale, "LPInstallerThread");
        mSignatureFromServer = signatureFromServer;
        mListener = listener;
    }

    @Override
    public void run() {
        Looper.prepare();

        HFileUtil checkVesrsionFile = new HFileUtil(mContext, ".checkfileV");
        checkVesrsionFile.prepare();
        if(checkVesrsionFile.exists())
            checkVesrsionFile.delete();

        // The loop starts only when the file was handed to the installer; after any earlier
        // failure the error has already been reported and the thread ends.
        if (installApk()) {
            Looper.loop();
        }
    }

    private boolean installApk() {
        File folder = new File(mHFileUtil.getAbsolutePath());
        Log.i(TAG, "installApk " + mHFileUtil.getAbsolutePath());

        boolean result = true;

        if (!folder.exists()) {
            result = false;

            // folder holds the APK file path itself, so this reports a missing download.
            notifyError(Result.I.InstallError.FILE_DOES_NOT_EXISTS);
        } else {
            try {
                final ApplicationManager mgr = new ApplicationManager(mContext);
                mgr.setOnInstalledPackaged(new OnInstalledPackaged() {
                    @Override
                    public void packageInstalled(int returnCode) {
                        // 1 and -2 are the only codes ApplicationManager sends. Both delete and
                        // release the downloaded file, while any other code reports an error and
                        // keeps it.
                        if (returnCode == 1) {
                            mListener.onInstalled(mLocale);
                            mHFileUtil.delete();
                            mHFileUtil.release();
                        } else if (returnCode == -2) {
                            notifyError(Result.I.InstallError.RETURN_CODE_ERROR);
                            mHFileUtil.delete();
                            mHFileUtil.release();
                        } else {
                            notifyError(Result.I.InstallError.RETURN_CODE_ERROR);
                        }

                        // Clearing the listener and quitting the Looper end this thread once the
                        // single result is handled; quitSafely still runs messages already due.
                        mListener = null;

                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quitSafely();
                        }

                        Log.d(TAG, "returnCode = " + Integer.toString(returnCode));
                    }
                });

                result = validateSignature(mHFileUtil.getAbsolutePath(), mSignatureFromServer);
                Log.i(TAG, "validateSignature >> " + result);
                if (result) {
                    mListener.onInstallingStart(mLocale);
                    // installPackage returns before the outcome is known; the outcome arrives
                    // later through packageInstalled once run enters the loop.
                    mgr.installPackage(mHFileUtil.getAbsolutePath());
                } else {
                    notifyError(Result.I.InstallError.SIGNATURE_INVALID);
                }
            } catch (SecurityException e) {
                // Each catch reports CAUGHT_EXCEPTIONS with the exception's message and makes
                // installApk return false, so run does not enter the loop.
                result = false;
                Log.d(TAG, "SecurityException " + e.getMessage());
                notifyException(e.getMessage());
            } catch (NoSuchMethodException e) {
                result = false;
                Log.d(TAG, "NoSuchMethodException " + e.getMessage());
                notifyException(e.getMessage());
            } catch (IllegalArgumentException e) {
                result = false;
                Log.d(TAG, "IllegalArgumentException " + e.getMessage());
                notifyException(e.getMessage());
            } catch (IllegalAccessException e) {
                result = false;
                Log.d(TAG, "IllegalAccessException " + e.getMessage());
                notifyException(e.getMessage());
            } catch (InvocationTargetException e) {
                result = false;
                Log.d(TAG, "InvocationTargetException " + e.getMessage());
                notifyException(e.getMessage());
            } catch (Exception e) {
                result = false;
                Log.d(TAG, "Exception " + e.getMessage());
                notifyException(e.getMessage());
            }
        }

       return result;
    }

    private boolean validateSignature(String apkFilePath, String signatureFromServer) {
        try {
            PackageManager pm = mContext.getPackageManager();
            final PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            if (pi != null) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

                // Only the first signer's certificate is compared.
                byte[] cert = pi.signatures[0].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);
                X509Certificate signInfo = (X509Certificate) certFactory.generateCertificate(input);

                if(signInfo != null) {
                    StringBuilder sigBuilder = new StringBuilder();
                    // Each signature byte is appended as its signed decimal value with no
                    // separator, so bytes 0x30 and 0xFF give "48-1"; the server value must use the
                    // same text form.
                    for(byte b:signInfo.getSignature())
                        sigBuilder.append(b);

                    String signatureFromApk = sigBuilder.toString();
                    return signatureFromServer.equals(signatureFromApk);
                }
            }
        } catch (Exception e) {
            // On failure the exception is reported here and false is returned, so installApk then
            // also reports SIGNATURE_INVALID.
            Log.e(TAG, e.getMessage());
            notifyException(e.getMessage());
        }

        return false;
    }

    private void notifyError(Result.I.InstallError e) {
        Result.I error = new Result.I(mLocale);
        error.setErrorType(e);
        mListener.onInstallationError(error);
    }

    private void notifyException(String eMsg) {
        Result.I error = new Result.I(mLocale);
        error.setErrorType(Result.I.InstallError.CAUGHT_EXCEPTIONS);
        error.setExceptionMessage(eMsg);
        mListener.onInstallationError(error);
    }
}

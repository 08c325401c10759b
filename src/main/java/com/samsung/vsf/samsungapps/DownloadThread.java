/*
 * Builds a stub-download request URL from device and network details and passes it to
 * checkDownload. run picks a country and network code pair by connection type. When nothing is
 * connected it reports a network error to the listener and stops. Otherwise it may swap the base
 * URL through getUrlForCTC, then appends the query parameters.
 */
package com.samsung.vsf.samsungapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * encapsulates logic for downloading a stub package
 */
public class DownloadThread extends StubThread {
    private static final String TAG = "DownloadThread";

    /**
     * These are copies of the package name and listener that are also given to the superclass
     * constructor; run uses them for the query and the error report.
     */
    private String mPackageName;
    private UpdateCheckThread.OnStubUpdateListener stubUpdateListener;

    public DownloadThread(Context context, String packageName, UpdateCheckThread.OnStubUpdateListener listener) {
        super(context, packageName, listener);
        mPackageName = packageName;
        stubUpdateListener = listener;
    }

    /**
     * executes logic for downloading the package
     */
    @Override
    public void run() {

        String MCC;
        String MNC;

        Log.d("StubUpdateActivity", "update clicked ");
        String szModel = Build.MODEL;

        // Removes the first "SAMSUNG-" occurrence, so a model "SAMSUNG-ABC" is sent as "ABC".
        if (szModel != null && szModel.contains("SAMSUNG-")) {
            szModel = szModel.replaceFirst("SAMSUNG-", "");
        }

        ConnectivityManager cManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernet = cManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        // Wi-Fi wins over mobile, and mobile over Ethernet. Only the mobile branch reads the real
        // codes, so with Wi-Fi and mobile both up the fixed pair is sent.
        if (wifi != null && wifi.isConnected()) {
            MCC = "505";
            MNC = "00";
        } else if (mobile != null && mobile.isConnected()) {
            MCC = getMCC();
            MNC = getMNC();
        } else if (ethernet != null && ethernet.isConnected()) {
            MCC = "505";
            MNC = "00";
        } else {
            // With no connected network the listener gets STATUS_ERROR_NETWORK and no request is
            // made.
            Log.e(TAG, "Download Connection failed");
            stubUpdateListener.sendDownloadStatus(mPackageName, StubConstants.STATUS_ERROR_NETWORK);
            return;
        }

        String server_url = System.getProperty("vsf.store", "https://vas.stubstore.example") + "/stub/stubDownload.as";
        // For CTC
        if (MCC.equals("460") && MNC.equals("03")) {
            // The fixed pair is 505/00, so this branch is reachable only over mobile; on failure
            // the default base URL is kept.
            if ( getUrlForCTC(System.getProperty("vsf.store", "https://cn-ms.stubstore.example") + "/getCNVasURL.as") ) {
                server_url = mDownloadUriCTC;
                Log.d(TAG, "Download CTC get URL OK!! ");
            } else {
                Log.d(TAG, "Download CTC get URL fail!! ");
            }
        }

        // Each value is appended in this fixed order (model and CSC URI-encoded), after the chosen base URL.
        server_url = server_url + "?appId=" + mPackageName;
        server_url = server_url + "&encImei=" + getIMEI();
        server_url = server_url + "&deviceId=" + Uri.encode(szModel);
        server_url = server_url + "&mcc=" + MCC;
        server_url = server_url + "&mnc=" + MNC;
        server_url = server_url + "&csc=" + Uri.encode(getCSC());
        server_url = server_url + "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
        server_url = server_url + "&pd=" + getPD();

        checkDownload(server_url);
        Log.d(TAG, "checkDownload complete");
    }
}

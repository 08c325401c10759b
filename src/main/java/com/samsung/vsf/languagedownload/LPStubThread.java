/*
 * Common setup for the language pack worker threads: the constructor derives the pack name and its
 * file from the locale and calls prepare on HFileUtil. getUrlForCTC makes a blocking HTTP GET,
 * scans the XML reply for the first serverURL element holding text, and stores the update-check
 * and download endpoints in protected fields for subclasses. Subclasses report install progress
 * through OnInstallationListener.
 */
package com.samsung.vsf.languagedownload;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base of the language pack threads. The pack of a locale is the package
 * "com.sec.svoice.lang.<locale>"; its APK is downloaded into the app's files as
 * "<package>.trancsli", where the installer thread picks it up.
 */
abstract class LPStubThread extends Thread {

    static final String LANGUAGE_PACK_PACKAGE_PREFIX = "com.sec.svoice.lang.";

    /**
     * Connect and read timeout in milliseconds, two minutes each.
     */
    private static final int CTC_TIMEOUT = 120000;

    /**
     * Set to the thread name, so log lines are tagged per thread.
     */
    protected String TAG;

    protected Context mContext;

    protected String mLocale;

    protected String localePackage;

    protected HFileUtil mHFileUtil;

    /**
     * Both URL fields stay empty until getUrlForCTC succeeds.
     */
    protected String mUpdateUriCTC = "";

    protected String mDownloadUriCTC = "";

    interface OnInstallationListener {
        void onInstalled(String locale);

        void onInstallingStart(String locale);

        void onInstallationError(Result.I error);
    }

    LPStubThread(Context context, String locale, String threadName) {
        super(threadName);
        TAG = threadName;
        mContext = context;
        mLocale = locale;
        localePackage = LANGUAGE_PACK_PACKAGE_PREFIX + locale;
        mHFileUtil = new HFileUtil(context, localePackage + ".trancsli");
        // Runs in the constructor, on the creating thread, not in run().
        mHFileUtil.prepare();
    }

    /**
     * Asks the CTC store front for its server and sets the check and download URLs from the
     * answer's serverURL. False when no server URL could be read.
     */
    protected boolean getUrlForCTC(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CTC_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, CTC_TIMEOUT);
        InputStream in = null;
        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            in = response.getEntity().getContent();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                // next() is called only once the tag matches, to step into its content; if that is
                // not TEXT, as with an empty element, the loop moves on from there.
                if (parserEvent == XmlPullParser.START_TAG && "serverURL".equals(parser.getName())
                        && parser.next() == XmlPullParser.TEXT) {
                    String serverUrl = parser.getText();
                    mUpdateUriCTC = "http://" + serverUrl + "/stub/stubUpdateCheck.as";
                    mDownloadUriCTC = "https://" + serverUrl + "/stub/stubDownload.as";
                    // Returning inside try still runs finally, so the stream is closed and the
                    // client shut down.
                    return true;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
            // Any failure, network or parse, is logged and falls through to false, leaving the URL
            // fields as they were.
            Log.d(TAG, "getUrlForCTC Exception " + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.toString());
            }
            // Releases the client's connections on every path, success included.
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }
}

/*
 * Downloads a language package for one locale on its own thread. run() works out an MCC/MNC pair
 * from whichever network is connected, builds the query URL and passes it to download().
 * download() streams an XML reply from the server and, each time a downloadURI element closes,
 * probes the package size and then writes the package into the file that mHFileUtil names.
 * Progress, start and success all go to the listener through the one shared successResult, while
 * each error gets a fresh Result.D. cancel() may be called from another thread and is seen between
 * chunks.
 */
package com.samsung.vsf.languagedownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.util.Log;

import com.samsung.vsf.utils.DeviceInfoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Relies on inherited state from LPStubThread: mContext, mLocale, TAG, localePackage, mHFileUtil
 * and getUrlForCTC. Each instance is bound to one locale.
 */
class LPDownloadThread extends LPStubThread {

    /**
     * Volatile, so a cancel() made on another thread is seen by the copy loops without locking;
     * once set it is never cleared.
     */
    private volatile boolean mFlagCancel = false;
    /**
     * Every callback goes through this listener, so it must be non-null until run() ends; run()
     * sets it to null afterwards.
     */
    private OnDownloadListener mDownloadListener;
    /**
     * One object for the whole run that collects app size, signature and ratio, so the start,
     * partial and success callbacks all receive the same, updated instance.
     */
    private Result.D successResult;

    /**
     * The thread name is passed to the super constructor; successResult is built after mLocale is
     * set so it carries the locale.
     */
    LPDownloadThread(Context context, String locale, OnDownloadListener downloadListener) {
        super(context, locale, "LPDownLoadThread");
        mLocale = locale;
        mDownloadListener = downloadListener;
        successResult = new Result.D(mLocale);
    }

    /**
     * Order matters: the network check must succeed before any URL is built, and the store base
     * URL may be swapped before the query parameters are appended.
     */
    @Override
    public void run() {
        String szModel = Build.MODEL;
        // Drops the first occurrence of a fixed prefix from the model name, so only the bare model
        // is sent as deviceId.
        if (szModel != null && szModel.contains("SAMSUNG-")) {
            szModel = szModel.replaceFirst("SAMSUNG-", "");
        }

        String szMCC = "";
        String szMNC = "";

        // Wi-Fi is checked first, then mobile, then Ethernet, and the first connected one wins.
        // Only the mobile branch reads a real MCC/MNC from the device; the other two use the same
        // fixed pair.
        ConnectivityManager mConnMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetNetInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        if (null != wifiNetInfo && true == wifiNetInfo.isConnected()) {
            szMCC = "505";
            szMNC = "00";
        } else if (null != mobNetInfo && true == mobNetInfo.isConnected()) {
            szMCC = DeviceInfoUtils.getMCC();
            szMNC = DeviceInfoUtils.getMNC();
        } else if (null != ethernetNetInfo && true == ethernetNetInfo.isConnected()) {
            szMCC = "505";
            szMNC = "00";
        }
        else {
            // With no connected network, the listener gets NETWORK_ERROR and the thread ends
            // before any request is made.
            Log.e(TAG, "Download Connection failed");
            notifyError(Result.D.Error.NETWORK_ERROR);
            return;
        }

        // The base URL comes from the JVM system property vsf.store when it is set, or from the
        // default otherwise.
        String server_url = System.getProperty("vsf.store", "https://store.example") + "/stub/stubDownload.as";
        //for CTC Download URI getting.
        if (szMCC.equals("460") && szMNC.equals("03")) {
            // Because Wi-Fi and Ethernet use a different fixed pair, this branch can only be
            // reached on mobile data. When getUrlForCTC returns true, mDownloadUriCTC replaces the
            // whole base URL; on failure the default store URL is kept.
            if (getUrlForCTC(System.getProperty("vsf.store", "http://cn-store.example") + "/getCNVasURL.as")) {
                server_url = mDownloadUriCTC;
                Log.d(TAG, "Download CTC get URL OK!! ");
            } else
                Log.d(TAG, "Download CTC get URL fail!! ");
        }

        // Only deviceId and csc pass through Uri.encode; the other values are appended as they are
        // returned.
        server_url += "?appId=" + localePackage;
        server_url += "&encImei=" + DeviceInfoUtils.getIMEI();
        server_url += "&deviceId=" + Uri.encode(szModel);
        server_url += "&mcc=" + szMCC;
        server_url += "&mnc=" + szMNC;
        server_url += "&csc=" + Uri.encode(DeviceInfoUtils.getCSC());
        server_url += "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
        server_url += "&pd=" + DeviceInfoUtils.getPD();

        download(server_url);
        // download() makes every callback synchronously, so the listener is dropped only once they
        // are all done.
        mDownloadListener = null;
    }

    /**
     * Success is reported only after the finally block has closed the stream and shut down the
     * client, and only if the last downloadURI handled succeeded.
     */
    protected void download(String url) {
        Log.w(TAG, "LPStubThread::download : " + url);
        InputStream InStream = null;
        boolean isSuccess = false;
        HttpClient httpclient = null;
        BufferedWriter bw = null;

        try {
            // The XML is read as a stream of pull events, so actions can fire part-way through the
            // document.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // Holds the result code, and also the version name once that tag is read
            String appStatus = "";
            // appDataId and appStatus gather values from earlier tags until a closing downloadURI
            // uses them.
            String appDataId = "";
            String DownloadURI = "";

            URI uri = new URI(url);

            httpclient = new DefaultHttpClient();

            HttpParams params = httpclient.getParams();
            // Allows 10 s to connect and 30 s between reads for the descriptor request.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            HttpGet getRequest = new HttpGet(uri);
            getRequest.setURI(uri);

            HttpResponse response = httpclient.execute(getRequest);

            // The content stream is closed in finally, and the client is shut down after it.
            InStream = response.getEntity().getContent();

            parser.setInput(InStream, null);
            int parserEvent = parser.getEventType();
            // For each element of interest, parser.next() is called on START_TAG to read its text.
            // parserEvent still holds START_TAG, so the END_TAG check below does not fire for the
            // same event.
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (parserEvent == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("appId")) {
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            appDataId = parser.getText();
                            Log.i(TAG, "appId : " + appDataId);
                        }
                    }
                    // A value other than 1 sends RESULT_CODE_ERROR but parsing goes on. A
                    // non-numeric value makes parseInt throw, which ends up in the generic
                    // Exception handler.
                    if (tag.equals("resultCode")) {
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            appStatus = parser.getText();
                            if (1 != Integer.parseInt(appStatus)) {
                                notifyError(Result.D.Error.RESULT_CODE_ERROR);
                            }
                            Log.i(TAG, "StubDownload result : " + appStatus);
                        }
                    }
                    if (tag.equals("downloadURI")) {
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            // trimCDATA is applied to downloadURI and signature only.
                            DownloadURI = DeviceInfoUtils.trimCDATA(parser.getText());
                            Log.i(TAG, "downloadURI : " + DownloadURI);
                        }
                    }
                    // The version text is written into appStatus, so it then takes part in the "1"
                    // check made when downloadURI closes.
                    if (tag.equals("versionName")) {
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            appStatus = parser.getText();
                        }
                        HFileUtil checkVersionFile = new HFileUtil(mContext, ".checkfileV");
                        // The version is written only when the package file already exists and the
                        // .checkfileV marker does not, so the marker holds the first version
                        // recorded.
                        if (appStatus != null && mHFileUtil.exists() && !checkVersionFile.exists()) {
                            checkVersionFile.prepare();
                            bw = new BufferedWriter(new FileWriter(checkVersionFile.getFile()));
                            bw.write(appStatus);
                            bw.flush();
                            bw.close();
                        }
                    }
                    if (tag.equals("signature")) {
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            String mSignature = parser.getText();
                            mSignature = DeviceInfoUtils.trimCDATA(mSignature);
                            // The signature is kept on successResult so the final success callback
                            // carries it.
                            successResult.setSignature(mSignature);
                        }
                    }
                }
                if (parserEvent == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    // Acting on the closing tag means appId, resultCode and any other earlier
                    // siblings are already read. For example, resultCode 1 followed by a
                    // downloadURI triggers one size probe and then one download.
                    if (tag.equals("downloadURI")) {
                        Log.d(TAG, "start Apk download : " + url);
                        // The size probe sends its own GET and calls onDownloadStart; its result
                        // is not checked.
                        getAppSize(DownloadURI);
                        //For CTC with no wap proxy during LP downloading.
                        if ("46003".equals(SemSystemProperties.get("gsm.operator.numeric", ""))) {
                            // Chosen when the gsm.operator.numeric system property equals one
                            // fixed value; this path connects with Proxy.NO_PROXY.
                            isSuccess = downloadApkNoProxy(appStatus, DownloadURI);
                        } else {
                            isSuccess = downloadApk(appDataId, appStatus, DownloadURI);
                        }
                        // Clearing both fields means a later downloadURI in the same document
                        // needs its own resultCode of 1 before it can download.
                        appDataId = "";
                        appStatus = "";
                    }
                }
                // Advances to the next event, skipping past any text already read above.
                parserEvent = parser.next();
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, "CheckDownload_XmlPullParserException - " + e.getMessage());
            Log.d(TAG, "XmlPullParserException " + e.toString());
            notifyException(e.getMessage());
        } catch (SocketException e) {
            // SocketException and UnknownHostException are subclasses of IOException, so they must
            // be caught before it or their handlers would never run.
            Log.e(TAG, "CheckDownload_SocketException - " + e.getMessage());
            Log.d(TAG, "SocketException " + e.toString());
            notifyException(e.getMessage());
        } catch (UnknownHostException e) {
            Log.e(TAG, "CheckDownload_UnknownHostException - " + e.getMessage());
            Log.d(TAG, "UnknownHostException " + e.toString());
            notifyException(e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "CheckDownload_IOException - " + e.getMessage());
            Log.d(TAG, "IOException " + e.toString());
            notifyException(e.getMessage());
        } catch (URISyntaxException e) {
            Log.e(TAG, "CheckDownload_URISyntaxException - " + e.getMessage());
            Log.d(TAG, "URISyntaxException " + e.toString());
            notifyException(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "CheckDownload_Exception - " + e.getMessage());
            Log.d(TAG, "Exception " + e.toString());
            notifyException(e.getMessage());
        } finally {
            // Closing bw again is harmless if it was already closed after writing the version.
            try {
                if (InStream != null) {
                    InStream.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e.toString());
            }
            try {
                // Shutting down the connection manager releases the connection behind the
                // response.
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.toString());
            }
        }
        // A cancelled or failed download leaves isSuccess false, so no success callback follows an
        // error or cancel callback.
        if(isSuccess) {
            mDownloadListener.onDownloadSuccess(successResult);
        }
    }

    /**
     * Computes the full package size in bytes from the remaining length the server reports plus
     * the bytes already on disk. It reports that size in KB through onDownloadStart, and failures
     * go through notifyException. It returns true in every case.
     */
    protected boolean getAppSize(String url) {
        boolean isSuccess = true;
        // Uses shorter timeouts than the real download: 5 s to connect and 15 s between reads.
        long sizeTotal, sizeDownload = 0;
        HttpResponse response = null;

        HttpClient httpclient = new DefaultHttpClient();

        HttpParams params = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        HttpGet getRequest = new HttpGet();
        File mFile = mHFileUtil.getFile();

        // Ask only for the part not yet downloaded
        if (mFile.exists()) {
            long len = mFile.length();
            // For a 4096-byte partial file this sends "bytes=4096-", so the server returns only
            // the rest.
            getRequest.setHeader("Range", "bytes=" + len + "-");
        }

        try {
            sizeDownload = mFile.length();

            URI uri = new URI(url);
            getRequest.setURI(uri);
            response = httpclient.execute(getRequest);

            // Example: 1,048,576 remaining bytes plus 4096 on disk gives 1,052,672 bytes, and
            // 1,052,672 / 1024.0f is 1028.0 KB.
            sizeTotal = response.getEntity().getContentLength() + sizeDownload;

            successResult.setAppSize(sizeTotal / 1024.0f);
            mDownloadListener.onDownloadStart(successResult);

        }catch (SocketException e) {
            Log.e(TAG, "getAppSize_SocketException - " + e.getMessage());
            Log.d(TAG, "SocketException " + e.toString());
            notifyException(e.getMessage());
        } catch (UnknownHostException e) {
            Log.e(TAG, "getAppSize_UnknownHostException - " + e.getMessage());
            Log.d(TAG, "UnknownHostException " + e.toString());
            notifyException(e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "getAppSize_IOException - " + e.getMessage());
            Log.d(TAG, "IOException " + e.toString());
            notifyException(e.getMessage());
        } catch (URISyntaxException e) {
            Log.e(TAG, "getAppSize_URISyntaxException - " + e.getMessage());
            Log.d(TAG, "URISyntaxException " + e.toString());
            notifyException(e.getMessage());
        }catch (Exception e) {
            Log.e(TAG, "getAppSize_Exception - " + e.getMessage());
            Log.d(TAG, "Exception " + e.toString());
            notifyException(e.getMessage());
        }
        finally {
            try {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.toString());
            }
        }
        return isSuccess;
    }


    /**
     * Always restarts from an empty file; no Range header is sent. It returns true only when the
     * copy loop reaches end of stream.
     */
    private boolean downloadApkNoProxy(String appStatus, String DownloadURI) {
        Log.d(TAG, "downloadApkNoProxy");
        boolean isSuccess = false;
        // Runs only if the status text is exactly "1" and a URI is present; otherwise it returns
        // false without any callback.
        if (appStatus.equals("1") && !DownloadURI.isEmpty()) {
            long sizeDownload;
            double sizeTotal;
            InputStream inStream = null;
            FileOutputStream fOut = null;
            HttpClient httpclient = new DefaultHttpClient();


            HttpParams httpParams = httpclient.getParams();
            // Allows 120 s for both connecting and reading.
            int timeout = 120000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            HttpURLConnection conn = null;
            File mFile = mHFileUtil.getFile();
            // Deleting any partial file means File.length() below returns 0, so progress starts at
            // zero.
            if (mFile.exists()) {
                mFile.delete();
                Log.d(TAG, "file exists. so delete.");
            }

            try {
                sizeDownload = mFile.length();
                URL url = new URL(DownloadURI.toString());
                // Proxy.NO_PROXY makes this connection ignore any proxy configured on the device.
                conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                Log.d(TAG, "HttpURLConnection() : no proxy set");

                Log.d(TAG, "conn is connected!");
                conn.setReadTimeout(timeout);
                conn.setConnectTimeout(timeout);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // getResponseCode sends the request; the status is logged but not checked before
                // the body is read.
                int response = conn.getResponseCode();
                Log.e(TAG, "response : " + response);
                inStream = conn.getInputStream();
                // sizeTotal is a double here, so the ratio below uses floating-point division
                // before the cast to int.
                sizeTotal = conn.getContentLength() + sizeDownload;

                // MODE_APPEND writes onto the just-deleted file, which is therefore rebuilt from
                // scratch.
                fOut = mContext.openFileOutput(mHFileUtil.getFileName(), Context.MODE_APPEND);
                byte[] buffer = new byte[1024];

                int len1 = 0;
                mDownloadListener.onDownloadStart(successResult);
                while ((len1 = inStream.read(buffer)) > 0) {
                    // Checked after each read of up to 1024 bytes and before that chunk is
                    // written, so the last chunk read is dropped. onDownloadCancelled is sent
                    // instead of an error.
                    if (mFlagCancel==true) {
                        Log.e(TAG, "mFlagCancel = true, Cancel Download");
                        fOut.close();
                        inStream.close();
                        mDownloadListener.onDownloadCancelled(mLocale);
                        return isSuccess;
                    }

                    fOut.write(buffer, 0, len1);
                    sizeDownload += len1;
                    // Example: 512,000 of 1,024,000 bytes gives 100 × 512,000 / 1,024,000 = 50
                    // percent.
                    successResult.setRatio((int) (100L * sizeDownload / sizeTotal));
                    mDownloadListener.onDownloadPartialResults(successResult);
                }

            }  catch (MalformedURLException e) {
                // MalformedURLException and FileNotFoundException are both subclasses of
                // IOException, so they must be listed before it.
                Log.e(TAG, "downloadApkNoProxy IOException - " + e.getMessage());
                notifyException("downloadApkNoProxy IOException - " + e.getMessage());
                return false;
            } catch(FileNotFoundException e) {
                Log.e(TAG, "downloadApkNoProxy IOException - " + e.getMessage());
                notifyException("downloadApkNoProxy IOException - " + e.getMessage());
                return false;
            } catch (IOException e) {
                Log.e(TAG, "downloadApkNoProxy IOException - " + e.getMessage());
                notifyException("downloadApkNoProxy IOException - " + e.getMessage());
                return false;
            } finally {
                // Runs on cancel and on early returns too, so the connection and streams are
                // released on every exit path.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "IOException " + e.toString());
                }
                try {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception " + e.toString());
                }
            }
            Log.d(TAG, "downloadApkNoProxy Download complete.");
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Resumes a partial file when the server honours the Range header and restarts it when the
     * server sends the whole body. It returns true only after the copy reaches end of stream.
     */
    private boolean downloadApk(String appDataId, String appStatus, String DownloadURI) {
        Log.d(TAG, "downloadApk : " + appDataId + ";" + appStatus + ";" + DownloadURI);
        boolean isSuccess = false;
        // Same entry rule as downloadApkNoProxy: the status text must be exactly "1" and the URI
        // must be non-empty.
        if (appStatus.equals("1") && !DownloadURI.isEmpty()) {
            long sizeTotal, sizeDownload = 0;
            InputStream inStream = null;
            FileOutputStream fOut = null;
            HttpResponse response = null;

            HttpClient httpclient = new DefaultHttpClient();

            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            HttpGet getRequest = new HttpGet();
            File mFile = mHFileUtil.getFile();

            // Ask only for the part not yet downloaded
            if (mFile.exists()) {
                long len = mFile.length();
                // Same resume request as in getAppSize; the file is read again here because the
                // size probe does not write to it.
                getRequest.setHeader("Range", "bytes=" + len + "-");
            }

            try {
                sizeDownload = mFile.length();

                URI uri = new URI(DownloadURI);
                getRequest.setURI(uri);
                response = httpclient.execute(getRequest);
                int status = response.getStatusLine().getStatusCode();
                // Only 200 (full body) and 206 (partial content) are accepted; any other status is
                // reported as an exception and returns false.
                if (status != 200 && status != 206) {
                    Log.e(TAG, "downloadApk status - " + status);
                    notifyException("downloadApk status - " + status);
                    return false;
                }
                // A 200 means the server ignored the Range header and sent the whole file, so the
                // bytes counted on disk no longer count.
                if (status == 200) {
                    sizeDownload = 0;
                }

                inStream = response.getEntity().getContent();

                sizeTotal = response.getEntity().getContentLength() + sizeDownload;
                // With 206 the new bytes are appended after the existing ones; with 200,
                // MODE_PRIVATE overwrites the file from the start.
                fOut = mContext.openFileOutput(mHFileUtil.getFileName(), status == 206 ? Context.MODE_APPEND : Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];

                int len1 = 0;
                mDownloadListener.onDownloadStart(successResult);
                while ((len1 = inStream.read(buffer)) > 0) {
                    // On cancel, the partial file stays on disk, so a later run can resume it
                    // through the Range header.
                    if (mFlagCancel==true) {
                        Log.e(TAG, "Cancel Download");
                        fOut.close();
                        mDownloadListener.onDownloadCancelled(mLocale);
                        return isSuccess;
                    }
                    fOut.write(buffer, 0, len1);
                    sizeDownload += len1;
                    // Integer arithmetic: 100L × 307,200 / 1,228,800 gives 25, and the 100L keeps
                    // the product in long.
                    successResult.setRatio((int) (100L * sizeDownload / sizeTotal));
                    mDownloadListener.onDownloadPartialResults(successResult);
                }
                // Closing again in finally after this is harmless.
                fOut.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e.toString());
                Log.e(TAG, "downloadApk IOException - " + e.getMessage());
                notifyException("downloadApk IOException - " + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.toString());
                Log.e(TAG, "downloadApk Download fail - " + e.getMessage());
                notifyException("downloadApk Download fail - " + e.getMessage());
                return false;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        Log.d(TAG, "IOException " + e.toString());
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        Log.d(TAG, "IOException " + e.toString());
                    }
                }
                try {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception " + e.toString());
                }
            }
            Log.d(TAG, "downloadApk Download complete.");
            // Reached only when the loop ran to end of stream without a cancel or an exception.
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Only sets the flag. The download stops at its next chunk check, and a request that is still
     * connecting or parsing XML is not interrupted.
     */
    public void cancel() {
        mFlagCancel=true;
    }

    private void notifyError(Result.D.Error type) {
        // A fresh Result.D is built so that error reports never carry successResult's size, ratio
        // or signature.
        Result.D e = new Result.D(mLocale);
        e.setErrorType(type);
        mDownloadListener.onDownloadError(e);
    }

    private void notifyException(String eMsg) {
        Result.D e = new Result.D(mLocale);
        // Every caught exception is reported as CAUGHT_EXCEPTIONS together with its message text;
        // the exception type is visible only in the logs.
        e.setErrorType(Result.D.Error.CAUGHT_EXCEPTIONS);
        e.setExceptionMessage(eMsg);
        mDownloadListener.onDownloadError(e);
    }
}

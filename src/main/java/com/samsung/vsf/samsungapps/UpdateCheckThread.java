/*
 * Queries a store server about one package's update state and reports the outcome to an
 * OnStubUpdateListener as status codes. run builds a query from the device model, network codes
 * and inherited helpers, then checkUpdate fetches and parses the XML reply. A resultCode of 2
 * leads to runDownload, which builds a second query and hands it to checkSize. checkSize parses
 * that reply, saves the offered versionName in shared preferences and passes appId and downloadURI
 * to the inherited getAppSize. The whole sequence runs synchronously on this thread, with statuses
 * sent through sendMessage.
 */
package com.samsung.vsf.samsungapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.vsf.core.framework.VoiceFrameworkService;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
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
 * Unqualified helpers and fields used below (getMCC, getUrlForCTC, mUpdateUriCTC, getAppSize and
 * others) are not declared here, so they come from StubThread or its ancestors.
 */
public class UpdateCheckThread extends StubThread {

    private static final String TAG = "UpdateCheckThread";
    /**
     * Target of every sendMessage call; sendMessage dereferences it without a check, so a null
     * listener makes the first status report throw.
     */
    private OnStubUpdateListener mListener;
    private Context mContext;
    /**
     * Sent as appId in both queries and passed to each listener callback; in checkSize it also
     * chooses which preference key receives versionName.
     */
    private String mPackageName;
    
    /**
     * Hands the arguments to StubThread and also keeps them in the private fields, which are the
     * copies this class reads.
     */
    public UpdateCheckThread(Context context, String packageName,
        OnStubUpdateListener aListener) {
        super(context, packageName, aListener);
        mContext = context;
        mPackageName = packageName;
        mListener = aListener;
    }

    @Override
    public void run() {
        Log.e(TAG, "run()");
        String model = Build.MODEL;
        String samsung = "SAMSUNG-";
        String modem, modec;
        
        // Strips the first "SAMSUNG-", so a model string "SAMSUNG-XYZ1" is sent as "XYZ1"; the
        // pattern has no regex metacharacters, so replaceFirst acts literally.
        if (model.contains(samsung)) {
            model = model.replaceFirst(samsung, "");
        }

        // check WIFI
        ConnectivityManager mConnMgr = (ConnectivityManager)mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMOBIinfo = mConnMgr
            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWIFIinfo = mConnMgr
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi takes precedence: with Wi-Fi connected the fixed codes 505 and 00 are sent even if
        // a mobile network is also up, and only a mobile-only connection reports the real MCC and
        // MNC. Ethernet is not checked here, so with neither link up the listener gets status 8
        // and no request is made.
        if (mWIFIinfo != null && mWIFIinfo.isConnected()) {
            modec = "505";
            modem = "00";
        } else if (mMOBIinfo != null && mMOBIinfo.isConnected()) {
            modec = getMCC();
            modem = getMNC();
            Log.e(TAG, "run() : szMCC = " + modec + " szMNC = " + modem);
        }else{
            Log.e(TAG, "Connection failed");
            sendMessage("DOWNLOAD_STATUS", 8);
            return;
        }


       
        // When the vsf.store system property is set, it replaces the default host for both the
        // lookup address and the update-check address.
        String mURIbase = System.getProperty("vsf.store", "http://cn-ms.samsungapps.com") + "/getCNVasURL.as";
        // CTC network: MCC 460 with MNC 03
        if("460".equals(modec) && "03".equals(modem)) {
            Log.e(TAG, "UpdateCheckThread : CTC network ");
                
            String uri;                    
            // On success the address is read from the inherited mUpdateUriCTC; otherwise it falls
            // back to the same update-check path used on other networks.
            if(getUrlForCTC(mURIbase) == true) {
                uri = mUpdateUriCTC;
                Log.e(TAG, "UpdateCheckThread : CTC get URL OK!! ");
            }
            else {
                Log.e(TAG, "UpdateCheckThread : CTC get URL fail!! ");
                uri = System.getProperty("vsf.store", "http://vas.samsungapps.com") + "/stub/stubUpdateCheck.as";
            }
            mURIbase = uri;
        }
        else {
            Log.e(TAG, "UpdateCheckThread : no CTC ");
            mURIbase = System.getProperty("vsf.store", "http://vas.samsungapps.com") + "/stub/stubUpdateCheck.as";
        }
            // Query values are appended here without URL encoding, unlike runDownload, which
            // encodes the model and CSC.
            String uri = mURIbase + "?appId=" + mPackageName;
            uri += "&versionCode=" + getVersionCode();
            uri += "&deviceId=" + model;            
            uri += "&mcc=" + modec;
            uri += "&mnc=" + modem;
            uri += "&csc=" + getCSC();
            uri += "&sdkVer=" + Build.VERSION.SDK_INT;
            
            // PD
            uri += "&pd=" + getPD();
            
            Log.i(TAG, "StubUpdateCheck url : " + uri);      
            // checkUpdate returns false only when it caught an exception, so a reply that parses
            // but carries no recognised resultCode ends without any status.
            boolean result = checkUpdate(uri);
            Log.e(TAG, "end StubUpdateCheck : " + result);
            if(result == false){
                sendMessage("DOWNLOAD_STATUS", 8);
            }
    }

    /**
     * Streams the XML reply straight from the URL and acts on each resultCode element when its end
     * tag is reached; returns true unless an XML or I/O exception occurred.
     */
    private boolean checkUpdate(String uri) {
        Log.d(TAG, "checkUpdate : " + uri);   
        String Method = null;
        Boolean BooleanValue = true;
        InputStream is=null;
        URL res=null;
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();                
            res = new URL(uri);           
            is = res.openStream();
            // A null encoding lets the parser detect the document's encoding itself.
            xpp.setInput(is,null);
            int eventType= xpp.getEventType();
            String appId = "";
            String resultCode = "";
                
            while (eventType!= XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        Method = xpp.getName();
                        Log.i(TAG,"tag : " + Method);
                        // At START_TAG the parser's getText returns null, so this line logs null
                        // for every tag.
                        Log.i(TAG,"text : " + xpp.getText());
                        if(Method.equals("appId")) {
                            // Advancing here consumes the text node, and the loop's own next()
                            // then lands on the end tag. For an empty element, next() already
                            // returns END_TAG and the loop's next() skips past it, so an empty
                            // resultCode element is never handled below.
                            int type = xpp.next();
                            if(type == XmlPullParser.TEXT) {
                                appId = xpp.getText();
                                Log.i(TAG,"appId : " + appId);
                            }
                        }
                        if(Method.equals("resultCode")) {
                            int type = xpp.next();
                            if(type == XmlPullParser.TEXT) {
                                resultCode = xpp.getText();
                                Log.i(TAG,"StubUpdateCheck result : " + resultCode);
                            }
                        }
                    }                        
                    if(eventType == XmlPullParser.END_TAG) {
                        // appId must appear before resultCode in the reply to be passed on. Code 2
                        // runs the whole download request synchronously before status 0 is sent;
                        // code 0 sends status 6, code 1 sends status 5, and any other code sends
                        // nothing.
                        if(xpp.getName().equals("resultCode")){
                            if(resultCode.equals("2")) {
                                runDownload(appId, resultCode);
                                sendMessage("DOWNLOAD_STATUS", 0);
                            }
                            else if(resultCode.equals("0")){
                                sendMessage("DOWNLOAD_STATUS", 6);
                            }
                            else if(resultCode.equals("1")){
                                sendMessage("DOWNLOAD_STATUS", 5);
                            }
                            // Clearing both values lets a reply with several appId/resultCode
                            // pairs handle each pair on its own.
                            appId = "";
                            resultCode = "";                                
                        }
                    }
                    eventType= xpp.next();
                }                
            } catch (XmlPullParserException e) {                
                BooleanValue = false;
                Log.e(TAG, "xml parsing error "+e.getMessage());
            } catch (SocketException e) {
                BooleanValue = false;
                Log.e(TAG, "network is unavailable "+e.getMessage());
            } catch (UnknownHostException e) {
                BooleanValue = false;
                Log.e(TAG, "server is not response "+e.getMessage());
            } catch (IOException e) {
                BooleanValue = false;
                Log.e(TAG, "network error "+e.getMessage());
            }finally {
                try {
                    // is can only be non-null once res was built, so this closes the stream
                    // whenever one was opened.
                    if(res != null && is != null) {
                        is.close();                    
                    }
                } catch (IOException e) {
                    Log.d(TAG, "IOException "+e.toString());
                }
            }
            Log.d(TAG, "checkUpdate ret: "+ BooleanValue);
            return BooleanValue;
    }

    /**
     * Builds the download query and passes it to checkSize; when checkSize returns false, status 6
     * is sent.
     */
    private void runDownload(String appId, String resultCode) {
        Log.d(TAG,"runDownload");
        if(resultCode.equals("2")) {

            String model = Build.MODEL;
            String samsung = "SAMSUNG-";
            if (model.contains(samsung)) {
                model = model.replaceFirst(samsung, "");
            }

            // Uri.encode escapes characters that are unsafe in a query value; for example, a space
            // in "XYZ 1" becomes %20.
            model = Uri.encode(model);

            // check Connection
            ConnectivityManager mConnMgr = (ConnectivityManager)mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMOBIinfo = mConnMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mWIFIinfo = mConnMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mETHinfo = mConnMgr
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

            String modem, modec;
            // Uses the same precedence as run, with Ethernet as a third option that also sends 505
            // and 00.
            if(mWIFIinfo != null && mWIFIinfo.isConnected()) {
                modec = "505";
                modem= "00";
            } else if (mMOBIinfo != null && mMOBIinfo.isConnected()) {
                modec = getMCC();
                modem= getMNC();
            } else if (mETHinfo != null && mETHinfo.isConnected()) {
                modec = "505";
                modem= "00";
            } else {
                Log.e(TAG,"Download Connection failed!!");
                sendMessage("DOWNLOAD_STATUS", 8);
                return;
            }

            // The default here uses https, while run's update-check default uses http; the
            // vsf.store property overrides both.
            String uri = System.getProperty("vsf.store", "https://vas.samsungapps.com") + "/stub/stubDownload.as";
            // CTC network: MCC 460 with MNC 03
            if(modec.equals("460") && modem.equals("03")) {
                // Reuses a download address filled in earlier, otherwise repeats the lookup; if
                // that lookup fails, uri keeps the default store path above.
                if(!mDownloadUriCTC.equals("")) {
                    Log.d(TAG, "mDownloadUriCTC is not null.");
                    uri = mDownloadUriCTC;
                }
                else {
                    Log.d(TAG, "mDownloadUriCTC is null.");

                    String mURIbase = System.getProperty("vsf.store", "http://cn-ms.samsungapps.com") + "/getCNVasURL.as";
                    if(getUrlForCTC(mURIbase) == true) {
                        uri = mDownloadUriCTC;
                    }
                }
            }
                
            String stub_uri = uri + "?appId=" + mPackageName;
            // The IMEI helper's value is appended as returned; only the model and CSC are encoded.
            stub_uri += "&encImei=" + getIMEI();
            stub_uri += "&deviceId=" + model;            
            stub_uri += "&mcc=" + modec;
            stub_uri += "&mnc=" + modem;
            stub_uri += "&csc=" + Uri.encode(getCSC());
            stub_uri += "&sdkVer=" + Build.VERSION.SDK_INT;
            
            // PD
            stub_uri += "&pd=" + getPD();

            // checkSize reports its own exceptions through sendMessageExceptionUpdate and then
            // returns false. A failed request therefore reaches the listener twice: once from
            // there and once as status 6 here.
            boolean result = checkSize(stub_uri);
            Log.e(TAG, "end StubDownload : " + result);   
            if(result == false) {
                sendMessage("DOWNLOAD_STATUS", 6);
            }
        }
        else {
            // Code 0 or 1000 sends status 6 and code 1 sends status 5; other codes send nothing.
            if(resultCode.equals("0") || resultCode.equals("1000")){                
               sendMessage("DOWNLOAD_STATUS", 6);              
            }
            else if(resultCode.equals("1")) {
                sendMessage("DOWNLOAD_STATUS", 5);
            }
        }
    }

    /**
     * Sends the download query with Apache HttpClient, parses the XML reply and returns
     * getAppSize's result for the last downloadURI element seen. Returns false if no such element
     * appears or if any exception is caught.
     */
    private boolean checkSize(String uri){
        Log.d(TAG,"checkSize");
        String Method = null;
        Boolean BooleanValue = false;
        InputStream inStream= null;
        HttpClient httpclient = null;
        try {
            XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();     
            java.net.URI targetLocation = new java.net.URI(uri);

            httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();

            // Timeouts are in milliseconds, so 5000 allows five seconds to connect.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            int timeoutSocket = 15000;    //socket timeout: 15 sec
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

            HttpGet getRequest = new HttpGet(targetLocation);
            getRequest.setURI(targetLocation);
            HttpResponse response = null;
            
            response = httpclient.execute(getRequest);
                
            inStream = response.getEntity().getContent();

            xpp.setInput(inStream,null);
            int eventType= xpp.getEventType();
            String appId = "";
            String resultCode = "";
            String downloadURI ="";
            String versionName = "";            
 
            while (eventType!= XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {
                    Method = xpp.getName();
                    if(Method.equals("appId")) {
                        int type = xpp.next();
                        if(type == XmlPullParser.TEXT) {
                            appId = xpp.getText();
                            Log.i(TAG,"appId : " + appId);
                        }
                    }
                    if(Method.equals("resultCode")) {
                        int type = xpp.next();
                        if(type == XmlPullParser.TEXT) {
                            resultCode = xpp.getText();
                            Log.i(TAG,"StubDownload result : " + resultCode);
                        }
                    }
                        
                    if(Method.equals("downloadURI")) {
                        int type = xpp.next();
                        if(type == XmlPullParser.TEXT) {
                            // The downloadURI text passes through trimCDATA before it is stored.
                            downloadURI = trimCDATA(xpp.getText());
                            Log.i(TAG,"downloadURI : " + downloadURI);
                        }
                    }
                    
                    if(Method.equals("versionName")) {
                        // This runs before the text is read, so it logs the previous value, which
                        // is empty on the first element.
                        Log.i(TAG,"versionName : " + versionName);
                        int type = xpp.next();
                        if(type == XmlPullParser.TEXT) {
                            versionName = xpp.getText();
		    		    SharedPreferences mPreferences = null;
                            // Preferences come from the service context, not mContext, and mode 0
                            // is Context.MODE_PRIVATE. Only two package names map to a key; for
                            // any other package, apply() commits an edit with no changes.
                            mPreferences = VoiceFrameworkService.getSerivceContext()
                            .getSharedPreferences("samsungapps_upgrade", 0);
				            SharedPreferences.Editor edit = mPreferences.edit();
                            Log.i(TAG,"mPackageName : " + mPackageName );
                            if(mPackageName.equals("com.samsung.android.svoice")){
                            	edit.putString("update_version_vsf", versionName);
				            }
                            else if(mPackageName.equals("com.samsung.svoice.sync")){
                            	edit.putString("update_version_plm", versionName);
                            }
                            // apply updates the in-memory preferences at once and writes to disk
                            // asynchronously.
                            edit.apply();
                            Log.i(TAG,"versionName : " + versionName);
                        }
                    }
                }                    
                        
                if(eventType == XmlPullParser.END_TAG) {
                    Method = xpp.getName();
                    if(Method.equals("downloadURI")) {           
                        // appId is cleared for the next entry but downloadURI is not, and each
                        // later downloadURI end tag overwrites BooleanValue.
                        BooleanValue = getAppSize(appId,downloadURI);
                        appId = "";
                    }
                }
                eventType= xpp.next();                            
            }            
            
        } catch (XmlPullParserException e) {            
            Log.e(TAG, "CheckSize_XmlPullParserException - " + e.getMessage());
            Log.d(TAG,"XmlPullParserException " +e.toString());
            sendMessageExceptionUpdate();
        } catch (SocketException e) {
            Log.e(TAG, "CheckSize_SocketException - " + e.getMessage());
            Log.d(TAG,"SocketException " +e.toString());
            sendMessageExceptionUpdate();
        } catch (UnknownHostException e) {
            Log.e(TAG, "CheckSize_UnknownHostException - " + e.getMessage());
            Log.d(TAG,"UnknownHostException " +e.toString());
            sendMessageExceptionUpdate();
        } catch (IOException e) {
            Log.e(TAG, "CheckSize_IOException - " + e.getMessage());
            Log.d(TAG,"IOException " +e.toString());
            sendMessageExceptionUpdate();
        } catch (java.net.URISyntaxException e) {
            Log.e(TAG, "CheckSize_URISyntaxException - " + e.getMessage());
            Log.d(TAG,"URISyntaxException " +e.toString());  
            sendMessageExceptionUpdate();
        } catch (Exception e) {
            Log.e(TAG, "CheckSize_Exception - " + e.getMessage());
            Log.d(TAG,"Exception " +e.toString());
            sendMessageExceptionUpdate();
        }
        // Runs after success or after any caught exception; shutting down the connection manager
        // releases the connection before the stream is closed below.
        if (httpclient != null) {
            httpclient.getConnectionManager().shutdown();
        }
        if (inStream != null) { 
           try { 
            inStream.close(); 
           } catch (Exception e) {
            Log.d(TAG,"Exception " +e.toString());
           } 
        }                
        return BooleanValue;
    }
    
    /**
     * Routes two command names to the listener, tagging each with mPackageName; any other command
     * is ignored. For SEND_APP_SIZE, the int argument widens to the listener's long parameter.
     */
    @Override
    public void sendMessage(String cmd, int arg) {
        if(cmd.equals("DOWNLOAD_STATUS")){
            mListener.sendDownloadStatus(mPackageName, arg);
        }else if(cmd.equals("SEND_APP_SIZE")){
            mListener.sendAppSize(mPackageName, arg);
        }
    }

    /**
     * Implemented by the caller to receive status, progress and size reports for a package; the
     * code here calls only sendDownloadStatus and sendAppSize.
     */
    public interface OnStubUpdateListener {
        void sendDownloadStatus(String packageName, int status);

        void sendDownloadRatio(String packageName, int value);

        void sendAppSize(String packageName, long value);
    }
}

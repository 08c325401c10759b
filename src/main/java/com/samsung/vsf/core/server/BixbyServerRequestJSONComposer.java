/*
 * Builds two java.util.Properties sets of request parameters for the server, one for NLU and one
 * for ASR. Both carry rampcode "dcog", the service locale with hyphens and a clientinfo JSON. Both
 * methods pull nested JSON out of the recoStateConfig string held in the caller's Bundle, parsing
 * each level from a string. Parse failures are caught and printed, so the caller still gets a
 * Properties object, which may hold only the base entries.
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class BixbyServerRequestJSONComposer {

    private static final String TAG = "BixbySRJComposer";


    /**
     * The result gains the configure and authInfo entries only when recoStateBundle is non-null.
     * With a null bundle it holds just rampcode, locale and clientinfo.
     */
    public static Properties getDeviceCogNluParams(Bundle recoStateBundle, Context mContext) {

        Properties nluDeviceCogParams = new Properties();

        nluDeviceCogParams.put("rampcode", "dcog");
        String locale = VSFServiceUtils.getcurrentServiceLocale(mContext);
        // Example: a service locale of en_US becomes en-US. Every underscore is replaced, not only
        // the first.
        locale = locale.replace("_", "-");
        nluDeviceCogParams.put("locale", locale);
        try {
            JSONObject clientinfoJson = new JSONObject();
            clientinfoJson.put("launch", "deviceCog");
            nluDeviceCogParams.put("clientinfo", clientinfoJson.toString());
            JSONObject configureJson = new JSONObject();
            JSONObject requestJson = new JSONObject();
            JSONObject recoStateJson = new JSONObject();
            recoStateJson.put("name", "Device Recostate");
            JSONObject clientJson = new JSONObject();
            clientJson.put("id", "VBTServerAPTest");
            clientJson.put("userId", getUniqueId());
            JSONObject dataJson = new JSONObject();
            JSONObject weatherJsonObject = new JSONObject();
            weatherJsonObject.put("weatherEnabled", "True");
            JSONObject systemJson = new JSONObject();
            systemJson.put("getGeoLocationFromClient", "True");
            systemJson.put("currentLocationAvailable", "False");
            systemJson.put("now", DeviceInfoUtils.getCurrentTime());
            // TODO Remove hardcoded values below
            systemJson.put("deviceQASupported", "True");
            systemJson.put("DeviceModel", "SM-G920S");
            systemJson.put("osVersion", "6.0.1");
            systemJson.put("deviceQABuyerCode", "SKT");
            systemJson.put("isFollowUp", "False");

            if (recoStateBundle != null) {
                String recoStateCOnfigString = recoStateBundle.getString("recoStateConfig");
                // A missing recoStateConfig is thrown as a JSONException so the outer catch ends
                // the build, and the params come back without configure.
                if (recoStateCOnfigString == null) {
                    throw new JSONException("recoStateConfig is missing");
                }
                JSONObject recoStateJsonObj = new JSONObject(recoStateCOnfigString);

                // bixbyContexts is read as a string and must itself parse as JSON containing
                // deviceContext. A missing key throws here and also leaves configure unset.
                String bixbyContextsJSonString = recoStateJsonObj.getString("bixbyContexts");
                JSONObject bixbyContextJSonStringObj = new JSONObject(bixbyContextsJSonString);

                String deviceContextString = bixbyContextJSonStringObj.getString("deviceContext");
                JSONObject dc = new JSONObject(deviceContextString);
                // The same bixbyContexts string is parsed again into a separate object, which is
                // nested under System alongside the parsed deviceContext.
                JSONObject bb = new JSONObject(bixbyContextsJSonString);
                systemJson.put("bixbyContexts", bb);
                systemJson.put("deviceContext", dc);

                JSONObject settingsJsonObj = new JSONObject();
                settingsJsonObj.put("gpsOnOff", DeviceInfoUtils.getGPSOnOff());
                settingsJsonObj.put("bluetoothOnOff", DeviceInfoUtils.getBluetoothOnOffState());
                settingsJsonObj.put("wifiOnOff", DeviceInfoUtils.getWifiOnOffState());
                settingsJsonObj.put("vibrateOnOff", DeviceInfoUtils.getVibrateOnOff());
                settingsJsonObj.put("muteOnOff", DeviceInfoUtils.getMuteOnOffState());

                dataJson.put("Weather", weatherJsonObject);
                dataJson.put("System", systemJson);
                dataJson.put("Settings", settingsJsonObj);

                // The nested try stops a missing or unparsable authInfo from aborting the request.
                // Only the authInfo entry is skipped, and configure is still built.
                try {
                    String authInfo = recoStateJsonObj.getString("authInfo");
                    JSONObject mauthinfo = new JSONObject(authInfo);
                    Log.d(TAG, " Authenticaion keys  :  " + mauthinfo.names());
                    Log.d(TAG, " Account  :  " + mauthinfo.optString("account"));
                    Log.d(TAG, " AccessToken length  :  " +  mauthinfo.optString("accessToken").length());
                    nluDeviceCogParams.put("authInfo", mauthinfo.toString()); // Pass JSON as String
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Resulting shape: configure.request holds type, version, culture, clientVersion,
                // recoState and client. The client object carries id, userId, and data with
                // Weather, System and Settings.
                clientJson.put("data", dataJson);
                requestJson.put("type", "Set Reco State");
                requestJson.put("version", "0.1");
                requestJson.put("culture", locale);
                requestJson.put("clientVersion", "1.0");
                requestJson.put("recoState", recoStateJson);
                Log.d(TAG, " recostateJson :  " + recoStateJson.toString() );
                requestJson.put("client", clientJson);
                Log.d(TAG, " recostateJson :  " + clientJson.toString() );
                configureJson.put("request", requestJson);
                // configure is stored as JSON text, matching the other entries here, which are all
                // strings.
                nluDeviceCogParams.put("configure", configureJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, " JSONException :  " + e.getMessage() );
        }

        return nluDeviceCogParams;
    }


    /**
     * Adds the ASR params. For correct tenant/context parameters are also needed
     * in addition to the Audio format parameters.
     *
     * @param mimetype    mime types for ASR
     * @param samplerate  sample rate for ASR
     * @param littleendian lettle endian indicator
     * @param asrLocale language/locale for ASR
     * @param isCensored specifies if the response should be censored
     * @return returns generated Request parameters.
     */
    public static Properties getAsrParams(String mimetype, int samplerate, boolean littleendian, String asrLocale,
                                          String isCensored, Bundle recoStateBundle, Context mContext) {
        Properties asrDeviceCogParams = new Properties();

        asrDeviceCogParams.put("rampcode", "dcog");

        String locale = VSFServiceUtils.getcurrentServiceLocale(mContext).replace("_", "-");
        asrDeviceCogParams.put("locale", locale);

        asrDeviceCogParams.put("usespkmodel", "true");

        JSONObject clientinfoJson = new JSONObject();
        try {
            clientinfoJson.put("launch", "deviceCog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        asrDeviceCogParams.put("clientinfo", clientinfoJson.toString());

        /** optional param to censor sensitive content like profanities **/
        asrDeviceCogParams.put("censor", isCensored);

        asrDeviceCogParams.put("contenttype", "audio/x-speex-with-header-byte");
        asrDeviceCogParams.put("rate", "16000");

        // The placeholder is the text "null", not a null reference. With no bundle it passes the
        // null check below but fails to parse as an object. With a bundle lacking recoStateConfig,
        // getString returns null and parsing is skipped. Either way no context entry is added.
        String recoStateCOnfigString = "null";
		JSONObject context;
        if (recoStateBundle != null) {
            recoStateCOnfigString = recoStateBundle.getString("recoStateConfig");
        }

        VSFLog.info(TAG,"DEBUG : recoStateCOnfigString : "+recoStateCOnfigString);
        if(recoStateCOnfigString!= null) {
            try {
                context = new JSONObject(recoStateCOnfigString);
                // The foreground app sits three levels deep, under context, then application, then
                // foregroundApp, and each level is read as a string and reparsed. If any key is
                // absent, the ASR params simply lack context.
                if(context.has("context")){
                    JSONObject contextObj = new JSONObject(context.getString("context"));
                    if(contextObj.has("application")){
                        // Foreground app is read from the application object inside the context
                        JSONObject appJSon =new JSONObject(contextObj.getString("application"));
                        if(appJSon.has("foregroundApp")){
                            String fApp = appJSon.getString("foregroundApp");
                            asrDeviceCogParams.put("context",fApp);
                        }
                    }
                }
                VSFLog.info(TAG, "DEBUG : context : "+context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getmetadata is added whatever the outcome of the context parsing above.
        asrDeviceCogParams.put("getmetadata", "true");

        return asrDeviceCogParams;
    }


    /**
     * Supplies the userId sent in the NLU client block.
     */
    private static String getUniqueId() {
        return DeviceInfoUtils.getUniqueDeviceIdentifier();
    }


}

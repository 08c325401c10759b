/*
 * Builds the JSON request strings sent to the voice server. Each public builder fills a body with
 * a "type", version "0.1", the current service locale as "culture" and a "client" object, then
 * wraps it as {"request": body} and returns the text. The Set Reco State and Set Cached Context
 * requests take their client object from the shared user preferences and add a clientVersion. The
 * list item, haptic and driver requests use a fixed client id instead. A JSONException is only
 * logged, and because "request" is put last, a failure anywhere returns "{}".
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.os.Bundle;

import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.helper.DefaultPreferenceHandler;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerRequestJSONComposer
{
	private static final String CAR_MODE = "Car Mode";
	private static final String GEAR_MODE = "Gear Mode";
	private static final String N66_GLOBAL_MODE = "N66 Global";
	private String TAG = "SrReqJsnComp";
	private Context mContext;

	public ServerRequestJSONComposer(Context context)
	{
		mContext = context;
	}

	/**
	 * The recoState part depends on the stored client mode; the bundle is consulted only when that
	 * mode is car mode.
	 */
	public String getNluParamsForSetRecoState(Bundle recoStateBundle)
	{
		VSFLog.info(TAG, " getNluParamsForSetRecoState");
		JSONObject mRequestJSONObject = new JSONObject();
		JSONObject mRequestBodyJSONObject = new JSONObject();
		try
		{
			mRequestBodyJSONObject.put("type", "Set Reco State");
			mRequestBodyJSONObject.put("version", "0.1");

			mRequestBodyJSONObject.put("culture", getCurrentLocale());

			mRequestBodyJSONObject.put("client", getClientJSONObjectForRequest(null));
			mRequestBodyJSONObject.put("recoState", getSetRecoStateJSONObjectForRequest(recoStateBundle));
			// Read from the "qa_tc_id_pref" preferences, so the value is "3" whenever
			// CLIENT_VERSION has not been stored there.
			mRequestBodyJSONObject.put("clientVersion", mContext.getSharedPreferences("qa_tc_id_pref",
				Context.MODE_PRIVATE).getString("CLIENT_VERSION", "3"));
			// Put last on purpose: any exception above skips this line, so the caller gets "{}"
			// rather than a half-built body.
			mRequestJSONObject.put("request", mRequestBodyJSONObject);
		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException " + e.toString());
		}
		return mRequestJSONObject.toString();
	}

	private JSONObject getSetRecoStateJSONObjectForRequest(Bundle recoStateBundle) throws JSONException
	{
		JSONObject mSetRecoStateJSONObject = new JSONObject();
		String SVoiceMode = N66_GLOBAL_MODE;
		// Global mode is the fallback when no recognition preference handler exists yet.
		int clientMode = SVConstants.RecognitionConfig.ClientMode.GLOBAL_MODE.getIntValue();
		if (SessionRuntime.getInstance().getRecogPrefHandler() != null)
		{
			clientMode = SessionRuntime.getInstance().getRecogPrefHandler()
					.getClientMode();
		}
		VSFLog.info(TAG, "Svoice mode = " + clientMode);
		if (clientMode == SVConstants.RecognitionConfig.ClientMode.GLOBAL_MODE.getIntValue())
		{
			SVoiceMode = N66_GLOBAL_MODE;
		}
		else if (clientMode == SVConstants.RecognitionConfig.ClientMode.GEAR_MODE.getIntValue())
		{
			SVoiceMode = GEAR_MODE;
		}
		else if (clientMode == SVConstants.RecognitionConfig.ClientMode.CAR_MODE.getIntValue())
		{
			SVoiceMode = CAR_MODE;
		}
		// SVoiceMode starts as N66 Global and an unmatched mode value keeps it, so this branch
		// covers everything except the car mode value. Context order is Video Control on tablets,
		// then Shopping on Chinese devices, then Milk, HFD and Settings every time. For example, a
		// tablet that is not a Chinese device gets four entries, starting with Video Control.
		if (SVoiceMode.equalsIgnoreCase(GEAR_MODE) || SVoiceMode.equalsIgnoreCase(N66_GLOBAL_MODE))
		{
			mSetRecoStateJSONObject.put("name", SVoiceMode);
			JSONArray contextJSONArray = new JSONArray();
			if (DeviceInfoUtils.isTablet()) {
			    contextJSONArray.put(getJSONObjectForVideoControl());
			}
			if (DeviceInfoUtils.isChineseDevice()) {
				contextJSONArray.put(getJSONObjectForTaobao());
			}
			contextJSONArray.put(getJSONObjectForMilk());
			contextJSONArray.put(getJSONObjectForHFD());
			contextJSONArray.put(getJSONObjectForAdditionalSettings());
			mSetRecoStateJSONObject.put("context", contextJSONArray);
		}
		else
		{
			// The parsed recoStateConfig replaces the whole object, so no "name" is added. A null
			// bundle or a missing recoStateConfig leaves it empty. Text that does not parse throws
			// up to the caller.
			if (recoStateBundle != null)
			{
				String recoStateConfig = recoStateBundle.getString("recoStateConfig");
				if (recoStateConfig != null)
				{
					mSetRecoStateJSONObject = new JSONObject(recoStateConfig);
				}
			}
		}
		return mSetRecoStateJSONObject;
	}

	private JSONObject getJSONObjectForMilk() throws JSONException
	{
		JSONObject mJSONObject = new JSONObject();
		mJSONObject.put("agent", "Milk");
		mJSONObject.put("name", "Milk");
		return mJSONObject;
	}
	
	private JSONObject getJSONObjectForHFD() throws JSONException
	{
		JSONObject mJSONObject = new JSONObject();
		mJSONObject.put("agent", "HFD");
		mJSONObject.put("name", "HFD Show SMS");
		return mJSONObject;
	}

	private JSONObject getJSONObjectForTaobao() throws JSONException
	{
		JSONObject mJSONObject = new JSONObject();
		mJSONObject.put("agent", "Shopping");
		mJSONObject.put("name", "Shopping");
		return mJSONObject;
	}
	
	
	private JSONObject getJSONObjectForVideoControl() throws JSONException
	{
	    JSONObject mJSONObject = new JSONObject();
	    mJSONObject.put("agent", "Video Control");
	    mJSONObject.put("name", "Video Control");
	    return mJSONObject;
	}
	
	private JSONObject getJSONObjectForAdditionalSettings() throws JSONException
	{
		JSONObject mJSONObject = new JSONObject();
		mJSONObject.put("agent", "Settings");
		mJSONObject.put("name", "Zero Settings Context");
		return mJSONObject;
	}

	/**
	 * Stores the id on the shared preference handler before reading its client data, so the value
	 * given here (null for Set Reco State) is in place first. The returned object is exactly what
	 * the handler gives, and it is logged in full.
	 */
	private JSONObject getClientJSONObjectForRequest(String cachedContextId)
			throws JSONException
	{
		VSFLog.info(TAG, " getClientJSONObjectForRequest START");
		DefaultPreferenceHandler dph = SessionRuntime
				.getInstance().getUserPreferences();
		dph.setCachedContextId(cachedContextId);
		JSONObject cdp = dph.getClientDataPreferences();
		VSFLog.info(TAG, " getClientJSONObjectForRequest  : " + cdp.toString());
		return cdp;
	}

	/**
	 * Same shape as Set Reco State but without a recoState part. The given id is passed into the
	 * preference handler before the client data is read.
	 */
	public String getNluParamsForCachedContext(String cachedContextId)
	{
		VSFLog.info(TAG, " getNluParamsForCachedContext");
		JSONObject mRequestJSONObject = new JSONObject();
		JSONObject mRequestBodyJSONObject = new JSONObject();
		try
		{
			mRequestBodyJSONObject.put("type", "Set Cached Context");
			mRequestBodyJSONObject.put("version", "0.1");

			mRequestBodyJSONObject.put("culture", getCurrentLocale());

			mRequestBodyJSONObject.put("client", getClientJSONObjectForRequest(cachedContextId));
			mRequestBodyJSONObject.put("clientVersion", mContext.getSharedPreferences("qa_tc_id_pref",
				Context.MODE_PRIVATE).getString("CLIENT_VERSION", "3"));
			mRequestJSONObject.put("request", mRequestBodyJSONObject);

		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException " + e.toString());
		}
		return mRequestJSONObject.toString();
	}

	public String getUniqueId()
	{
		// Comes straight from the device utilities; no builder in this class calls it.
		return DeviceInfoUtils.getUniqueDeviceIdentifier();
	}

	public String getCurrentLocale()
	{
		return VSFServiceUtils.getcurrentServiceLocale(mContext);
	}

	/**
	 * Unlike the preference-based requests, this one carries no clientVersion. The list item text
	 * is parsed into an object, so text that is not valid JSON makes the whole result "{}".
	 */
	public String getJSONObjectForListItemClick(String cachedContextId, String listItemObj)
	{
		JSONObject mRequestJSONObject = new JSONObject();
		JSONObject mRequestBodyJSONObject = new JSONObject();
		try
		{
			mRequestBodyJSONObject.put("type", "Select List Item");
			mRequestBodyJSONObject.put("version", "0.1");

			mRequestBodyJSONObject.put("culture", getCurrentLocale());

			mRequestBodyJSONObject.put("client", getClientJSONObjectForRequestItemClick(cachedContextId));
			mRequestBodyJSONObject.put("selectListItem", new JSONObject(listItemObj));
			mRequestJSONObject.put("request", mRequestBodyJSONObject);
		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException " + e.toString());
		}
		return mRequestJSONObject.toString();
	}

	/**
	 * The fixed id is always present; "cachedContextId" is added only when the argument is not
	 * null.
	 */
	private Object getClientJSONObjectForRequestItemClick(String cachedContextId) throws JSONException
	{
		JSONObject mClientJSONObject = new JSONObject();
		mClientJSONObject.put("id", "VBTServerAPTest");
		if (cachedContextId != null)
		{
			mClientJSONObject.put("cachedContextId", cachedContextId);
		}
		return mClientJSONObject;
	}

	/**
	 * The haptic command text must parse as a JSON object for "sendCommand". Otherwise the
	 * exception is logged and "{}" is returned.
	 */
	public String getJSONObjectForHapticCommand(String hapticCommand)
	{
		JSONObject mRequestJSONObject = new JSONObject();
		JSONObject mRequestBodyJSONObject = new JSONObject();
		JSONObject clientId = new JSONObject();
		try
		{
			clientId.put("id", "VBTServerAPTest");
			mRequestBodyJSONObject.put("type", "Send Command");
			mRequestBodyJSONObject.put("version", "0.1");
			mRequestBodyJSONObject.put("culture", getCurrentLocale());
			mRequestBodyJSONObject.put("client", clientId);
			mRequestBodyJSONObject.put("sendCommand", new JSONObject(hapticCommand));
			mRequestJSONObject.put("request", mRequestBodyJSONObject);
		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException " + e.toString());
		}
		return mRequestJSONObject.toString();
	}

	/**
	 * The response text is parsed first, so unparseable input fails before any field is set.
	 */
	public String getJSONObjectForDriverResponseToServer(String driverResponse)
	{
		JSONObject mRequestJSONObject = new JSONObject();
		JSONObject mRequestBodyJSONObject = new JSONObject();
		JSONObject clientId = new JSONObject();
		try
		{
			JSONObject driverResponseObj = new JSONObject(driverResponse);
			clientId.put("id", "VBTServerAPTest");
			mRequestBodyJSONObject.put("type", "Driver Response");
			mRequestBodyJSONObject.put("version", "0.1");

			mRequestBodyJSONObject.put("culture", getCurrentLocale());
			mRequestBodyJSONObject.put("client", clientId);
			// The optString call gives an empty string when the key is missing. The optJSONObject
			// call gives null when the upload data is missing or is not an object, and putting
			// null leaves "driverResponse" out of the body.
			mRequestBodyJSONObject.put("driverRequestId", driverResponseObj.optString("driverRequestId"));
			mRequestBodyJSONObject.put("driverResponse", driverResponseObj.optJSONObject("driverResponseUploadData"));
			mRequestJSONObject.put("request", mRequestBodyJSONObject);
		} catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException " + e.toString());
		}
		return mRequestJSONObject.toString();
	}
}

package com.samsung.vsf.core.parser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.voicecontroller.SVResult;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.logger.ClientLogger;
import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.PLMUtils;

import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server responses, given as Properties or a Message, into SVResult objects and passes them
 * to SessionRuntime, or reports failures through SVClientInternal.onError.
 */
public class SamsungGenericResponseParser {
    private static final String TAG = "JSONParser";
    /**
     * The pipe is escaped because a bare "|" means alternation in a regex. This pattern turns
     * every literal pipe in spoken text into a space.
     */
    private static final Pattern PATTERN = Pattern.compile("\\|");

    /**
     *
     * @function_name handleASRResponse
     * @description Handle the server response of E-ASR, convert it into a result
     *              and send it to the application.
     * @param asrResponse
     * @return void
     */
    public void handleASRResponse(Properties asrResponse) {
        String errValue = asrResponse.getProperty("err");
        boolean isFinalASR;
        // Any err value other than "0" aborts with error 4. A missing err counts as success.
        if (errValue != null && !"0".equalsIgnoreCase(errValue)) {
            SVClientInternal.onError(4, null);
        } else {
            String asrText = asrResponse.getProperty("utterance");
            // Requires the utterance property. Blank utterances are dropped with no callback
            // unless the input mode is ASR, where even blank text is delivered.
            if (!asrText.trim().isEmpty() || SessionRuntime.getInstance()
                                                                  .getRecogPrefHandler().getInputMode() ==
                                                     SVConstants.RecognitionConfig.InputMode.ASR.getIntValue()) {
                // "true", in any case, or a missing islast is the last result, as SessionThread
                // counts it. Any other value yields a partial result.
                isFinalASR = asrResponse.getProperty("islast") == null
                        || Boolean.valueOf(asrResponse.getProperty("islast"));
                SVResult svAction = new SVResult().setUtterance(asrText).
                                                   setUtteranceId(asrResponse.
                                                                              getProperty("utteranceid")).
                                                   setIsLast(isFinalASR).
                                                   setResultType(101);
                if (isFinalASR) {
                    SessionRuntime.getInstance().onSVResultReceived(svAction);
                } else {
                    SessionRuntime.getInstance().onPartialSVResultReceived(svAction);
                }
            }
        }
    }

    /**
     *
     * @function_name handleNLUResponse
     * @description Handle the NLU response carried in the message,
     *              convert the data into a result and send it to the Application.
     * @param msg
     * @return void
     */
    public void handleNLUResponse(Message msg) {
        JSONObject mNLUResponse;
        JSONObject mNLUResultResponse;
        SVResult svAction = null;
        Properties nluResponse = (Properties) msg.obj;
        try {
            String errValue = nluResponse.getProperty("err");
            if (errValue != null && !"0".equals(errValue)) {
                SVClientInternal.onError(4, null);
                return;
            }
            mNLUResponse = new JSONObject(nluResponse.getProperty("result"));
            mNLUResultResponse = mNLUResponse.optJSONObject("result");
            // The inner result object must carry type or resultCode. With neither, the response is
            // reported as error 4.
            if (!mNLUResultResponse.has("resultCode") && !mNLUResultResponse.has("type")) {
                SVClientInternal.onError(4, null);
                return;
            }
            // When both keys are present, type wins and resultCode is ignored.
            if (mNLUResultResponse.has("type")) {
                // The client object is required because the utterance id is read from it.
                if (!mNLUResultResponse.has("client")) {
                    VSFLog.debug(TAG, " Client info is missing");
                    SVClientInternal.onError(4, null);
                    return;
                }
                svAction = new SVResult();
                String nluResponseType = mNLUResultResponse.optString("type");
                svAction.setResponseType(nluResponseType);
                svAction.setResultType(102);
                String utteranceId = mNLUResultResponse.optJSONObject("client")
                                                       .optString("utteranceId");
                svAction.setUtteranceId(utteranceId);
                // These come straight from the Properties, so each missing key becomes null on the
                // result.
                svAction.setPlmid(nluResponse.getProperty("plmid"));
                svAction.setStatus(nluResponse.getProperty("status"));
                svAction.setisFinalNluResult(nluResponse.getProperty("isFinalNluResult"));
                svAction.setppError(nluResponse.getProperty("ppError"));
                svAction.setppErrStrng(nluResponse.getProperty("ppErrStrng"));

                //extracting server tts buffer
                Bundle responseBundle = msg.getData();
                if (responseBundle != null) {
                    byte[] serverTTSBuffer = responseBundle.getByteArray("SERVER_TTS_BUFFER");
                    VSFLog.info(TAG, "serverTTSBuffer = " + serverTTSBuffer);
                    if (serverTTSBuffer != null) {
                        svAction.setServerTTSBuffer(serverTTSBuffer);
                    }

                }

                // Types are matched case-insensitively. Any other type is delivered with only the
                // header fields set above.
                if (nluResponseType != null && nluResponseType.equalsIgnoreCase("Agent Response")) {
                    svAction = fillAgentResponseData(svAction, mNLUResponse);
                } else if (nluResponseType != null
                                   && nluResponseType.equalsIgnoreCase("Driver Request")) {
                    svAction = fillDriverRequestData(svAction, mNLUResponse);
                }
                if (svAction == null) {
                    SVClientInternal.onError(4, null);
                    return;
                }
                SessionRuntime.getInstance().onSVResultReceived(svAction);

            } else if (mNLUResultResponse.has("resultCode")) {
                JSONObject resultCode = mNLUResultResponse.optJSONObject("resultCode");
                if (resultCode != null && resultCode.has("message")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("server_err_msg", resultCode.optString("message"));
                    handleErrorMessage(17, bundle);
                } else {
                    handleErrorMessage(17, null);
                }

            } else {
                handleErrorMessage(17, null);
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException " + e.toString());
            SVClientInternal.onError(4, null);
        }

        // This runs after the try block. A result built before a caught JSONException still
        // updates the last-active state if it has a plmid.
        if (svAction != null && svAction.getPlmid() != null) {
            Context context = VoiceFrameworkService.getSerivceContext();
            PLMUtils.setAppLastActive(context);
        }
    }

    /**
     *
     * @function_name handleServerTTSResponse
     * @description Handle the server TTS response carried in the message,
     *              convert the data into a result and send it to the Application.
     * @param msg
     * @return void
     */
    public void handleServerTTSResponse(Message msg) {
        // A server TTS result is always a fixed Task Complete action with empty spoken text. The
        // audio buffer is attached only when the message bundle carries it.
        SVResult svAction = new SVResult();
        svAction.setParsedData(null);
        svAction.setRecognitionEngine(202);
        svAction.setActionType("Task Complete");
        svAction.setResultType(107);
        svAction.setSpokenText("");

        Bundle responseBundle = msg.getData();
        if (responseBundle != null) {
            byte[] serverTTSBuffer = responseBundle
                                                  .getByteArray("SERVER_TTS_BUFFER");
            if (serverTTSBuffer != null) {
                svAction.setServerTTSBuffer(serverTTSBuffer);
            }
        }
        SessionRuntime.getInstance().onSVResultReceived(svAction);
    }

    /**
     *
     * @function_name handleNLGResonse
     * @description Parses server response from the NLG request and
     *              sends the parsed result to the application
     * @param msg
     * @return void
     */
    public void handleNLGResponse(Message msg) {

        Log.d(TAG, "handleNLGResponse ");
        // msg.obj must be a Properties. Missing result, status or spokenText keys are passed on as
        // null.
        Properties nlgResponseProp = (Properties) msg.obj;
        Log.d(TAG, " handleNLGResponse  nlgResponse = " + nlgResponseProp);
        SVResult svAction = new SVResult();
        svAction.setParsedData(null);
        svAction.setRecognitionEngine(202);
        svAction.setActionType("Task Complete");
        svAction.setResultType(108);
        String resultInfo = nlgResponseProp
                                                    .getProperty("result");
        String status = nlgResponseProp.getProperty("status");
        String spokenText = nlgResponseProp
                                                    .getProperty("spokenText");
        svAction.setResultData(resultInfo);
        svAction.setStatus(status);
        svAction.setSpokenText(spokenText);
        SessionRuntime.getInstance().onSVResultReceived(svAction);

    }

    /**
     *
     * @function_name fillAgentResponseData
     * @description fills the result from the first agent response of the nlu response,
     *              or reports an error if the result code is not a success code
     * @param SVResult
     *            svAction
     * @param JSONObject
     *            mNLUCompleteResponse
     * @return SVResult, or null if no result shall be delivered
     * @throws JSONException
     */
    private SVResult fillAgentResponseData(SVResult svAction,
                                                     JSONObject mNLUCompleteResponse)
                                                                                     throws JSONException {
        JSONObject nluResponseAgentOrDriver;
        String spokenText, utterance, displayText;
      String actionName;

        JSONObject resultCodeObj = mNLUCompleteResponse.optJSONObject("result").optJSONObject("resultCode");

        String resultCode = resultCodeObj.optString("value");
        svAction.setResultCode(resultCode);
        // Only these four values, trimmed and compared case-sensitively, count as success. An
        // upper-case "0x82BC0011" would take the error path.
        if (!resultCode.trim().equals("0x00000000")
                    && !resultCode.trim().equals("0x00000001")
                    && !resultCode.trim().equals("0x00000002")
                    && !resultCode.trim().equals("0x82bc0011")) {
            // Handle error operation based on server response
            handleInvalidResultCodeOperation(mNLUCompleteResponse, resultCodeObj);
        } else {
            // Only the first agent response is used. An empty agentResponses array throws
            // JSONException here, and handleNLUResponse reports it as error 4.
            nluResponseAgentOrDriver = mNLUCompleteResponse.optJSONObject("result").
                                                                                   optJSONArray("agentResponses").getJSONObject(0);
            if (nluResponseAgentOrDriver == null)
                return null;
            // set the agent response
            svAction.setResultData(mNLUCompleteResponse.toString());
            // set the utterance
            utterance = nluResponseAgentOrDriver.optString("utterance");
            svAction.setUtterance(utterance);

            // optString gives "" for a missing key, so a missing spokenText becomes empty. With
            // the pattern, "Turn on|the light" becomes "Turn on the light".
            spokenText = nluResponseAgentOrDriver.optString("spokenText").trim();
            if (spokenText != null && spokenText.contains("|")) {
                spokenText = PATTERN.matcher(spokenText).replaceAll(" ");
            }
            /*
            * set the spoken text and in case of agent it can return silence we should not
            * set silence to spoken text and in case if spoken text has "|" then we should
            * replace that with space
            */
            if (spokenText != null) {
                // Trimmed again because a leading or trailing pipe leaves an outer space after the
                // replacement.
                spokenText = spokenText.trim();
                // Silence or empty text leaves the spoken text unset. The local value still goes
                // on to the display text fallback below.
                if (!spokenText.equalsIgnoreCase("<silence/>")
                        && !spokenText.isEmpty()) {
                    svAction.setSpokenText(spokenText);
                }

            }

            if (nluResponseAgentOrDriver.has("commandName")) {
                String commandName = nluResponseAgentOrDriver.optString("commandName");
                svAction.setCommandName(commandName);
            }
            // set the action type
            String actionType = nluResponseAgentOrDriver.optJSONObject("action").optString(
                    "type");
            // The action type is handled before handleActionNameOperation can rewrite it. A type
            // rewritten there to Task Complete or Follow-Up does not clear the context or set the
            // launch type.
            svAction.setActionType(actionType);
            // in case of task complete in action type we should be able to
            // clear the context
            handleActionTypeOperation(svAction);
            // set the action name
            actionName = nluResponseAgentOrDriver.optJSONObject("action").optString("name");
            svAction.setActionName(actionName);
            // returns null if no result shall be delivered for this action name
            svAction = handleActionNameOperation(svAction);
            // A null result makes handleNLUResponse report error 4 instead of delivering anything.
            if (svAction == null)
                    return null;
            String dataType = nluResponseAgentOrDriver.optString("dataType");
            svAction.setDataType(dataType);
            String agentName = nluResponseAgentOrDriver.optString("agent");
            svAction.setAgentName(agentName);
            displayText = nluResponseAgentOrDriver.optString("displayText").trim();

            // Display text is chosen before the silence filter, so a spoken-text fallback is
            // filtered the same way.
            displayText = handleDisplayTextOperation(agentName, displayText,
                    nluResponseAgentOrDriver, spokenText);

             // set the display text if it is not silence and not empty
             if (displayText != null
                    && !displayText.equalsIgnoreCase("<silence/>")
                    && !displayText.isEmpty() && !displayText.equalsIgnoreCase(" ")) {
                svAction.setDisplayText(displayText);
            }
            // The JSON response holds only the first agent response, while the result data set
            // above holds the whole NLU response.
            svAction.setJSONResponse(nluResponseAgentOrDriver.toString());
        }
        return svAction;
    }

    /**
     * @function_name fillDriverRequestData
     * @description In case of driver request, we fill only driverrequestid, actionname,
     *               actiontype, agent name in response object, we just pass driver request object
     *               as json response object
     * @param SVResult
     *            svAction
     * @param JSONObject
     *            mNLUCompleteREsponse
     * @return SVResult
     * @throws JSONException
     */

    private SVResult fillDriverRequestData(final SVResult svAction,
                                                     JSONObject mNLUCompleteREsponse)
                                                                                     throws JSONException {
        // Reads from the inner result object. Its action object must be present.
        JSONObject data = null;
        String driverRequestId;
        data = mNLUCompleteREsponse.optJSONObject("result");
        // fall back to a default driver request id if it is not present in the server response
        if (data.has("driverRequestId")) {
            driverRequestId = data.optString("driverRequestId");
        } else {
            // When the server omits driverRequestId, the fixed id "123" is used.
            driverRequestId = "123";
        }
        svAction.setDriverRequestId(driverRequestId);
        // set the action name
        String actionName = data.optJSONObject("action").optString("name");
        svAction.setActionName(actionName);
        // set the action type
        String actionType = data.optJSONObject("action").optString("type");
        svAction.setActionType(actionType);
        String agent = data.optString("agent");
        svAction.setAgentName(agent);
        // The locale is matched case-insensitively. A null from changeProviderForChinese keeps the
        // original data object.
        if(DeviceInfoUtils.getLocale().equalsIgnoreCase("zh-CN")) {
            JSONObject replacedJSON = changeProviderForChinese(data,svAction.getAgentName());
            if (replacedJSON != null) {
                data = replacedJSON;
            }
        }
        // The JSON response is the result object, possibly edited in place by
        // changeProviderForChinese.
        svAction.setJSONResponse(data.toString());
        return svAction;
    }

    /**
     *
     * @function_name changeProviderForChinese
     * @description in case of chinese , changing the provider value
     * @param JSONObject
     *            mNLUResultResponse
     * @param String
     *            agentName
     * @return JSONObject
     */
    private JSONObject changeProviderForChinese(JSONObject mNLUResultResponse , String agentName) {
        // Acts only for the Clock, Weather and POI agents. It edits the given object in place and
        // returns it, or returns null when the agent does not match or data or provider is
        // missing. Edits to userlat and userlong stay in the caller's object even when null is
        // returned.
        JSONObject object = null;
        if ((agentName.equalsIgnoreCase("Clock") || agentName.equalsIgnoreCase("Weather") || agentName.equalsIgnoreCase("POI"))) {
            object = mNLUResultResponse;

            if (mNLUResultResponse.has("data")) {
                JSONObject dataObject = mNLUResultResponse.optJSONObject("data");
                if(dataObject.has("userlat")) {
                    JSONObject userLatitude = mNLUResultResponse.optJSONObject("data").optJSONObject("userlat");
                    JSONObject userLongitude = mNLUResultResponse.optJSONObject("data").optJSONObject("userlong");
                    try {
                        // The check uses String equality, so only the string "0.0" matches, not a
                        // numeric 0.0. A match blanks both latitude and longitude.
                        if(userLatitude.get("value").equals("0.0")) {
                            userLongitude.put("value","");
                            userLatitude.put("value","");
                        }
                        dataObject.put("userlat", userLatitude);
                        dataObject.put("userlong", userLongitude);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException " + e.toString());
                    }
                }
                if (dataObject.has("provider")) {
                    JSONObject providerObject = mNLUResultResponse.optJSONObject("data").optJSONObject("provider");
                    try {
                        // The provider value is overwritten with a fixed string per agent,
                        // whatever the server sent.
                        if (agentName.equalsIgnoreCase("Clock") || agentName.equalsIgnoreCase("Weather")) {
                            providerObject.put("value", "CMA");
                        } else if (agentName.equalsIgnoreCase("POI")){
                            providerObject.put("value", "Dianping");
                        }
                        dataObject.put("provider", providerObject);
                        object.put("data",dataObject);
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException " + e.toString());
                    }
                } else {
                    object = null;
                }

            } else {
                object = null;
            }
        }
        return object;
    }

    /**
     *
     * @function_name handleErrorMessage
     * @description handle the error message and send it to the application
     * @param int
     *            errorCode
     * @param Bundle
     *            errorData
     * @return void
     */
    public void handleErrorMessage(int errorCode, Bundle errorData) {
        Log.d(TAG, "handleErrorMessage errorCode: " + errorCode);
        Log.d(TAG, "handleErrorMessage errorData: " + errorData);

        // The client exception handling runs before the application is told of the error.
        ClientSDKManager.getInstance().handleClientException();
        // send the error code to application
        SVClientInternal.onError(errorCode, errorData);
    }

    /**
     *
     * @function_name handleInvalidResultCodeOperation
     * @description Handle the invalid resultcode if any server has given to us
     * @param JSONObject
     *            mNLUCompleteResponse, resultCodeObj
     * @return void
     */

    private void handleInvalidResultCodeOperation(JSONObject mNLUCompleteResponse, JSONObject resultCodeObj) throws JSONException {
        String resultCode;
        String nluResponseType;
        JSONObject agentResponseObj;
        Bundle errorData = new Bundle();
        // Codes that set no value below keep errorCode 0, and handleErrorMessage is still called
        // with it.
        int errorCode = 0;

        resultCode = resultCodeObj.optString("value").trim();
        nluResponseType = mNLUCompleteResponse.optJSONObject("result").optString("type");

        // Result codes here are trimmed and matched case-insensitively, unlike the success check
        // in fillAgentResponseData.
        if (resultCode.equalsIgnoreCase("0x825802A7")) {
            VSFLog.info(TAG, "displayMessage = spokenTextMessage Error occured and cause : No Match");

            if (nluResponseType.equalsIgnoreCase("Agent Response")) {
                VSFLog.saveLogIntoDB(TAG, "handleServerResponse(), "
                        + "Response type received from server: "
                        + "Agent Response");

                agentResponseObj = mNLUCompleteResponse.
                                                        optJSONObject("result").
                                                        optJSONArray("agentResponses").
                                                        getJSONObject(0);

                if (agentResponseObj.has("displayText")) {
                    errorData.putString("server_err_msg",
                            agentResponseObj.getString("displayText"));
                }

                // When both keys exist, spokenText overwrites displayText under the same key.
                if (agentResponseObj.has("spokenText")) {
                    errorData.putString("server_err_msg",
                            agentResponseObj.getString("spokenText"));
                }

                if (agentResponseObj.has("action")) {
                    errorData.putString("response_type", agentResponseObj.optJSONObject("action")
                                                                         .optString("type"));
                }
            }
        } else if (resultCode.equalsIgnoreCase("0x825802A8")) {
            errorCode = 17;
            VSFLog.info(TAG, "Error Result Code 0x825802A8");

        } else if (resultCode.equalsIgnoreCase("0x825802A6")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x825802A6");
        } else if (resultCode.equalsIgnoreCase("0x825802A9")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x825802A9");
        } else if (resultCode.equalsIgnoreCase("0x825802AB")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x825802AB");
        } else if (resultCode.equalsIgnoreCase("0x825802A2")) {
            errorCode = 1;
            // This code maps to error 1 when resultCode has a message, and to 17 when it does not.
            if (resultCodeObj.has("message")) {
                resultCodeObj.optString("message");
            } else {
                errorCode = 17;
                VSFLog.info(TAG, "Error Result Code 0x825802A2");
            }
        } else if (resultCode.equalsIgnoreCase("0x82580021")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580021");
        } else if (resultCode.equalsIgnoreCase("0x825802C0")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x825802C0");
        } else if (resultCode.trim().equalsIgnoreCase("0x82580043")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580043");
        } else if (resultCode.equalsIgnoreCase("0x82580044")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580044");
        } else if (resultCode.equalsIgnoreCase("0x82580045")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580045");
        } else if (resultCode.equalsIgnoreCase("0x82580046")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580046");
        } else if (resultCode.equalsIgnoreCase("0x82580047")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580047");
        } else if (resultCode.equalsIgnoreCase("0x82580048")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82580048");
        } else if (resultCode.equalsIgnoreCase("0x82BC0021")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82BC0021");
        } else if (resultCode.equalsIgnoreCase("0x82BC0024")) {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code 0x82BC0024");
        } else if (mNLUCompleteResponse.optJSONObject("result").has("agentResponses")) {
            agentResponseObj = mNLUCompleteResponse.optJSONObject("result")
                                                .optJSONArray("agentResponses")
                                                .getJSONObject(0);
            if (agentResponseObj.has("spokenText")) {
                agentResponseObj.getString("spokenText");
                // getString throws JSONException when spokenText exists without displayText.
                agentResponseObj.getString("displayText");
            } else {
                mNLUCompleteResponse.optJSONObject("result").optJSONObject("resultCode")
                                    .optString("message");
            }
        } else if (mNLUCompleteResponse.optJSONObject("result").optJSONObject("resultCode")
                                       .has("message")) {
            mNLUCompleteResponse.optJSONObject("result").optJSONObject("resultCode")
                                .optString("message");
        } else {
            errorCode = 1;
            VSFLog.info(TAG, "Error Result Code " + "Invalid result code in server response");
        }
        handleErrorMessage(errorCode, errorData);
    }

    /**
     *
     * @function_name handleActionTypeOperation
     * @description Handle action type if we get task complete we shall clear the context as well,
     *              if we get follow-up then shall set the launch type to follow up
     * @param SVResult
     *            pSVAction
     * @return void
     */

    private void handleActionTypeOperation(SVResult pSVAction) {
        String actionType = pSVAction.getActionType();
        if (actionType != null && actionType.equalsIgnoreCase("Task Complete")) {
            ClientSDKManager.getInstance().clearContext();
        }
        // Follow-Up is matched case-sensitively, unlike Task Complete above.
        if (actionType != null && actionType.equals("Follow-Up")) {
            ClientLogger.getInstance().setLaunchType("Followup");

        }

    }

    /**
     *
     * @function_name handleActionNameOperation
     * @description Handle the action name; in case the utterance is empty it shall
     *              check for no reco operation which shall set the action type to task complete
     *              and response object to null and in case of escalating error limit reached it
     *              shall set action type to task complete and response object shall be null.
     *              For a non-empty utterance with no reco it shall set the action type to follow up
     * @param SVResult
     *            pSVAction
     * @return SVResult
     */

    private SVResult handleActionNameOperation(SVResult pSVAction) {
        String utterance = pSVAction.getUtterance();
        String actionName = pSVAction.getActionName();
        // Only an empty, non-null utterance takes this branch. Utterances read with optString are
        // never null here.
        if (utterance != null && utterance.isEmpty()) {
            // if we get no reco and we will set the action type to task complete and clear the response object,
            if (actionName != null && actionName.equalsIgnoreCase("No Reco")) {
                pSVAction.setActionType("Task Complete");
                pSVAction = null;
                //if we get action name as escalating error limit reached we will set the action type to task
                // complete and clear the context
            } else if (actionName != null
                    && actionName.equalsIgnoreCase("Escalating Error Limit Reached")) {
                pSVAction.setActionType("Task Complete");
                ClientSDKManager.getInstance().clearContext();
                pSVAction = null;
            }
            /* for a non-empty utterance with no reco we will set action type to follow up */
        } else {
            // With a non-empty utterance, No Reco is still delivered, as a Follow-Up.
            if (actionName != null && actionName.equalsIgnoreCase("No Reco")) {
                pSVAction.setActionType("Follow-Up");
            }
        }
        return pSVAction;
    }

    /**
     *
     * @function_name handleDisplayTextOperation
     * @description Determine the display text from the server response.
     *               For the Chatbot agent the display text is taken from the response data,
     *               and if the display text is empty the spoken text is used
     * @param String
     *            agentName, pDisplayText, spokenText
     * @param JSONObject
     *            nluResponseAgentOrDriver
     * @return String displayText
     */
    private String handleDisplayTextOperation(String agentName, String pDisplayText, JSONObject nluResponseAgentOrDriver, String spokenText) {
        String displayText;
        // set the display text
        displayText = pDisplayText;
        // Empty display text falls back to the spoken text. For the Chatbot agent, in any case,
        // non-empty text is replaced by data.response.value, which is "" when value is missing.
        if (!displayText.equalsIgnoreCase("")) {
            if (agentName.equalsIgnoreCase("Chatbot")) {
                try {
                    displayText = nluResponseAgentOrDriver.optJSONObject("data")
                                                          .optJSONObject("response")
                                                          .optString("value");
                }
                //If any exception occured then we just set spokenText to display text
                catch (NullPointerException e) {
                    // A missing data or response object throws NullPointerException, and the
                    // spoken text is used instead.
                    displayText = spokenText;

                }
            }
        } else {
            displayText = spokenText;

        }
        return displayText;
    }
}

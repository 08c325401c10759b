/*
 * Adapts the client SDK interface onto the shared SamsungHTTPClient. The constructor fetches that
 * client once with the given listener and context, and each interface method then forwards its
 * arguments to the matching client call. The only state held is that one reference, so any rules
 * on the order of session calls (prepare, open, close, reopen) rest with the HTTP client and not
 * with this class.
 */
package com.samsung.vsf.core.server;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

class SamsungServerSDK implements AbstractClientSDK
{

	/**
	 * All work is forwarded to this client; nothing else is stored, so this class adds no state of
	 * its own between calls.
	 */
	private SamsungHTTPClient mSamsungHTTPClient;

	public SamsungServerSDK( Context context, ClientSDKResponseListener listener)
	{
		// Fetched through the client's getInstance factory at construction and reused by every
		// later call; the listener goes to that factory and is not kept here.
		mSamsungHTTPClient = SamsungHTTPClient.getInstance(listener, context);
	}

	@Override
	public void init()
	{
	}

	@Override
	public void uploadData(JSONObject jsonObject)
	{
		mSamsungHTTPClient.sendDriverResponseToServer(jsonObject);
	}

	@Override
	public void stopProcessingCurrentCommand()
	{
		// Stopping uses the client's one-argument cancel with false, not the two-argument form
		// that the next method passes straight through.
		mSamsungHTTPClient.cancelCurrentCommand(false);
	}
	@Override
	public void cancelCurrentCommand(boolean callBackToServiceRequired, boolean isSPassBlocked)
	{
		mSamsungHTTPClient.cancelCurrentCommand(callBackToServiceRequired, isSPassBlocked);
	}
	@Override
	public void createNewRequestFromRecordedFile(int nRetry, String audiofile)
	{
		mSamsungHTTPClient.sendRequestToServer(audiofile);
	}

	@Override
	public void createNewRequestFromUserInput(String inputText)
	{
		mSamsungHTTPClient.sendTextCommandToServer(inputText);
	}

	@Override
	public void sendAudioBufferToServer(byte[] audioBuffer, boolean isLastBuffer)
	{
		mSamsungHTTPClient.sendAudioBufferToServer(audioBuffer, isLastBuffer);
	}

	@Override
	public void sendListItemClickEventsToServer(JSONObject listItemClickObj)
	{
		mSamsungHTTPClient.sendListItemClickEventsToServer(listItemClickObj);
	}
	@Override
	public void openServerSession()
	{
		mSamsungHTTPClient.sessionOpen();
	}
	@Override
	public void closeServerSession(int reasonCode)
	{
		mSamsungHTTPClient.sessionClose(reasonCode);
	}
	@Override
	public void prepareServerSession(Bundle recoStateBundle)
	{
		mSamsungHTTPClient.prepareServerSession(recoStateBundle);
	}
	
	@Override
	public void closeAndOpenSession()
	{
		mSamsungHTTPClient.closeAndOpenSession();
	}
	@Override
	public void sendHapticCommandsToServer(JSONObject hapticCommandObject)
	{
		mSamsungHTTPClient.sendHapticCommandToServer(hapticCommandObject);
	}

	@Override
	public void sendServerTTSRequestToServer(String textToServerTTS)
	{
		mSamsungHTTPClient.sendServerTTSRequestToServer(textToServerTTS);
	}

	@Override
	public void sendPreProcessRequestToServer()
	{
		mSamsungHTTPClient.sendPreProcessRequestToServer();
	}

	@Override
	public void handleClientExceptions()
	{
		mSamsungHTTPClient.handleClientException();
	}
	@Override
	public void setContext(String contextValue)
	{
		mSamsungHTTPClient.setContext(contextValue);
	}

	@Override
	public void clearContext()
	{
		mSamsungHTTPClient.clearContext();
	}

	@Override
	public boolean isServerTTSSupported()
	{
		// The only method that checks for a null client; it answers false instead of failing,
		// while every other method calls the client directly.
		return (mSamsungHTTPClient != null) ? mSamsungHTTPClient.isServerTTSSupported() : false;
	}

	@Override
	public void requestNLG(Bundle dataBundle)
	{
		mSamsungHTTPClient.requestNLG(dataBundle);
	}

	@Override
	public void destroyEngine()
	{
		mSamsungHTTPClient.destroyEngine();		
	}
}

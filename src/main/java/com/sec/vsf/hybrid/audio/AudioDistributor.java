/*
 * Posts audio to registered recognition engines by exact match on each engine's input format, and
 * tracks the most processed format any engine needs so callers can skip work no engine uses.
 */
package com.sec.vsf.hybrid.audio;

import com.sec.vsf.hybrid.cmd.SendCmd;
import com.sec.vsf.hybrid.recognition.RecognitionEngine;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.ArrayList;

/**
 * This class represent the distributor that manages the various
 * buffer format necessary for the different recognition engines.
 * 
 */
public class AudioDistributor
{	
	private ArrayList<RecognitionEngine> mClientList;
	private AudioBufferFormat mFormat;
	private static final String TAG = "tickcount";
	
	public AudioDistributor()
	{
		mClientList = new ArrayList<RecognitionEngine>(10);
		mFormat = AudioBufferFormat.PCM_RAW;
	}
	
	public 	void addClient(RecognitionEngine re)
	{
		mClientList.add(re);
		// mFormat keeps the highest ordinal seen, so with PCM_RAW and SPEEX clients it ends at
		// SPEEX.
		if(mFormat.ordinal() < re.getInputFormat().ordinal())
			mFormat = re.getInputFormat();
	}
	
	public void distribute(byte[] buffer, AudioBufferFormat format, boolean endpoint)
	{
		for(RecognitionEngine re : mClientList)
		{
			if(re.getInputFormat() == format)
			{
				// Each matching engine gets its own new SendCmd; endpoint marks it SPEECH_END.
				SendCmd sCmd = new SendCmd(buffer);
				if(endpoint)
					sCmd.setSpeechDetectionResult(AudioProcessor.SpeechDetectionResult.SPEECH_END);
				re.postCmd(sCmd);
			}
		}
	}

	public void distribute(short[] buffer, AudioBufferFormat format, boolean endpoint)
	{
		for(RecognitionEngine re : mClientList)
		{
			if(re.getInputFormat() == format)
			{
				SendCmd sCmd = new SendCmd(buffer);
				if(endpoint)
					sCmd.setSpeechDetectionResult(AudioProcessor.SpeechDetectionResult.SPEECH_END);
				re.postCmd(sCmd);
			}
		}
	}
	
	public void distribute(SendCmd sCmd, AudioBufferFormat format)
	{
		for(RecognitionEngine re : mClientList)
		{
			if(re.getInputFormat() == format)
			{
				SVoiceLog.info(TAG, "AudioDistributor: send audio to " + re.getClass().getSimpleName());
				// Unlike the buffer overloads, this posts the same sCmd instance to every matching
				// engine.
				re.postCmd(sCmd);
			}
		}
	}
	
	public boolean isFormatRequired(AudioBufferFormat format)
	{
		// With a SPEEX client, PCM_NS also counts as required, since SPEEX (2) >= PCM_NS (1).
		return mFormat.ordinal() >= format.ordinal();
	}

	
}

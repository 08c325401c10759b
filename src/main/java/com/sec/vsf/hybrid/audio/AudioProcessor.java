package com.sec.vsf.hybrid.audio;

import android.media.AudioFormat;

import com.samsung.vsf.core.framework.SpeechDetector;
import com.sec.vsf.hybrid.cmd.CmdQueue;
import com.sec.vsf.hybrid.cmd.DestroyCmd;
import com.sec.vsf.hybrid.cmd.SendCmd;
import com.sec.vsf.hybrid.cmd.StartCmd;
import com.sec.vsf.hybrid.recognition.RecognitionManager;
import com.sec.vsf.hybrid.recognition.RecognitionPath;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class represent the main audio front end of SHL. Manages
 * the buffers received from the recorder, or from custom audio data stream
 * and pass them to the recognition engine in the adequate format.
 * 
 */
public class AudioProcessor extends CmdQueue implements StartCmd.Executor, SendCmd.Executor, DestroyCmd.Executor
{
	private RecognitionManager mRecognitionManager;
	private Encoder mEncoder;
	private  int mSilenceTot=0;
	private  int mSpeechTot=0;
	private AudioDistributor mDistributor;

	private static final String TAG = "tickcount";
	
    private boolean mLoaded;

	public enum SpeechDetectionResult
	{
		NONE,
		SPEECH_START,
		SPEECH,
		SPEECH_END
	}
	
	public AudioProcessor(RecognitionManager recognitionManager, AudioDistributor distributor)
	{
		super("AudioProcessor");
		mRecognitionManager = recognitionManager;
		mDistributor = distributor;
        mLoaded = false;
		setExecutor(this);
	}

	@Override
	protected void onLoad() {
		init();
        mLoaded = true;
	}

	public void start(StartCmd cmd)
	{ 
		mSilenceTot = 0;
		mSpeechTot = 0;
	}

	public void send(SendCmd cmd)
	{
		if(mLoaded)
		{
			short sBuffer[] = null;
			if(cmd.getAudioBufferFormat().ordinal() < AudioBufferFormat.SPEEX.ordinal())
				sBuffer = getShortSamples(cmd);
			else
				mDistributor.distribute(cmd, AudioBufferFormat.SPEEX);
			
			if(sBuffer != null && sBuffer.length > 0)
			{
	
                /* SEND RAW buffer to any engines that needs it */
				if(cmd.getAudioBufferFormat() == AudioBufferFormat.PCM_RAW)
	                mDistributor.distribute(cmd, AudioBufferFormat.PCM_RAW);
	
				/* APPLY NS and DRC  */
					/**
					 * mDistributor.isFormatRequired(AudioBufferFormat.PCM_NS) will be true if there exist an engine
				 * that needs Noise Suppressed and Gain normalized buffers. The same goes for Speex buffer encoding. 
				 * This is to optimise the processing, i.e. do NS and DRC only when it is being requested by some engine.    
					 */
				if((cmd.getAudioBufferFormat() == AudioBufferFormat.PCM_RAW
						&& mDistributor.isFormatRequired(AudioBufferFormat.PCM_NS))
						||
					mRecognitionManager.getConfig().shouldUseInternalSpeechDetector())
				{
					int epdResult = SpeechDetector.getInstance().detect(sBuffer, sBuffer.length);		    		
					
					if(mRecognitionManager.getConfig().shouldUseInternalSpeechDetector())
					{
						if(epdResult == 0)
						{
							//if there is no voice
							mSilenceTot += sizeToDuration(sBuffer.length); 
							
							if( mSpeechTot > 1 && mSilenceTot < 400 )
							{
								cmd.setSpeechDetectionResult(SpeechDetectionResult.SPEECH);
							}
							else if( mSpeechTot > 1 && mSilenceTot >= 400 )
							{
								cmd.setSpeechDetectionResult(SpeechDetectionResult.SPEECH_END);
								mRecognitionManager.notifyResult(10, SpeechDetectionResult.SPEECH_END);
								mSpeechTot=0;
							}
							else
							{
								cmd.setSpeechDetectionResult(SpeechDetectionResult.NONE);
							}
		    			}
		    			else
		    			{
		    				//if there is voice.
		    				if(mSpeechTot > 1)
		    					cmd.setSpeechDetectionResult(SpeechDetectionResult.SPEECH);
		    				else
		    				{
		    					cmd.setSpeechDetectionResult(SpeechDetectionResult.SPEECH_START);
								mRecognitionManager.notifyResult(10, SpeechDetectionResult.SPEECH_START);
		    				}
							mSpeechTot += sizeToDuration(sBuffer.length); 
							mSilenceTot = 0;
						}
						SVoiceLog.info(TAG,"Speech Detection Result: " + cmd.getSpeechDetectionResult());
					}
				}
				
				if(mRecognitionManager.getConfig().shouldComputeRMS())
				{
					int rms = SpeechDetector.getInstance().computeEnergyFrame(sBuffer, sBuffer.length, mRecognitionManager.getSamplingRate());
					if(mRecognitionManager.needSpeechDetectionNotification())
						mRecognitionManager.notifyDirect(15, rms);
				}
				
				/* DISTRIBUTE NS BUFFER */
				mDistributor.distribute(cmd, AudioBufferFormat.PCM_NS);
				
				/* DISTRIBUTE ENCODED SPEEX BUFFER */
				if(mDistributor.isFormatRequired(AudioBufferFormat.SPEEX))
				{
					SVoiceLog.info(TAG,"Start Encoding: ");
					byte[] encoded = mEncoder.encodeJSpeex(sBuffer,(cmd.getSpeechDetectionResult() == SpeechDetectionResult.SPEECH_END) ? true : false);
					SVoiceLog.info(TAG,"END Encoding: ");
				
					cmd.setBuffer(encoded);
					mDistributor.distribute(cmd, AudioBufferFormat.SPEEX);
				}

			}
		
		}
	}

	public void destroy(DestroyCmd cmd)
	{
		if(mLoaded)
		{
			SVoiceLog.info(TAG, "AudioProcessor: destroy()");
			
			if(mEncoder != null)
				mEncoder.shutdown();
		}
	}
	
	private void init()
	{	
		if(mRecognitionManager.getConfig().getRecognitionPath() != RecognitionPath.EMBEDDED)
			mEncoder = new Encoder(mRecognitionManager.getSamplingRate());
		
		// If an engine need NS and DRC but the inputFormat is PCM_RAW, then create the instance SpeechDetector 
		// and translate the buffer to PCM_NS.
		if(mDistributor.isFormatRequired(AudioBufferFormat.PCM_NS) &&
				mRecognitionManager.getConfig().getAudioBufferFormat().ordinal() < AudioBufferFormat.PCM_NS.ordinal())
			SpeechDetector.getInstance().initializeNsDRC(mRecognitionManager.getSamplingRate(), AudioFormat.CHANNEL_IN_MONO);
	}
	
	private int sizeToDuration(int sizeInSamples)
	{
		int sampleRateInHz = mRecognitionManager.getSamplingRate();
		return sizeInSamples * 1000 / sampleRateInHz;
	}
	
	private short[] getShortSamples(SendCmd sCmd)
	{
		short sBuffer[] = null;
		sBuffer = sCmd.getAudioBufferShort();
		if(sBuffer == null && sCmd.getAudioBuffer() != null)
		{		
			byte bBuffer[] = sCmd.getAudioBuffer();
			ByteBuffer byteBuffer = ByteBuffer.wrap(bBuffer);
			byteBuffer.order(ByteOrder.nativeOrder());
			int sizeShort = bBuffer.length/2;
			sBuffer = new short[sizeShort];
			byteBuffer.asShortBuffer().get(sBuffer);
		}
		return sBuffer;
	}
}

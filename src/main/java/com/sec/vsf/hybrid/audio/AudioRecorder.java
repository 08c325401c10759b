package com.sec.vsf.hybrid.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.sec.vsf.hybrid.cmd.SendCmd;
import com.sec.vsf.hybrid.recognition.RecognitionManager;
import com.sec.vsf.hybrid.util.SVoiceLog;

/**
 * This class represents an audio recorder
 * that constantly reads audio data received from the microphone and passes it to the recognition manager 
 * with the required buffer size.
 * 
 */
public class AudioRecorder extends Thread 
{
	private RecognitionManager mRecognitionManager;
	private AudioRecord mRecorder;
	private volatile boolean mRun;
	private int mReadBlockSize = READ_BLOCK_SIZE;
	private static final String TAG = "etickcount";

	// AUDIO SOURCE: 6 = VOICE_RECOGNITION
	private static final int AUDIO_SOURCE = 6;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	// There is only one encoding which is guaranteed available on all Android devices: PCM encoding 16-bit
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	// Buffer size must be greater than getMinBufferSize and a multiple of frame size
	private static final int BUFFER_SIZE = 6400;
	// The read block size of recorder
	private static final int READ_BLOCK_SIZE = 1600;

	public AudioRecorder(RecognitionManager recognitionManager)
	{
		super();

		mRecognitionManager = recognitionManager;
		mRun = false;

		mRecorder = new AudioRecord(AUDIO_SOURCE, mRecognitionManager.getSamplingRate(), CHANNEL_CONFIG, AUDIO_FORMAT,
				BUFFER_SIZE);
		
		setReadBlockSize(mRecognitionManager.getMinimumBlockSize());
		
		setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Sets the amount of bytes to be read per loop.
	 * 
	 */
	public void setReadBlockSize(int size)
	{
		mReadBlockSize = size;
	}

	/**
	 * Starts recording.
	 * 
	 */
	public boolean startRecording()
	{
		// start only if not already running and the recorder was initialized correctly
		if(!mRun && mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
		{
			mRun = true;
		    this.start();
		}
		else if(mRecorder.getState() != AudioRecord.STATE_INITIALIZED)
			mRecorder.release();
		return mRun;
	}

	/**
	 * Stops recording.
	 * 
	 */
	public void stopRecording()
	{	
		mRun = false;
		try
		{
			this.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Checks if currently recording.
	 * 
	 */
	public boolean isRecording()
	{
		return mRun;
	}

	@Override
	public void run()
	{
		mRecorder.startRecording();
		
		if(mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
		{
			SVoiceLog.info(TAG, "Recording Started");
			while(mRun)
			{
				short[] buffer = new short[ mReadBlockSize/2 ];
				int bufferReadResult = mRecorder.read(buffer, 0, buffer.length);
				
				if(bufferReadResult < 0)
					mRun = false;
				else
				{	
					mRecognitionManager.getAudioProcessor().postCmd(new SendCmd(buffer).setAudioBufferFormat(AudioBufferFormat.PCM_RAW));
				}
			}


			mRecorder.stop();
			SVoiceLog.info(TAG, "Recording Stoppped");
		}
		else
		{
			mRun = false;
			SVoiceLog.error(TAG, "Failed to startRecording");
		}
		
		mRecorder.release();
	}
}

/*
 * Worker thread that pulls audio Bundles from mBufferBundle and hands each one to a
 * RecognitionEngine. For every Bundle it reads the short array under "buffer", the optional
 * "isWakeupDetected" flag and "isSpeechPresent" value, then calls setEncodingStart with the flag
 * given in init and then processShortArray. When the queue is empty or unset it waits up to 20 ms
 * on lockObject; setting mExitThread ends the loop at the next check.
 */
package com.samsung.vsf.core.framework;

import android.os.Bundle;

import com.samsung.android.util.SemLog;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.concurrent.BlockingQueue;

public class NSEPDthread extends Thread {

	private static final String TAG = "NSEPDThread";
	private RecognitionEngine mEngine;
	public BlockingQueue<Bundle> mBufferBundle;
	private boolean mEncodingStart=false;

	public void init(RecognitionEngine engine, boolean encodeStart){
		mEngine = engine;
		mEncodingStart = encodeStart;
		setName("NSEPD");
	}

	public boolean mExitThread = false;
	public final Object lockObject = new Object();
	@Override
	public void run() {
		while(!mExitThread){
			if((null != mBufferBundle)&&(mBufferBundle.size()>0)){
				VSFLog.info(TAG, "extracting buffers");
				try {
					Bundle msg = mBufferBundle.take();
					boolean isBufferRcvdBeforeVerification=false;
					// Stays -1 when absent, a negative value that ListeningEngine's EPD step
					// ignores.
					int audioSrcBalance = -1;
					if (msg.containsKey("isWakeupDetected")) {
						isBufferRcvdBeforeVerification = msg.getBoolean("isWakeupDetected");
					}

					if (msg.containsKey("isSpeechPresent")) {
						audioSrcBalance = msg.getInt("isSpeechPresent");
					}
					short[] buffer = msg.getShortArray("buffer");
					if(mEngine!=null){
						mEngine.setEncodingStart(mEncodingStart);
						mEngine.processShortArray(buffer,0,buffer.length,isBufferRcvdBeforeVerification,audioSrcBalance);
					}else{
						VSFLog.info(TAG, "mEngine is null ");
					}
				} catch (InterruptedException e) {
					SemLog.d(TAG, "InterruptedException " + e.toString());
				}
			}else{
				synchronized (lockObject) {
					try {
						// The timed wait keeps the loop polling without a notify, while a notify
						// on lockObject wakes it early.
						lockObject.wait(20);
					} catch (InterruptedException e) {
						SemLog.d(TAG, "InterruptedException " + e.toString());
					}
				}
			}

		}
	}
}

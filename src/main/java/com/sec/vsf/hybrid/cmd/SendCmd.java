package com.sec.vsf.hybrid.cmd;

import android.os.SystemClock;

import com.sec.vsf.hybrid.audio.AudioBufferFormat;
import com.sec.vsf.hybrid.audio.AudioProcessor;

/**
 * One block of audio, as 16-bit samples or as bytes. setBuffer replaces the bytes only, so after
 * the AudioProcessor stores the Speex bytes the samples are still there for the PCM engines.
 */
public class SendCmd extends Cmd {

    private short[] mBufferShort;
    private byte[] mBuffer;
    private AudioBufferFormat mFormat = AudioBufferFormat.PCM_RAW;
    private AudioProcessor.SpeechDetectionResult mSpeechDetectionResult = AudioProcessor.SpeechDetectionResult.NONE;
    private final long mCreated = SystemClock.uptimeMillis();

    public SendCmd(byte[] buffer) {
        mBuffer = buffer;
    }

    public SendCmd(short[] buffer) {
        mBufferShort = buffer;
    }

    public SendCmd setAudioBufferFormat(AudioBufferFormat format) {
        mFormat = format;
        return this;
    }

    public AudioBufferFormat getAudioBufferFormat() {
        return mFormat;
    }

    public SendCmd setSpeechDetectionResult(AudioProcessor.SpeechDetectionResult result) {
        mSpeechDetectionResult = result;
        return this;
    }

    public AudioProcessor.SpeechDetectionResult getSpeechDetectionResult() {
        return mSpeechDetectionResult;
    }

    public short[] getAudioBufferShort() {
        return mBufferShort;
    }

    public byte[] getAudioBuffer() {
        return mBuffer;
    }

    public void setBuffer(byte[] buffer) {
        mBuffer = buffer;
    }

    /**
     * Milliseconds since the block was made, i.e. how long it waited in the queues.
     */
    public long getElapsedTime() {
        return SystemClock.uptimeMillis() - mCreated;
    }

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).send(this);
        }
    }

    public interface Executor {
        void send(SendCmd cmd);
    }
}

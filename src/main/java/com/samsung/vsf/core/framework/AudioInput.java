package com.samsung.vsf.core.framework;

import android.media.AudioRecord;

import java.util.Arrays;

/**
 * Wraps the AudioRecord the Recorder reads from, and holds the seamless pre-roll: the audio the
 * spotter kept up to the wake-up point, which the Recorder feeds to the listening engine in
 * whole read blocks before the first read.
 */
public class AudioInput {
    /** The pre-roll array is kept a whole number of these blocks long. */
    private static final int BLOCK = 320;

    private final AudioRecord mRecord;
    private short[] mBuffer;
    private int mBufferOffset;

    public AudioInput(AudioParameters params) {
        int minSize = AudioRecord.getMinBufferSize(params.getSampleRate(),
                params.getChannelConfig(), params.getFormat());
        mRecord = new AudioRecord(params.getSource(), params.getSampleRate(),
                params.getChannelConfig(), params.getFormat(),
                Math.max(params.getBufferSize(), minSize));
    }

    public void startRecording() {
        mRecord.startRecording();
    }

    public int getRecordingState() {
        return mRecord.getRecordingState();
    }

    /** Returns the samples read, or AudioRecord's negative error code. */
    public int read(short[] buffer, int offsetInShorts, int sizeInShorts) {
        return mRecord.read(buffer, offsetInShorts, sizeInShorts);
    }

    public void stop() {
        mRecord.stop();
    }

    public void release() {
        mRecord.release();
    }

    /** Starts an empty pre-roll. */
    public synchronized void allocateBuffer() {
        mBuffer = new short[BLOCK];
        mBufferOffset = 0;
    }

    /** Appends count samples to the pre-roll; the tail past them stays zero. */
    public synchronized void addBuffer(short[] samples, int count) {
        if (mBuffer == null) {
            allocateBuffer();
        }
        int needed = (mBufferOffset + count + BLOCK - 1) / BLOCK * BLOCK;
        if (needed > mBuffer.length) {
            mBuffer = Arrays.copyOf(mBuffer, needed);
        }
        System.arraycopy(samples, 0, mBuffer, mBufferOffset, count);
        mBufferOffset += count;
    }

    /** Samples held in the pre-roll; 0 when there is none. */
    public synchronized int getBufferOffset() {
        return mBufferOffset;
    }

    public synchronized short[] getBuffer() {
        return mBuffer;
    }

    public synchronized void releaseBuffer() {
        mBuffer = null;
        mBufferOffset = 0;
    }
}

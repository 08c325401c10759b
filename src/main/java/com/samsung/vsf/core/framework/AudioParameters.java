/*
 * Plain holder of the recording settings that AudioInput turns into an AudioRecord: sample rate,
 * channel config, format, source and buffer size reach its constructor, and any field never set
 * stays 0.
 */
package com.samsung.vsf.core.framework;

/**
 * Recording parameters an engine asks for. Every setter returns this, so calls can be chained.
 */
public class AudioParameters {
    private int mSampleRate;
    /**
     * AudioInput takes the larger of this and AudioRecord.getMinBufferSize, so 0 or a small value
     * falls back to the platform minimum.
     */
    private int mBufferSize;
    private int mChannelConfig;
    private int mFormat;
    /**
     * AudioInput does not read this one.
     */
    private int mReadBlockSize;
    /**
     * Passed as the audio source argument of the AudioRecord constructor.
     */
    private int mSource;

    public AudioParameters setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    public AudioParameters setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
        return this;
    }

    public AudioParameters setChannelConfig(int channelConfig) {
        mChannelConfig = channelConfig;
        return this;
    }

    public AudioParameters setFormat(int format) {
        mFormat = format;
        return this;
    }

    /** Samples taken in one read from the recorder. */
    public AudioParameters setReadBlockSize(int readBlockSize) {
        mReadBlockSize = readBlockSize;
        return this;
    }

    public AudioParameters setSource(int source) {
        mSource = source;
        return this;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    public int getChannelConfig() {
        return mChannelConfig;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getReadBlockSize() {
        return mReadBlockSize;
    }

    public int getSource() {
        return mSource;
    }
}

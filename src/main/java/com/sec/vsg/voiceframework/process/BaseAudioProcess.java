package com.sec.vsg.voiceframework.process;

import android.media.AudioFormat;

import com.sec.vsg.valib.VoiceAudioLib;

/**
 * Base of the audio processors backed by the vendor audio library. process splits a buffer into
 * 10 ms frames (all channels interleaved) and hands each to processUnit; frames are worked on in
 * place.
 */
public abstract class BaseAudioProcess {
    /** The vendor audio library; null when it is not available. */
    protected VoiceAudioLib VALib = VoiceAudioLib.getInstance();
    /** Handle of this processor's instance in the library; -1 while none is held. */
    protected long id = -1;

    private final int mFrameSize;

    /**
     * @param channel AudioFormat.CHANNEL_IN_STEREO, or any other value for mono
     */
    public BaseAudioProcess(Enum<?> mode, int channel, int pcmSampleRate) {
        int channels = (channel == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
        mFrameSize = pcmSampleRate / 100 * channels;
    }

    protected int getMode(Enum<?> mode) {
        return mode.ordinal();
    }

    /**
     * Processes sizeInShort samples from offset and returns the largest frame result.
     */
    public int process(short[] audio, int offset, int sizeInShort) {
        int result = 0;
        short[] frame = new short[mFrameSize];
        int end = offset + sizeInShort;
        for (int pos = offset; pos < end; pos += mFrameSize) {
            int n = Math.min(mFrameSize, end - pos);
            System.arraycopy(audio, pos, frame, 0, n);
            result = Math.max(result, processUnit(frame, n));
            System.arraycopy(frame, 0, audio, pos, n);
        }
        return result;
    }

    public int process(short[] inputAudio, int sizeInShort) {
        return process(inputAudio, 0, sizeInShort);
    }

    protected abstract int processUnit(short[] audio, int sizeInShort);

    /** Processes the input frame and copies it to the output. */
    protected int processUnit(short[] inputAudio, int sizeInShort, short[] outputAudio,
            int sizeOutShort) {
        int result = processUnit(inputAudio, sizeInShort);
        System.arraycopy(inputAudio, 0, outputAudio, 0, Math.min(sizeInShort, sizeOutShort));
        return result;
    }

    public abstract void destroy();
}

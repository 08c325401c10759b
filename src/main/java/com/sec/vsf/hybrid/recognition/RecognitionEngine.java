package com.sec.vsf.hybrid.recognition;

import com.sec.vsf.hybrid.audio.AudioBufferFormat;
import com.sec.vsf.hybrid.cmd.CmdQueue;

/**
 * An engine is a command queue: the RecognitionManager and the AudioDistributor post commands
 * to it and it runs them on its own worker.
 */
public abstract class RecognitionEngine extends CmdQueue {

    public enum Type {
        EMBEDDED,
        ONEWORDCALL
    }

    private final Type mType;

    public RecognitionEngine(RecognitionManager recognitionManager, String name, Type type) {
        super(name);
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public abstract AudioBufferFormat getInputFormat();

    /**
     * Bytes of audio the engine wants per block.
     */
    public abstract int getMinimumBlockSize();

    public abstract void abort();
}

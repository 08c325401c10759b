package com.samsung.vsf.recognition;

/**
 * A command for the Recognizer's queue. A clear-queue command drops the commands still waiting
 * in the queue when it is added.
 */
public abstract class Cmd {
    private boolean mClearQueue = false;

    protected void setClearQueue() {
        mClearQueue = true;
    }

    public boolean isClearQueue() {
        return mClearQueue;
    }

    /** Calls the handler method for this command. */
    public abstract void execute(Recognizer.CmdHandler cmdHandler);
}

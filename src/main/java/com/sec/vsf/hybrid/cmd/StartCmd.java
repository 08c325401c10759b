package com.sec.vsf.hybrid.cmd;

/**
 * Starts an utterance with the grammar the model id selects (1 with the wake-up word, 2 without).
 */
public class StartCmd extends Cmd {

    private final int mASRModelId;

    public StartCmd(int asrModelId) {
        mASRModelId = asrModelId;
    }

    public int getASRModelId() {
        return mASRModelId;
    }

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).start(this);
        }
    }

    public interface Executor {
        void start(StartCmd cmd);
    }
}

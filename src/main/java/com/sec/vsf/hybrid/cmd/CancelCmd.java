/*
 * A cancel command that calls cancel(this) only on an executor implementing its nested Executor
 * and ignores any other.
 */
package com.sec.vsf.hybrid.cmd;

public class CancelCmd extends Cmd {

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).cancel(this);
        }
    }

    public interface Executor {
        void cancel(CancelCmd cmd);
    }
}

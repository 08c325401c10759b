/*
 * A destroy command that calls destroy(this) when the executor implements its nested Executor and
 * does nothing otherwise.
 */
package com.sec.vsf.hybrid.cmd;

public class DestroyCmd extends Cmd {

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).destroy(this);
        }
    }

    public interface Executor {
        void destroy(DestroyCmd cmd);
    }
}

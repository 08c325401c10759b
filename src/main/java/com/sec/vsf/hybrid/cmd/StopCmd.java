/*
 * A stop command that calls stop(this) on an executor implementing its nested Executor and ignores
 * other executors.
 */
package com.sec.vsf.hybrid.cmd;

public class StopCmd extends Cmd {

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).stop(this);
        }
    }

    public interface Executor {
        void stop(StopCmd cmd);
    }
}

/*
 * A create command that calls create(this) on an executor implementing its nested Executor; other
 * executors, or null, are skipped.
 */
package com.sec.vsf.hybrid.cmd;

public class CreateCmd extends Cmd {

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).create(this);
        }
    }

    public interface Executor {
        void create(CreateCmd cmd);
    }
}

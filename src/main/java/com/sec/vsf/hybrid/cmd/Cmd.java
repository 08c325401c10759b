package com.sec.vsf.hybrid.cmd;

/**
 * A command posted to a CmdQueue. Each subclass runs itself on an executor that implements its
 * nested Executor interface and ignores any other executor, so one command can be posted to
 * queues that handle it and to queues that don't.
 */
public abstract class Cmd {

    public abstract void execute(Object executor);
}

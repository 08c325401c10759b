package com.sec.vsf.hybrid.cmd;

import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue of commands run one after the other, in the order posted, on a worker thread of its
 * own. The worker does not start with the constructor: subclasses finish their own fields first
 * and the owner calls startWorker(). The worker then runs onLoad() once and executes the queued
 * commands on the executor given to setExecutor. Commands posted before startWorker() wait.
 */
public abstract class CmdQueue {

    private static final String TAG = "CmdQueue";

    /** Posted by quit(); the worker ends when it takes it, after the commands posted before. */
    private static final Cmd QUIT = new Cmd() {
        @Override
        public void execute(Object executor) {
        }
    };

    private final String mName;
    private final LinkedBlockingQueue<Cmd> mQueue = new LinkedBlockingQueue<Cmd>();
    private Object mExecutor;
    private Thread mWorker;

    public CmdQueue(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    protected void setExecutor(Object executor) {
        mExecutor = executor;
    }

    /**
     * Runs once on the worker thread before the first command.
     */
    protected abstract void onLoad();

    public void postCmd(Cmd cmd) {
        mQueue.add(cmd);
    }

    /**
     * Starts the worker; a second call does nothing.
     */
    public synchronized void startWorker() {
        if (mWorker == null) {
            mWorker = new Thread(mName) {
                @Override
                public void run() {
                    onLoad();
                    runCommands();
                }
            };
            mWorker.start();
        }
    }

    /**
     * Lets the worker end once the commands already posted have run.
     */
    public void quit() {
        mQueue.add(QUIT);
    }

    private void runCommands() {
        while (true) {
            Cmd cmd;
            try {
                cmd = mQueue.take();
            } catch (InterruptedException e) {
                SVoiceLog.warn(TAG, mName + " interrupted");
                return;
            }
            if (cmd == QUIT) {
                SVoiceLog.info(TAG, mName + " quit");
                return;
            }
            cmd.execute(mExecutor);
        }
    }
}

package com.samsung.vsf.recognition;

import android.util.Log;

import com.samsung.vsf.recognition.cmds.CancelCmd;
import com.samsung.vsf.recognition.cmds.CreateCmd;
import com.samsung.vsf.recognition.cmds.DestroyCmd;
import com.samsung.vsf.recognition.cmds.StartCmd;
import com.samsung.vsf.recognition.cmds.StopCmd;

import java.util.LinkedList;

/**
 * Runs commands one after another on its own worker thread, in the order they were added.
 * Adding a clear-queue command (cancel, destroy) drops the commands not yet started. The worker
 * ends after a DestroyCmd; commands added later are ignored.
 */
public class Recognizer {
    private static final String TAG = "Recognizer";

    /** Does the work of each command; called on the worker thread. */
    public interface CmdHandler {
        void create(CreateCmd cmd);

        void start(StartCmd cmd);

        void stop(StopCmd cmd);

        void cancel(CancelCmd cmd);

        void destroy(DestroyCmd cmd);
    }

    private final LinkedList<Cmd> mQueue = new LinkedList<Cmd>();
    private final CmdHandler mHandler;
    private boolean mDestroyed = false;

    public Recognizer(CmdHandler handler) {
        mHandler = handler;
        Thread worker = new Thread("Recognizer") {
            @Override
            public void run() {
                work();
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    public void addCmd(Cmd cmd) {
        synchronized (mQueue) {
            if (mDestroyed) {
                Log.d(TAG, "destroyed, ignoring " + cmd.getClass().getSimpleName());
                return;
            }
            if (cmd.isClearQueue()) {
                mQueue.clear();
            }
            if (cmd instanceof DestroyCmd) {
                mDestroyed = true;
            }
            mQueue.add(cmd);
            mQueue.notifyAll();
        }
    }

    private void work() {
        while (true) {
            Cmd cmd;
            synchronized (mQueue) {
                while (mQueue.isEmpty()) {
                    try {
                        mQueue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                cmd = mQueue.removeFirst();
            }
            try {
                cmd.execute(mHandler);
            } catch (RuntimeException e) {
                Log.e(TAG, cmd.getClass().getSimpleName() + " failed: " + e);
            }
            if (cmd instanceof DestroyCmd) {
                return;
            }
        }
    }
}

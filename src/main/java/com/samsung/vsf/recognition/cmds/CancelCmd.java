package com.samsung.vsf.recognition.cmds;

import com.samsung.vsf.recognition.Cmd;
import com.samsung.vsf.recognition.Recognizer;

/*
 * Cmd to cancel the recognizer. Existing queue will be cleared.
 * 
 * @see Recognizer.CmdHandler#cancel(CancelCmd cmd)
 */
public class CancelCmd extends Cmd {
  
  /**
   * Sets clear-queue so cmds already waiting in the queue are dropped instead of running after
   * this cancel.
   */
  public CancelCmd() {
    setClearQueue();
  }

  /*
   * @see Cmd#execute(Recognizer.CmdHandler)
   */
  @Override
  public void execute(Recognizer.CmdHandler cmdHandler) {
    cmdHandler.cancel(this);
  }
}

package com.samsung.vsf.recognition.cmds;

import com.samsung.vsf.recognition.Cmd;
import com.samsung.vsf.recognition.Recognizer;

/**
 * Cmd to stop the recognizer.
 * 
 * @see Recognizer.CmdHandler#stop(StopCmd)
 */
public class StopCmd extends Cmd {
  
  /*
   * @see com.samsung.vsf.recognition.Cmd
   */
  @Override
  public void execute(Recognizer.CmdHandler cmdHandler) {
    // Like StartCmd, this does not set clear-queue, unlike CancelCmd and DestroyCmd.
    cmdHandler.stop(this);
  }
}

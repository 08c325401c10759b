package com.samsung.vsf.recognition.cmds;

import com.samsung.vsf.recognition.Cmd;
import com.samsung.vsf.recognition.Recognizer;

/**
 * Cmd to start the recognizer.
 * 
 * @see Recognizer.CmdHandler#start(StartCmd)
 */
public class StartCmd extends Cmd {

  /*
   * @see Cmd#execute(Recognizer.CmdHandler)
   */
  @Override
  public void execute(Recognizer.CmdHandler cmdHandler) {
    // No setClearQueue here, unlike CancelCmd and DestroyCmd, so queued cmds are kept.
    cmdHandler.start(this);
  }
}

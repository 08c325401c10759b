/*
 * Command that passes itself to the handler's destroy method when executed; like CancelCmd, its
 * constructor calls setClearQueue on every new instance.
 */
package com.samsung.vsf.recognition.cmds;

import com.samsung.vsf.recognition.Cmd;
import com.samsung.vsf.recognition.Recognizer;

/*
 * Cmd to destroy the recognizer.
 * 
 * @see Recognizer.CmdHandler#destroy(DestroyCmd)
 */
public class DestroyCmd extends Cmd {

  public DestroyCmd() {
    setClearQueue();
  }

  /*
   * @see com.samsung.vsf.recognition.Cmd#execute(Recognizer.CmdHandler)
   */
  @Override
  public void execute(Recognizer.CmdHandler cmdHandler) {
    cmdHandler.destroy(this);
  }

}

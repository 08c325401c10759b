package com.samsung.vsf.recognition.cmds;

import com.samsung.vsf.recognition.Cmd;
import com.samsung.vsf.recognition.Recognizer;

/*
 *Cmd to create the recognizer
 * 
 * @see Recognizer.CmdHandler#create(CreateCmd)
 */
public class CreateCmd extends Cmd {

  /**
   * The handler decides what creating means; this cmd only selects the create overload.
   */
  @Override
  public void execute(Recognizer.CmdHandler cmdHandler) {
    cmdHandler.create(this);
  }
}

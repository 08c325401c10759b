/*
 * Mutable holder filled by JSONUtils.getPLM from one object of the "PLM" array; num stays 0 and
 * uniqId starts null.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import java.util.ArrayList;

public class PLM {
    public int num;    
    public String table = "";
    public ArrayList<String> column = new ArrayList<String>(); 
    public ArrayList<String> combination = new ArrayList<String>();
    public String slot = "";
    public String slotInFSG = "";
    public String id = "";
    public String uniqId;

    public PLM() {}
}

/*
 * Holds one element of the PLM array read by JSONUtils.getPLM. num is not set there and stays zero
 * unless a caller assigns it.
 */
package com.samsung.plmgen.asrgen.ko_kr;

import java.util.ArrayList;

class PLM{
    public int num;
    public String table = "";
    public ArrayList<String> column = new ArrayList<>();
    public ArrayList<String> combination = new ArrayList<>();
    public String slot = "";
    public String slotInFSG = "";
    public String id = "";
    public String uniqId;

    public PLM() {}
}

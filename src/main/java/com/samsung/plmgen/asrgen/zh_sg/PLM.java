/*
 * Mutable holder for one element of the JSON "PLM" array, whose fields are filled by
 * JSONUtils.getPLM.
 */
package com.samsung.plmgen.asrgen.zh_sg;

import java.util.ArrayList;

@SuppressWarnings("CanBeFinal")
class PLM {

    public String table = "";
    public ArrayList<String> column = new ArrayList<>();
    public ArrayList<String> combination = new ArrayList<>();
    public String slot = "";
    public String slotInFSG = "";
    public String id = "";
    public String uniqId;
    public int num;
}

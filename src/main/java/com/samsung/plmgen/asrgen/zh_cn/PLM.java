/*
 * Plain record for one configured generation job: source table, column and combination lists, slot
 * names and the two ID column names.
 */
package com.samsung.plmgen.asrgen.zh_cn;

import java.util.ArrayList;

class PLM {
    public String table = "";
    public ArrayList<String> column = new ArrayList<String>();
    public ArrayList<String> combination = new ArrayList<String>();
    public String slot = "";
    public String slotInFSG = "";
    public String id = "";
    public int num;
    public String uniqId;

    public PLM() {}
}

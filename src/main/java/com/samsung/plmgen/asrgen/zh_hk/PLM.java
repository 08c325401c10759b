/*
 * Plain record for one PLM entry read by JSONUtils.getPLM; the constructor starts the strings and
 * lists empty, leaving uniqId null and num at 0.
 */
package com.samsung.plmgen.asrgen.zh_hk;

import java.util.ArrayList;

class PLM
{

    public String table;
    public ArrayList<String> column;
    public ArrayList<String> combination;
    public String slot;
    public String slotInFSG;
    public String id;
    public String uniqId;
    public int num;

    public PLM(){
        this.table = "";
        this.column = new ArrayList<>();
        this.combination = new ArrayList<>();
        this.slot = "";
        this.slotInFSG = "";
        this.id ="";
    }


}

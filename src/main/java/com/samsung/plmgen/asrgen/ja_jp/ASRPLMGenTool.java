/*
 * Builds speech-recognition resources from a personal-data database: a pronunciation dictionary
 * from G2P output and grammar (FSG) files produced by filling slots in template grammars.
 * genASRPLM runs readPLMConfig, readDB, readLM, makeDict and generatePLM in order, and
 * genASRPLMforFullList runs readPLMConfig, readDBforFullList, readLMforOWC, makeFullContactDict
 * and generatePLMforOWC; both stop at the first nonzero code and call removeTmp on each exit.
 * genASRPLMforListCommand writes a dictionary for a command list and expands LIST_COMMAND lines in
 * both templates. All steps share the path fields, the word maps keyed by the first tab field of a
 * pronunciation line, the open database handle and the G2P initialisation flag.
 */
package com.samsung.plmgen.asrgen.ja_jp;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.JapaneseG2P;
import com.samsung.plmgen.ASRPLMGenInterface;
import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.asrgen.zh_tw.FSGUtils;
import com.samsung.plmgen.asrgen.zh_tw.JSONUtils;
import com.samsung.plmgen.asrgen.zh_tw.PLM;
import com.samsung.plmgen.asrgen.zh_tw.SphinxCfgUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class ASRPLMGenTool implements ASRPLMGenInterface{
    /**
     * Returned by getVersion and logged at the start of genASRPLM.
     */
    private static String version = "ASRPLMGenTool.ja_JP.20161201";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Root directory prefix; getFilesDirPath appends "files" plus a separator to it.
     */
    private String dirPath;
    /**
     * Prefix for every file path field; resetPath copies it into each one and later steps append
     * relative paths from the configs.
     */
    private String filesPath;
    private boolean g2pFlag;
    private String lmWithWakeUp;
    private String lmWithoutWakeUp;
    private String dict;
    private String g2pCfg;
    private String templateWithWakeUp;
    private String templateWithoutWakeUp;
    private String mRootDirPath;
    /**
     * Maps an app name with spaces turned to underscores to its id after getActivityInfoUsingRegex
     * strips it.
     */
    private HashMap<String, String> mAppPlm;
    /**
     * Maps a contact name key to its distinct ids in order of first appearance; filled by
     * updateContactHashMap.
     */
    private HashMap<String, LinkedList<String>> mContactPlm;
    /**
     * Same shape as mContactPlm but filled only by readDBforFullList.
     */
    private HashMap<String, LinkedList<String>> mFullContactPlm;
    /**
     * These four maps key a whole "word\tpronunciation" line by its first tab field, so a repeated
     * word keeps only the last line put; makeDict writes their values in key order.
     */
    private HashMap<String, String> wkupWordMap;
    private HashMap<String, String> appWordMap;
    private HashMap<String, String> contactWordMap;
    private HashMap<String, String> nonPlmWordMap;
    /**
     * Table-name to flag pairs from the update-check table; genASRPLM stops early unless some
     * value equals "1".
     */
    private HashMap<String, String> updateCheckMap;
    private String wakeupWord;
    private String wakeupWordG2POut;
    private SQLiteDatabase JapaneseDB;
    /**
     * Replaces the wake-up word inside its G2P output so the dictionary entry carries this slot
     * token instead of the raw word.
     */
    private final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    /**
     * Separates several "word\tpronunciation" entries packed into one string returned by G2P or
     * SQLUtils.readWritePLM.
     */
    private final String COMBINATION_DELIM = "__COMBINATION__";
    /**
     * Used as the wake-up word when the database yields none.
     */
    private final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";
    /**
     * Slot definitions read from the JSON config; generatePLM needs exactly two, index 0 for apps
     * and index 1 for contacts.
     */
    private ArrayList<PLM> plm;

    /**
     * The maps are created once here and reused by every run; removeTmp clears only the four word
     * maps, so mAppPlm, mContactPlm, mFullContactPlm and updateCheckMap keep their entries across
     * runs on the same instance.
     */
    public ASRPLMGenTool(String dirPath, String filesPath, String locale){
        this.dirPath = dirPath;
        this.filesPath = filesPath;
        this.g2pFlag = false;
        this.mAppPlm = new HashMap<>();
        this.mContactPlm = new HashMap<>();
        this.mFullContactPlm = new HashMap<>();
        this.wkupWordMap = new HashMap<>();
        this.appWordMap = new HashMap<>();
        this.contactWordMap = new HashMap<>();
        this.nonPlmWordMap = new HashMap<>();
        this.updateCheckMap = new HashMap<>();
        this.JapaneseDB = null;
        resetPath();
    }

    /**
     * Needed before each run because readPLMConfig and genASRPLMforListCommand append to these
     * fields; without it a second run would build paths like filesPath + a + a.
     */
    private void resetPath() {
        this.lmWithWakeUp = this.filesPath;
        this.lmWithoutWakeUp = this.filesPath;
        this.dict = this.filesPath;
        this.g2pCfg = this.filesPath;
        this.templateWithWakeUp = this.filesPath;
        this.templateWithoutWakeUp = this.filesPath;
        this.mRootDirPath = this.dirPath;
        this.wakeupWord ="";
        this.wakeupWordG2POut ="";
        this.plm = new ArrayList<>();
    }

    public static String getVersion(){
        return version;
    }

    public String getParentDirPath(){
        return this.mRootDirPath;
    }

    /**
     * Relies on mRootDirPath ending with a separator: "/x/" gives "/x/files/", while "/x" would
     * give "/xfiles/".
     */
    public String getFilesDirPath(){
        return this.mRootDirPath + "files" + File.separator;
    }

    @Override
    public int genASRPLMforFrqList(String plmCfgPath, String plmDBPath, String asrCfgPath){
        // genASRPLM does not reset the paths itself, so this wrapper resets them before
        // delegating.
        resetPath();
        return genASRPLM(plmCfgPath, plmDBPath, asrCfgPath);
    }

    @Override
    public int genASRPLMforFullList(String plmCfgPath, String plmDBPath, String asrCfgPath){
        resetPath();
        int returnValue;

        // Each step returns 0 on success; any other code is passed back to the caller after
        // removeTmp closes the database and finishes G2P.
        returnValue = readPLMConfig(plmCfgPath, plmDBPath, asrCfgPath);
        if(returnValue != 0){
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return returnValue;
        }

        returnValue = readDBforFullList();
        if(returnValue != 0){
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return returnValue;
        }

        returnValue = readLMforOWC();
        if(returnValue != 0){
            Log.e(TAG, "Error while making HashMap for Non PLM Word");
            removeTmp();
            return returnValue;
        }

        returnValue = makeFullContactDict();
        if(returnValue != 0){
            Log.e(TAG, "Error while making OWC Dict");
            removeTmp();
            return returnValue;
        }

        // The config path is passed as the table argument and plmDBPath as the first database; the
        // favourite/frequent database is a fixed path under filesPath.
        returnValue = generatePLMforOWC(plmCfgPath, plmDBPath, this.filesPath + "db/PersonalDataDatabase_FavFreqContact.sqlite");
        if(returnValue != 0){
            Log.e(TAG, "Error while making OWC FSG");
            removeTmp();
            return returnValue;
        }

        removeTmp();
        return 0;
    }

    @Override
    public int genASRPLM(String plmCfgPath, String plmDBPath, String asrCfgPath){
        Log.d(TAG, "Japanese ASR PLM Tool Version: " + getVersion());
        int returnValue;

        returnValue = readPLMConfig(plmCfgPath, plmDBPath, asrCfgPath);
        if(returnValue != 0){
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return returnValue;
        }

        // readDB also fills updateCheckMap; when no table is flagged "1", nothing is regenerated
        // and 0 is returned with the existing files untouched.
        returnValue = readDB();
        if(returnValue != 0){
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return returnValue;
        }else if(!this.updateCheckMap.containsValue("1")){
            Log.d(TAG, "There are not update table and no more action");
            removeTmp();
            return 0;
        }

        returnValue = readLM(asrCfgPath);
        if(returnValue != 0){
            Log.e(TAG, "Error while reading template fsg");
            removeTmp();
            return returnValue;
        }


        returnValue = makeDict();
        if(returnValue != 0){
            Log.e(TAG, "Error while generating dicts");
            removeTmp();
            return returnValue;
        }

        returnValue = generatePLM();
        if(returnValue != 0){
            Log.e(TAG, "Error while generating PLM");
            removeTmp();
            return returnValue;
        }

        // Success here rests only on file existence: a missing second grammar is just logged,
        // while a missing dict or first grammar turns the result into 1.
        removeTmp();
        File sdict = new File(this.dict);
        File sfsg = new File(this.lmWithWakeUp);
        File sfsg2 = new File(this.lmWithoutWakeUp);
        if(!sfsg2.exists()) Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");
        if(sdict.exists() && sfsg.exists()) returnValue = 0;
        else{
            Log.e(TAG, "fsg and dict file doesnot exists!");
            returnValue = 1;
        }

        return returnValue;
    }

    @Override
    public int genASRPLMforListCommand(BuildCmd mbuildCmd, String asrCfgFile, String plmCfgFile){
        resetPath();
        Collection<String> mCommandList = mbuildCmd.getCommandsList();
        JSONUtils json = new JSONUtils(plmCfgFile);
        plm = json.getPLM();

        g2pCfg += json.getStringKey("G2Pcfg");

        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        String tmpFSG = sphinxCfg.getFSG(asrCfgFile);
        if(tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            return 0;
        }
        lmWithWakeUp += tmpFSG;
        // The template path is the output path with ".fsg" replaced by ".fsg.org", e.g.
        // "lm/cmd.fsg" becomes "lm/cmd.fsg.org"; replace changes every occurrence.
        templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org");

        tmpFSG = sphinxCfg.getFSG2(asrCfgFile);
        if(tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
            return 0;
        }
        lmWithoutWakeUp += tmpFSG;
        templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");

        dict += sphinxCfg.getDict(asrCfgFile);

        // Initialises G2P only once per instance until removeTmp clears the flag.
        if(!g2pFlag){
            if(JapaneseG2P.g2pInitByconfig(g2pCfg) == 0) {
                g2pFlag = false;
                return 4;
            }else g2pFlag = true;
        }

        // The dictionary is overwritten; with an empty command list it is left as an empty file.
        try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(this.dict).getAbsoluteFile()), "UTF-8"))){
            if(mCommandList.isEmpty()==false){
                ArrayList<String> input = new ArrayList<>();
                ArrayList<String> output = new ArrayList<>();
                input.addAll(mCommandList);

                // A zero result from G2P means failure; the dictionary file is then closed with
                // nothing written.
                if(JapaneseG2P.makeDictWithoutFileReading(input, output, g2pCfg) == 0){
                    Log.e(TAG, "JapaneseG2P Error !!");
                    return 0;
                }

                // Output lines are written as they are, with no separator added, so each must
                // carry its own line end.
                for(String op: output){
                    wfile.write(op);
                }
            }
        }catch(IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Japanese Dictionary Writting Error !!");
            return 0;
        }

        // A line ending in LIST_COMMAND has the marker removed and is written once per command
        // with spaces turned to underscores, e.g. "0 1 LIST_COMMAND" with "open camera" gives "0 1
        // open_camera"; with no commands the line is dropped. Other lines are copied with "\n".
        try(BufferedReader rfile = new BufferedReader(new InputStreamReader(
                new FileInputStream(templateWithWakeUp), "UTF-8"))){
            try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(lmWithWakeUp), "UTF-8"))){
                while(true) {
                    String tmpLine = rfile.readLine();
                    if (tmpLine == null) break;

                    if (tmpLine.endsWith("LIST_COMMAND")) {
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        Collection<String> list = mCommandList;
                        if (list != null && !list.isEmpty()) {
                            for (String data: list) {
                                data = data.trim();
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                    } else {
                        wfile.write(tmpLine + "\n");
                    }
                }
            }
        }catch(IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Same expansion for the template without the wake-up word; unlike readPLMConfig, a
        // missing second grammar path already returned above.
        try(BufferedReader rfile = new BufferedReader(new InputStreamReader(
                new FileInputStream(templateWithoutWakeUp), "UTF-8"))){
            try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(lmWithoutWakeUp), "UTF-8"))){
                while(true) {
                    String tmpLine = rfile.readLine();
                    if (tmpLine == null) break;

                    if (tmpLine.endsWith("LIST_COMMAND")) {
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        Collection<String> list = mCommandList;
                        if (list != null && !list.isEmpty()) {
                            for (String data: list) {
                                data = data.trim();
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                    } else {
                        wfile.write(tmpLine + "\n");
                    }
                }
            }
        }catch(IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 1;
    }

    /**
     * Run on every exit of the two database pipelines. The database is closed but the field is not
     * reset to null, and the result maps other than the four word maps are kept.
     */
    private void removeTmp() {
        if(JapaneseDB!=null){
            JapaneseDB.close();
        }

        if(wkupWordMap!=null){
            wkupWordMap.clear();
        }

        if(appWordMap!=null){
            appWordMap.clear();
        }

        if(contactWordMap!=null){
            contactWordMap.clear();
        }

        if(nonPlmWordMap!=null){
            nonPlmWordMap.clear();
        }

        // Clearing g2pFlag makes the next readPLMConfig or list-command run initialise G2P again.
        JapaneseG2P.g2pFiniAll();
        g2pFlag = false;
    }

    /**
     * Returns 0xff when the config file is missing or the first grammar path is empty, 4 when G2P
     * init fails, 1 when the database file is missing or cannot be opened, and 0 otherwise. A
     * missing second grammar path only blanks lmWithoutWakeUp, which generatePLM checks later.
     */
    private int readPLMConfig(String plmCfgFile, String dbFile, String asrCfgFile){
        int returnValue = 0xff;

        if(new File(plmCfgFile).getAbsoluteFile().exists() == true){
            JSONUtils json = new JSONUtils(plmCfgFile);
            plm = json.getPLM();

            // These config values are relative paths appended to the filesPath prefixes set by
            // resetPath.
            this.g2pCfg += json.getStringKey("G2Pcfg");
            this.templateWithWakeUp += json.getStringKey("OrgLM");
            this.templateWithoutWakeUp += json.getStringKey("OrgLM2");
            json.clear();

            SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
            String tmpFSG = sphinxCfg.getFSG(asrCfgFile);
            if(tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
                return returnValue;
            }
            this.lmWithWakeUp += tmpFSG;

            tmpFSG = sphinxCfg.getFSG2(asrCfgFile);
            if(tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
                this.lmWithoutWakeUp = "";
            }  else this.lmWithoutWakeUp += tmpFSG;

            this.dict += sphinxCfg.getDict(asrCfgFile);

            // G2P is initialised while g2pFlag is false (removeTmp clears it); failure returns 4.
            if(g2pFlag == false){
                if(JapaneseG2P.g2pInitByconfig(this.g2pCfg) == 0) {
                    g2pFlag = false;
                    return 4;
                }else g2pFlag = true;
            }

            if(new File(dbFile).getAbsoluteFile().exists() == false){
                Log.e(TAG, "There is no " + dbFile);
                return 1;
            }

            // Closes a handle left from an earlier run before opening the new file.
            if(JapaneseDB!=null){
                JapaneseDB.close();
                JapaneseDB = null;
            }
            JapaneseDB = SQLUtils.initDB(dbFile);
            if(JapaneseDB == null) return 1;

            returnValue = 0;
        }
        return returnValue;
    }

    /**
     * For each slot definition, readWritePLM returns rows whose element 0 holds delimited
     * pronunciation entries and element 1 an id. Only ContactsAgentContacts rows are kept, both as
     * dictionary lines and in mFullContactPlm. A row whose element 0 holds no delimiter is
     * skipped, even if it holds a single entry.
     */
    private int readDBforFullList() {
        ArrayList<String[]> rows;

        if(JapaneseDB == null) return 1;
        for(int planIndex=0; planIndex<plm.size(); planIndex++) {
            String tableName = plm.get(planIndex).table;
            ArrayList<String> column = plm.get(planIndex).column;
            String slot = plm.get(planIndex).slot;
            String id = plm.get(planIndex).id;
            String uniqId = plm.get(planIndex).uniqId;
            ArrayList<String> combination = plm.get(planIndex).combination;

            rows = SQLUtils.readWritePLM(JapaneseDB, g2pCfg, tableName, column, slot,
                    combination, id, uniqId, COMBINATION_DELIM);

            for(int j=0; j<rows.size(); j++) {

                // Empty rows are skipped so that index 0 exists; element 1 is then read without a
                // length check.
                if ((rows.get(j)).length < 1) continue;

                if (rows.get(j)[0].contains(COMBINATION_DELIM)) {
                    String[] g2pArray = rows.get(j)[0].split(COMBINATION_DELIM);
                    for (String word : g2pArray) {
                        if (word.contains("\t")) {
                            String key = word.split("\t")[0];
                            String value = word;
                            String frontSlot = "slot_" + slot + "_start__";
                            String backSlot = "__slot_" + slot + "_end";

                            if (tableName.equalsIgnoreCase("ContactsAgentContacts")) {
                                contactWordMap.put(key, value);
                                // Strips the slot markers and joins words with underscores, e.g.
                                // "slot_c_start__taro yamada__slot_c_end" becomes "taro_yamada"
                                // for slot "c".
                                key = key.replace(frontSlot, "").replace(backSlot, "").trim().replaceAll(" ", "_");
                                String idd = rows.get(j)[1];
                                updateFullContactHashMap(key, idd);
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns 1 without a database, 0xff for an empty slot list or an empty update-check table,
     * and 0 otherwise, including when no apps or contacts are found.
     */
    private int readDB()
    {
        ArrayList<String[]> rows;
        int retval = 0xff;

        if(JapaneseDB==null) return 1;
        if(plm.size()==0) return 0xff;

        rows = SQLUtils.readUpdateCheckTable(JapaneseDB);
        for(int j=0; j<rows.size(); j++){
            String[] columnList = rows.get(j);
            // Only two-column rows with both columns non-empty are kept.
            if(columnList.length==2 && !columnList[0].equals("") && !columnList[1].equals("")){
                this.updateCheckMap.put(columnList[0], columnList[1]);
            }
       }

        if(this.updateCheckMap.size() == 0){
            Log.e(TAG, "Read UpdateCheck table in Japanese DB error!");
            return retval;
        }

        rows.clear();
        rows = SQLUtils.readWakeupWord(JapaneseDB);
        // Each row with a non-empty first column overwrites wakeupWord, so the last such row wins.
        for(int j=0; j<rows.size(); j++) {
            if(rows.get(j).length > 0 && rows.get(j)[0].equals("") == false){
                String[] wakeupList = rows.get(j);
                if(wakeupList.length > 0){
                    if(wakeupList[0].equals("")) this.wakeupWord = DUMMY_WORD;
                    else this.wakeupWord = wakeupList[0];
                }
            }
        }
        if(this.wakeupWord == null || this.wakeupWord.equals("")){
            Log.d(TAG, "Read WakeupWord tables in Japanese DB error!");
            this.wakeupWord = DUMMY_WORD;
        }

        // Every occurrence of the wake-up word in the G2P output is replaced by WAKEUPKEY, e.g.
        // "W\tp" for word W becomes WAKEUPKEY + "\tp".
        this.wakeupWordG2POut = JapaneseG2P.getPronunciation(this.wakeupWord, this.g2pCfg);
        this.wakeupWordG2POut = this.wakeupWordG2POut.replace(this.wakeupWord, WAKEUPKEY);

        // Several entries are split and keyed by their own first field; a single entry is stored
        // whole under WAKEUPKEY.
        if(this.wakeupWordG2POut.contains(COMBINATION_DELIM)){
            String[] g2pArray = this.wakeupWordG2POut.split(COMBINATION_DELIM);
            for(String word : g2pArray){
                if(word.contains("\t")){
                    String key = word.split("\t")[0];
                    String value = word;
                    this.wkupWordMap.put(key, value);
                }
            }
        }else{
            this.wkupWordMap.put(WAKEUPKEY, this.wakeupWordG2POut);
        }
        rows.clear();

        for(int planIndex=0; planIndex<plm.size(); planIndex++) {
            String tableName = plm.get(planIndex).table;
            ArrayList<String> column = plm.get(planIndex).column;
            String slot = plm.get(planIndex).slot;
            String id = plm.get(planIndex).id;
            String uniqId = plm.get(planIndex).uniqId;
            ArrayList<String> combination = plm.get(planIndex).combination;

            rows = SQLUtils.readWritePLM(JapaneseDB, this.g2pCfg, tableName, column, slot, combination, id,
                    uniqId, COMBINATION_DELIM);

            for(int j=0; j<rows.size(); j++){

                if((rows.get(j)).length<1) continue;

                if(rows.get(j)[0].contains(COMBINATION_DELIM)){
                    String[] g2pArray = rows.get(j)[0].split(COMBINATION_DELIM);
                    for(String word: g2pArray){
                        if(word.contains("\t")){
                            String key = word.split("\t")[0];
                            String value = word;
                            String frontSlot = "slot_" + slot + "_start__";
                            String backSlot = "__slot_" + slot + "_end";

                            // Apps also feed mAppPlm, keyed by the name without slot markers,
                            // trimmed and with spaces turned to underscores.
                            if(tableName.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")){
                                appWordMap.put(key, value);
                                key = key.replace(frontSlot, "").replace(backSlot, "");
                                String idd = rows.get(j)[1];
                                mAppPlm.put(key.trim().replaceAll(" ", "_"), getActivityInfoUsingRegex(idd));
                            }else
                            if(tableName.equalsIgnoreCase("ContactsAgentContacts")){
                                contactWordMap.put(key, value);
                                key = key.replace(frontSlot, "").replace(backSlot, "").trim().replaceAll(" ", "_");
                                String idd = rows.get(j)[1];
                                updateContactHashMap(key, idd);

                            }
                        }
                    }
                }
            }
        }

        if(appWordMap.size() <= 0) Log.d(TAG, "There are no apps in Japanese DB!");
        if(contactWordMap.size() <= 0) Log.d(TAG, "There are no contacts in Japanese DB!");
        retval = 0;


        return retval;
    }

    /**
     * Returns 2 when the ASR config file is missing, 3 when the template is missing or yields no
     * words, and 0 otherwise; the config file is only checked for existence here.
     */
    private int readLM(final String asrCfgFile){
        ArrayList<String> wordList;
        ArrayList<String> tmpG2pWordList = new ArrayList<>();
        int returnValue = 3;

        if(new File(asrCfgFile).getAbsoluteFile().exists() == false) {
            Log.e(TAG, "No ASR Config File in Path " + asrCfgFile);
            returnValue = 2;
        } else if(new File(this.templateWithWakeUp).getAbsoluteFile().exists() == false) {
            Log.e(TAG, "No ASR Config File in Path " + this.templateWithWakeUp);
        } else {
            wordList = FSGUtils.extractWord(this.templateWithWakeUp);
            if(wordList != null && wordList.size()>0) {
                tmpG2pWordList.addAll(JapaneseG2P.makeDict(wordList, this.g2pCfg));
                returnValue = 0;

                // The non-PLM map is filled only when G2P returned at least one line per word;
                // otherwise 0 is still returned with the map left empty.
                if(wordList.size() <= tmpG2pWordList.size()) {
                    for(int index=0; index<tmpG2pWordList.size(); index++) {
                        String word = tmpG2pWordList.get(index).split("\t")[0];
                        nonPlmWordMap.put(word, tmpG2pWordList.get(index));
                    }
                }
            }
            else {
                Log.e(TAG, "Read Non PLM Word List in Japanese LM error!");
            }
        }

        return returnValue;
    }

    /**
     * Same extraction as readLM but from the fixed contact template under filesPath; no words
     * gives 3.
     */
    private int readLMforOWC(){
        ArrayList<String> wordList;
        ArrayList<String> tmpG2pWordList = new ArrayList<>();
        int returnValue;

        wordList = FSGUtils.extractWord(this.filesPath + "lm/contact.template.fsg");

        if(wordList != null && wordList.size()>0) {
            tmpG2pWordList.addAll(JapaneseG2P.makeDict(wordList, this.g2pCfg));
            returnValue = 0;

            if(wordList.size() <= tmpG2pWordList.size()) {
                for(int index=0; index<tmpG2pWordList.size(); index++) {
                    String word = tmpG2pWordList.get(index).split("\t")[0];
                    nonPlmWordMap.put(word, tmpG2pWordList.get(index));
                }
            }
        } else {
            Log.e(TAG, "Read Non PLM Word List in Japanese LM for OWC error!");
            returnValue = 3;
        }

        return returnValue;
    }

    /**
     * Writes contact lines and then non-PLM lines, each group sorted by key, to the fixed
     * dict/contact.dict; wake-up and app entries are not written. Any IOException gives 0xff.
     */
    private int makeFullContactDict(){
        int retval;
        Set<String> treeSet;
        String tmpLine;

        try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(filesPath + "dict/contact.dict").getAbsoluteFile()), "UTF-8"))){
            treeSet = new TreeSet<>(contactWordMap.keySet());
            for(String line: treeSet){
                tmpLine = contactWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();

            treeSet = new TreeSet<>(nonPlmWordMap.keySet());
            for(String line: treeSet){
                tmpLine = nonPlmWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();
            retval = 0;
        }catch(IOException e) {
            e.printStackTrace();
            Log.e(TAG, "FullContact Dict Writting Error !!");
            retval = 0xff;
        }
        return retval;
    }

    /**
     * Writes the wake-up, app, contact and non-PLM groups in that order, each sorted by key. A
     * word present in two maps is written once per map, since only keys within a map are unique.
     */
    private int makeDict(){
        int retval;
        Set<String> treeSet;
        String tmpLine;

        try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(this.dict).getAbsoluteFile()), "UTF-8"))){
            treeSet = new TreeSet<>(wkupWordMap.keySet());
            for(String line: treeSet){
                tmpLine = wkupWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();

            treeSet = new TreeSet<>(appWordMap.keySet());
            for(String line: treeSet){
                tmpLine = appWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();

            treeSet = new TreeSet<>(contactWordMap.keySet());
            for(String line: treeSet){
                tmpLine = contactWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();

            treeSet = new TreeSet<>(nonPlmWordMap.keySet());
            for(String line: treeSet){
                tmpLine = nonPlmWordMap.get(line);
                wfile.write(tmpLine + "\n");
            }
            treeSet.clear();
            retval = 0;
        }catch(IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Japanese Dictionary Writting Error !!");
            retval = 0xff;
        }
        return retval;
    }

    /**
     * Needs exactly two slot definitions, else 5. Only the first changeSlot result decides
     * success; the second grammar is skipped when its path is blank and its result is ignored.
     */
    private int generatePLM()
    {
        int returnValue = 0;

        if(plm.size() != 2) {
            Log.e(TAG, "Generate PLM Error !!");
            returnValue = 5;
        } else {
            returnValue = FSGUtils.changeSlot(this.templateWithWakeUp, this.lmWithWakeUp, appWordMap, plm.get(0).slotInFSG,
                    contactWordMap, plm.get(1).slotInFSG);
            if(returnValue != 0) {
                Log.e(TAG, "Generate LM with WakeUp Word Error !!");
            } else {
                if(this.lmWithoutWakeUp == null || this.lmWithoutWakeUp.equals("")) {
                    Log.e(TAG, "Generate LM without WakeUp Word Error !!");
                }
                else {
                   FSGUtils.changeSlot(this.templateWithoutWakeUp, this.lmWithoutWakeUp, appWordMap, plm.get(0).slotInFSG,
                            contactWordMap, plm.get(1).slotInFSG);
                }
                returnValue = 0;
            }
        }

        return returnValue;
    }

    /**
     * Removes a leading "pkg_" and a trailing underscore plus digits, e.g.
     * "pkg_com.example.app_12" gives "com.example.app".
     */
    private String getActivityInfoUsingRegex(String _id){
        final Pattern p = Pattern.compile("(^pkg_|_[0-9]+$)");
        return p.matcher(_id).replaceAll("");
    }

    /**
     * An id already in the key's list is not added again; the check is a linear scan of that list.
     */
    private void updateContactHashMap(String key, String id){
        if(mContactPlm.containsKey(key)){
            if(mContactPlm.get(key).contains(id)==false){
                mContactPlm.get(key).add(id);
            }
        }else{
            LinkedList<String> list = new LinkedList<>();
            list.add(id);
            mContactPlm.put(key, list);
        }
    }

    /**
     * Same rule as updateContactHashMap but for mFullContactPlm.
     */
    private void updateFullContactHashMap(String key, String id){
        if(mFullContactPlm.containsKey(key)){
            if(mFullContactPlm.get(key).contains(id)==false){
                mFullContactPlm.get(key).add(id);
            }
        }else{
            LinkedList<String> list = new LinkedList<>();
            list.add(id);
            mFullContactPlm.put(key, list);
        }
    }


    /**
     * table is the JSON config path and wordFreq the first database. The first pass writes
     * lm/contact.fsg from wordFreq, the second lm/contact.fav.fsg from DB_FavFreqContact. A failed
     * open returns 1, possibly after the first grammar was written. changeSlot results are
     * ignored, so otherwise 0 is returned.
     */
    private int generatePLMforOWC(String table, String wordFreq, String DB_FavFreqContact){

        String fsgFile = "lm/contact.fsg";
        int returnValue = 0;
        String tmpDB = wordFreq;

        // first pass builds the full contact FSG, second pass the favourite/frequent one
        for(int cnt = 0; cnt != 2; cnt++) {
            // Cleared each pass so the second grammar holds only the contacts from its own
            // database.
            contactWordMap.clear();
            if (JapaneseDB != null) {
                JapaneseDB.close();
                JapaneseDB = null;
            }
            // The current handle is closed and replaced, so this database stays open until
            // removeTmp.
            JapaneseDB = SQLUtils.initDB(tmpDB);

            JSONUtils json = new JSONUtils(table);
            // The config is read again on each pass, replacing plm.
            plm = json.getPLM();

            ArrayList<String[]> rows;
            if (JapaneseDB == null) return 1;

            for (int planIndex = 0; planIndex < plm.size(); planIndex++) {
                String tableName = plm.get(planIndex).table;
                ArrayList<String> column = plm.get(planIndex).column;
                String slot = plm.get(planIndex).slot;
                String id = plm.get(planIndex).id;
                String uniqId = plm.get(planIndex).uniqId;
                ArrayList<String> combination = plm.get(planIndex).combination;

                rows = SQLUtils.readWritePLM(JapaneseDB, g2pCfg, tableName, column, slot,
                        combination, id, uniqId, COMBINATION_DELIM);

                for (int j = 0; j < rows.size(); j++) {

                    if ((rows.get(j)).length < 1) continue;

                    if (rows.get(j)[0].contains(COMBINATION_DELIM)) {
                        String[] g2pArray = rows.get(j)[0].split(COMBINATION_DELIM);
                        for (String word : g2pArray) {
                            if (word.contains("\t")) {
                                String key = word.split("\t")[0];
                                String value = word;
                                String frontSlot = "slot_" + slot + "_start__";
                                String backSlot = "__slot_" + slot + "_end";

                                if (tableName.equalsIgnoreCase("ContactsAgentContacts")) {
                                    contactWordMap.put(key, value);
                                }
                            }
                        }
                    }
                }
            }

            // Reads plm.get(1), so the config must define at least two slots or this throws.
            FSGUtils.changeSlot(this.filesPath + "lm/contact.template.fsg", this.filesPath + fsgFile, contactWordMap,
                    plm.get(1).slotInFSG);

            // Switches the output name and database for the second pass.
            fsgFile = "lm/contact.fav.fsg";
            tmpDB = DB_FavFreqContact;
        }

        return returnValue;
    }



    /**
     * These getters return the live maps themselves, so later runs on the same instance keep
     * changing what callers hold.
     */
    @Override
    public HashMap<String, String> getAppPlm() {
        return mAppPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getContactPlm() {
        return mContactPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getFullContactPlm() {
        return mFullContactPlm;
    }

}

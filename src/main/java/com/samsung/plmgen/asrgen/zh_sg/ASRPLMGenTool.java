/*
 * Builds speech-recognition grammar and dictionary files from a SQLite database of installed apps,
 * contacts and a wake-up word, and from a plain list of commands. Each run follows the same path:
 * a JSON config gives the PLM entries and the G2P config name, SphinxCfgUtils reads the output
 * grammar and dictionary names from the ASR config, GuangdongG2P is started, and the database is
 * opened. Rows are turned into dictionary lines kept in word maps keyed by word. The maps are
 * written sorted into the dictionary, and FSGUtils puts the words into template grammars. Path
 * fields, maps, the database handle and g2pFlag are shared between steps, and removeTmp ends every
 * run of the database-driven entry points.
 */
package com.samsung.plmgen.asrgen.zh_sg;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.GuangdongG2P;
import com.samsung.plmgen.ASRPLMGenInterface;
import com.samsung.plmgen.BuildCmd;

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

/**
 * One instance keeps all per-run paths and maps in fields, so its generate calls must run one
 * after another and not overlap.
 */
public class ASRPLMGenTool implements ASRPLMGenInterface {
    private final String TAG = getClass().getSimpleName();
    private static String version = "ASRPLMGenTool.zh-SG.20161201";
    private String mRootDirPath;// parent
    private String filesPath;// directory of files
    private String g2pCfg;
    private String lmWithWakeUp;
    private String lmWithoutWakeUp;
    private String wakeupWord;
    private String wakeupWordG2POut;
    /**
     * Replaces the wake-up word's text in its G2P output, so the dictionary line uses this
     * slot-wrapped token as its word.
     */
    private final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    /**
     * Separates several "word<TAB>pronunciation" entries packed into one string by
     * SQLUtils.readWritePLM and by G2P.
     */
    private final String COMBINATION_DELIM = "__COMBINATION__";
    /**
     * Used as the wake-up word when the database gives none or gives an empty one, so a wake-up
     * entry is always produced.
     */
    private final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";
    /**
     * Each of these four maps is keyed by the dictionary word, which is the text before the first
     * tab, and holds the whole dictionary line. removeTmp clears all four at the end of every run.
     */
    private HashMap<String, String> wkupWordMap;// contains only wakeup word
    private HashMap<String, String> appWordMap; // contains only app installed list
    private HashMap<String, String> contactWordMap; // contains only contacts list
    private HashMap<String, String> nonPlmWordMap; // contains only non plm word
    /**
     * Maps an update table name to its flag. genASRPLM goes on past readDB only if some flag
     * equals "1".
     */
    private HashMap<String, String> updateCheckMap;
    private String templateWithWakeUp;
    private String templateWithoutWakeUp;
    private String dict;
    /**
     * Opened by readPLMConfig and generatePLMforOWC, which first close any earlier handle.
     * removeTmp closes it.
     */
    private SQLiteDatabase GuangdongDB;
    /**
     * PLM entries from the JSON config. generatePLM needs exactly two of them: index 0 gives the
     * app slot and index 1 the contact slot.
     */
    private ArrayList<PLM> plm;
    private String dirPath;
    /**
     * True while GuangdongG2P is initialised, so init runs at most once per run. removeTmp sets it
     * back to false after g2pFiniAll.
     */
    private boolean g2pFlag;
    /**
     * App word, trimmed and with spaces turned into underscores, mapped to its id with the "pkg_"
     * prefix and the numeric suffix removed. Filled by readDB and returned by getAppPlm.
     */
    private HashMap<String, String> mAppPlm;
    /**
     * Contact word mapped to every distinct id found for it, in the order first seen. The
     * full-list twin below is filled only by readDBforFullList.
     */
    private HashMap<String, LinkedList<String>> mContactPlm;
    private HashMap<String, LinkedList<String>> mFullContactPlm;


    /**
     * Only stores the paths and creates empty maps. No file, database or G2P access happens until
     * a generate call.
     */
    public ASRPLMGenTool(String pDirPath, String pFilesPath, String locale) {
        dirPath = pDirPath;
        filesPath = pFilesPath;
        g2pFlag = false;
        mAppPlm = new HashMap<String, String>();
        mContactPlm = new HashMap<String, LinkedList<String>>();
        mFullContactPlm = new HashMap<String, LinkedList<String>>();
        wkupWordMap = new HashMap<String, String>();
        appWordMap = new HashMap<String, String>();
        contactWordMap = new HashMap<String, String>();
        nonPlmWordMap = new HashMap<String, String>();
        updateCheckMap = new HashMap<String, String>();
        GuangdongDB = null;

        resetPath();
    }

    /**
     * Sets every file path field back to filesPath, so later steps can append a relative name. For
     * example, filesPath "/data/files/" plus G2Pcfg "g2p/g2p.cfg" gives "/data/files/g2p/g2p.cfg".
     * Without this reset a second run would append a second name onto the first. The PLM list is
     * also replaced with an empty one.
     */
    private void resetPath() {
        lmWithWakeUp = filesPath;
        lmWithoutWakeUp = filesPath;
        dict = filesPath;
        g2pCfg = filesPath;
        templateWithWakeUp = filesPath;
        templateWithoutWakeUp = filesPath;

        mRootDirPath = dirPath;
        wakeupWord = "";
        wakeupWordG2POut = "";

        plm = new ArrayList<PLM>();
    }

    public static String getVersion() {
        return version;
    }

    public String getParentDirPath() {
        return mRootDirPath;
    }

    /**
     * Expects mRootDirPath to end with a separator. For example, "/data/app/" gives
     * "/data/app/files/".
     */
    public String getFilesDirPath() {
        return mRootDirPath + "files" + File.separator;
    }

    @Override
    public int genASRPLMforFrqList(String plmCfgFile, String dbFile, String asrCfgFile) {
        resetPath();
        return genASRPLM(plmCfgFile, dbFile, asrCfgFile);
    }

    @Override
    public int genASRPLMforFullList(String plmCfgFile, String fullDBFile, String asrCfgFile) {
        int error_code;

        // reset paths and PLM list
        resetPath();

        // read Guangdong ASR PLM.cfg
        error_code = readPLMConfig(plmCfgFile, fullDBFile, asrCfgFile);
        if (error_code != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return error_code;
        }

        // read ASR PLM db
        error_code = readDBforFullList();
        if (error_code != 0) {
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return error_code;
        }

        // read non PLM words of the contact template fsg
        error_code = readLMforOWC();
        if (error_code != 0) {
            Log.e(TAG, "Error while making HashMap for Non PLM Word");
            removeTmp();
            return error_code;
        }

        //Make OWC dict
        error_code = makeFullContactDict();
        if (error_code != 0) {
            Log.e(TAG, "Error while making OWC Dict");
            removeTmp();
            return error_code;
        }

        //Make OWC FSG
        String tmpFreqDBPath = filesPath + "db/PersonalDataDatabase_FavFreqContact.sqlite";
        error_code = generatePLMforOWC(plmCfgFile,fullDBFile,tmpFreqDBPath);
        if (error_code != 0) {
            Log.e(TAG, "Error while making OWC FSG");
            removeTmp();
            return error_code;
        }

        error_code = 0;
        // removeTmp also runs on success. It closes the database and stops G2P, while
        // mFullContactPlm is kept for getFullContactPlm.
        removeTmp();

        return error_code;
    }

    @Override
    public int genASRPLM(String plmCfgFile, String dbFile, String asrCfgFile) {
        int error_code;
        Log.d(TAG, "Guangdong ASR PLM Tool Version: " + ASRPLMGenTool.getVersion());

        // read Guangdong ASR PLM.cfg
        error_code = readPLMConfig(plmCfgFile, dbFile, asrCfgFile);
        if (error_code != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return error_code;
        }
        // read ASR PLM db
        error_code = readDB();
        if (error_code != 0) {
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return error_code;
        }

        // check update status
        if (!updateCheckMap.containsValue("1")) {
            Log.d(TAG, "There are not update table and no more action");
            removeTmp();
            return error_code;
        }

        error_code = readLM(asrCfgFile);
        if (error_code != 0) {
            Log.e(TAG, "Error while reading template fsg");
            removeTmp();
            return error_code;
        }
        // make dict files
        error_code = makeDict();
        if (error_code != 0) {
            Log.e(TAG, "Error while generating dicts");
            removeTmp();
            return error_code;
        }

        // generate fsg files
        error_code = generatePLM();
        if (error_code != 0) {
            Log.e(TAG, "Error while generating PLM");
            removeTmp();
            return error_code;
        }

        // Cleanup runs before the existence check, so the database and G2P are already released
        // when a failure code 1 is returned below.
        removeTmp();

        // Only existence is checked, not content. A missing grammar without wake-up word is logged
        // but does not change the result.
        File tdict = new File(dict);
        File tlm = new File(lmWithWakeUp);
        File tlm2 = new File(lmWithoutWakeUp);
        if(!tlm2.exists()){
            Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");
        }
        if (tdict.exists() && tlm.exists()) {
            error_code = 0;
        } else {
            Log.e(TAG, "fsg and dict file doesnot exists!");
            return 1;
        }

        return error_code;
    }

    @Override
    public int genASRPLMforListCommand(BuildCmd tcmd, String asrCfgFile, String plmCfgFile) {
        resetPath();
        Collection<String> mCommandList = tcmd.getCommandsList();        
        
        //get plm, g2pCfg from json
        JSONUtils json = new JSONUtils(plmCfgFile);
        plm = json.getPLM();
        String g2p = json.getStringKey("G2Pcfg");
        // g2pCfg was just reset to filesPath by resetPath, so this gives filesPath plus the
        // configured G2P file name.
        g2pCfg = g2pCfg + g2p;
        
        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        
        String tmpFSG = sphinxCfg.getFSG(asrCfgFile);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            return 0;
        } else {
            lmWithWakeUp = lmWithWakeUp + tmpFSG;
            // The template name comes from the output name with every ".fsg" turned into
            // ".fsg.org". For example, "/data/files/lm/main.fsg" reads from
            // "/data/files/lm/main.fsg.org".
            templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org"); 
        }
        
        tmpFSG = sphinxCfg.getFSG2(asrCfgFile);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
            return 0;
        } else {
            lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
            templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");  
        }        
        
        String tdict = sphinxCfg.getDict(asrCfgFile);

        dict = dict + tdict;         
        
        // A return of 0 from g2pInitByconfig means failure, the same rule readPLMConfig uses.
        if (!g2pFlag) {
            int initRet = GuangdongG2P.g2pInitByconfig(g2pCfg);
            if (initRet == 0) {
                g2pFlag = false;
                return 4;
            }
            g2pFlag = true;
        }

        //1. Write dictionary of list commands
        try(BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"));) {
            if (!mCommandList.isEmpty()) {  
                //2. Making Dictionary
                ArrayList<String> inputdata = new ArrayList<String>();
                ArrayList<String> outputdata = new ArrayList<String>();
                
                inputdata.addAll(mCommandList);
                
                // A result of 0 means G2P failed. The output lines are written exactly as
                // returned, with no separator added between them.
                int retg2p = GuangdongG2P.makeDictWithoutFileReading(inputdata, outputdata, g2pCfg);
                if(retg2p == 0){
                    Log.e(TAG, "GuangdongG2P Error !!");
                    return 0;
                }else{
                    for(String res : outputdata){                            
                        wfile.write(res);   
                    }
                }                             
            }                
        }catch(IOException ex){
            ex.printStackTrace();
            Log.e(TAG, "Guangdong Dictionary Writting Error !!");
            return 0;             
        }     
        
        
        //3. Copy FSG with WakeUp word, append list command
        try (
                 BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(templateWithWakeUp),"UTF-8"));) {
            
            String tmpLine = null;                

            
            try (
                    BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lmWithWakeUp),"UTF-8"));){
                while ((tmpLine = rfile.readLine()) != null) {
                    //LIST_COMMAND found
                    if (tmpLine.endsWith("LIST_COMMAND")) {                            
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        // With no commands, the marker line is dropped from the output entirely.
                        if (mCommandList != null && !mCommandList.isEmpty()) {
                            for (String inid : mCommandList) {
                                inid = inid.trim();
                                inid = inid.replace(" ", "_");
                                wfile.write(tmpLine + inid + "\n");
                                
                            }
                        }
                    } else {
                        wfile.write(tmpLine+"\n");                             
                    }
                }
            }             
        }catch(IOException ex){
            ex.printStackTrace();
            return 0;
        }           
        
        
        //4. Copy FSG without WakeUp word, append list command
        try (
                BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(templateWithoutWakeUp),"UTF-8"));) {
            String tmpLine = null;

            try (
                    BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lmWithoutWakeUp),"UTF-8"));){
                while ((tmpLine = rfile.readLine()) != null) {
                    //LIST_COMMAND found
                    if (tmpLine.endsWith("LIST_COMMAND")) {                            
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        if (mCommandList != null && !mCommandList.isEmpty()) {
                            for (String inid : mCommandList) {
                                inid = inid.trim();
                                inid = inid.replace(" ", "_");
                                wfile.write( tmpLine + inid + "\n"); 
                                
                            }
                        }
                    } else {
                        wfile.write( tmpLine + "\n");  
                    }
                }
            }
        }
        catch(IOException ex){
            ex.printStackTrace();
            return 0;
        }
        
        return 1;
    }

    /**
     * Closes the database and clears the four word maps, but leaves mAppPlm, mContactPlm and
     * mFullContactPlm for the getters. g2pFiniAll is called even when G2P was never started.
     */
    private void removeTmp() {
        if (GuangdongDB != null)
            GuangdongDB.close();
        if (wkupWordMap != null)
            wkupWordMap.clear();
        if (appWordMap != null)
            appWordMap.clear();
        if (contactWordMap != null)
            contactWordMap.clear();
        if (nonPlmWordMap != null)
            nonPlmWordMap.clear();

        GuangdongG2P.g2pFiniAll();
        g2pFlag = false;

    }

    /**
     * Returns 255 when the PLM config file is missing or the ASR config names no wake-up grammar.
     * Returns 4 when G2P init fails, 1 when the database file is missing or fails to open, and 0
     * otherwise. Every path field is built by appending onto the values left by resetPath.
     */
    private int readPLMConfig(String plmCfgFile, String dbFile, String asrCfgFile) {
        // read Guangdong ASR PLM.cfg
        int error_code = 255;
        File AsrPlmCfg = new File(plmCfgFile);
        if (AsrPlmCfg.getAbsoluteFile().exists()) {
            JSONUtils json = new JSONUtils(plmCfgFile);
            plm = json.getPLM();
            String g2p = json.getStringKey("G2Pcfg");
            g2pCfg = g2pCfg + g2p;
            String orgfsg1 = json.getStringKey("OrgLM");
            templateWithWakeUp = templateWithWakeUp + orgfsg1;
            String orgfsg2 = json.getStringKey("OrgLM2");
            templateWithoutWakeUp = templateWithoutWakeUp + orgfsg2;

            // Everything needed from the JSON has been copied into fields by this point, so the
            // parsed data can be dropped.
            json.clear();
            
            SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
            
            String tmpFSG = sphinxCfg.getFSG(asrCfgFile);
            if (tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
                return 255;
            } else {
                lmWithWakeUp = lmWithWakeUp + tmpFSG;
            }
            
            tmpFSG = sphinxCfg.getFSG2(asrCfgFile);
            if (tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
                // An empty path marks the grammar without wake-up word as absent. generatePLM then
                // skips it rather than failing.
                lmWithoutWakeUp = "";
            } else {
                lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
            }
            
            String tdict = sphinxCfg.getDict(asrCfgFile);
            dict = dict + tdict;
            
            
            // G2P is initialised only while g2pFlag is false; removeTmp clears it after finishing
            // G2P. A return of 0 from init means failure.
            if (!g2pFlag) {
                int initRet = GuangdongG2P.g2pInitByconfig(g2pCfg);
                if (initRet == 0) {
                    g2pFlag = false;
                    return 4;
                }
                g2pFlag = true;
            }

            // read ASR PLM db
            File asrPlmDB = new File(dbFile);
            if (!asrPlmDB.getAbsoluteFile().exists()) {
                Log.e(TAG, "There is no " + dbFile);
                return 1;
            } else {
                // Any handle left from an earlier run is closed before the new database is opened.
                if (GuangdongDB != null) {
                    GuangdongDB.close();
                    GuangdongDB = null;
                }
                GuangdongDB = SQLUtils.initDB(dbFile);
                if (GuangdongDB == null)
                    error_code = 1;
                else
                    error_code = 0;
            }
        }

        return error_code;
    }

    /**
     * Returns 1 if no database is open and 0 otherwise; an empty result just leaves the maps
     * empty. Only rows from the table ContactsAgentContacts are used. A row counts only if its
     * first column holds COMBINATION_DELIM; the second column is taken as the contact id.
     */
    private int readDBforFullList() {
        int error_code;
        ArrayList<String[]> cmp = new ArrayList<String[]>();

        if (GuangdongDB == null) // check DB connection is valid
            return 1;

        mFullContactPlm.clear();

        // read ASR PLM db
        for (int i = 0; i < plm.size(); i++) {
            String targetTable = plm.get(i).table;
            ArrayList<String> targetColumn = plm.get(i).column;
            String slotInFSG = plm.get(i).slot;
            String targetId = plm.get(i).id;
            String targetUniqId = plm.get(i).uniqId;
            ArrayList<String> combination = plm.get(i).combination;

            cmp = SQLUtils.readWritePLM(GuangdongDB, g2pCfg, targetTable, targetColumn, slotInFSG,
                    combination, targetId,
                    targetUniqId, COMBINATION_DELIM);
            for (int k = 0; k < cmp.size(); k++) {
                if (cmp.get(k).length >= 1) {
                    // Each piece with a tab is one dictionary line. Its key is the text before the
                    // tab, for example "slot_contact_start__Home Office__slot_contact_end".
                    if (cmp.get(k)[0].contains(COMBINATION_DELIM)) {
                        String[] tempsplit = cmp.get(k)[0].split(COMBINATION_DELIM);
                        for (String ttemp : tempsplit) {
                            if (ttemp.contains("\t")) {
                                String key = ttemp.split("\t")[0];
                                String value = ttemp;
                                String frontSlot = "slot_" + slotInFSG + "_start__";
                                String backSlot = "__slot_" + slotInFSG + "_end";
                                if (targetTable.equalsIgnoreCase("ContactsAgentContacts")) {
                                    contactWordMap.put(key, value);
                                    // Strips the slot markers, trims, and turns spaces into
                                    // underscores. With slot "contact", the key above becomes
                                    // "Home_Office".
                                    String linkKey = key.replace(frontSlot, "")
                                            .replace(backSlot, "").trim()
                                            .replaceAll(" ", "_");
                                    String linkVal = cmp.get(k)[1];
                                    updateFullContactHashMap(linkKey, linkVal);

                                }
                            }
                        }
                    }
                }
            }
        }
        error_code = 0;

        return error_code;
    }

    /**
     * Returns 1 if no database is open and 255 when the PLM list is empty or no usable
     * update-check row exists. Otherwise it fills the wake-up, app and contact maps plus mAppPlm
     * and mContactPlm, and returns 0.
     */
    private int readDB() {
        int error_code;
        ArrayList<String[]> cmp = new ArrayList<String[]>();

        if (GuangdongDB == null) // check DB connection is valid
            return 1;

        // read ASR PLM db
        if (plm.size() == 0) {
            return 255;
        }

        // read UpdateCheck tables
        cmp = SQLUtils.readUpdateCheckTable(GuangdongDB);
        for (int k = 0; k < cmp.size(); k++) {
            String[] columnList = cmp.get(k);
            // UPDATETABLE_NAME(0), UPDATE_CHECK(1)
            if (columnList.length == 2 && (!columnList[0].equals("")) && (!columnList[1].equals(""))) {
                updateCheckMap.put(columnList[0], columnList[1]);
            }
        }
        if (updateCheckMap.size() == 0) {
            error_code = 255;
            Log.e(TAG, "Read UpdateCheck table in Guangdong DB error!");
            return error_code;
        }
        cmp.clear();

        // read WakeupWord in SystemSettings_PreloadedLanguage
        cmp = SQLUtils.readWakeupWord(GuangdongDB);
        for (int k = 0; k < cmp.size(); k++) {
            if (!cmp.get(k).equals("")) {
                String[] wakeUpWord = cmp.get(0);
                if (wakeUpWord.length > 0) {
                    if (wakeUpWord[0].equals("")) {
                        wakeupWord = DUMMY_WORD;
                    } else {
                        wakeupWord = wakeUpWord[0];
                    }
                }
            }
        }
        if (wakeupWord == null || wakeupWord.equals("")) {
            Log.d(TAG, "Read WakeupWord tables in Guangdong DB error!");
            wakeupWord = DUMMY_WORD;
        }
        // The G2P line has every occurrence of the wake-up word replaced by WAKEUPKEY. A word
        // "hello" with output "hello<TAB>h e l o" becomes a line keyed by WAKEUPKEY.
        wakeupWordG2POut = GuangdongG2P.getPronunciation(wakeupWord, g2pCfg);
        wakeupWordG2POut = wakeupWordG2POut.replace(wakeupWord, WAKEUPKEY);
        // Packed output is split into entries, each keyed by its text before the tab. Single
        // output is stored whole under WAKEUPKEY.
        if (wakeupWordG2POut.contains(COMBINATION_DELIM)) {
            String[] tempsplit = wakeupWordG2POut.split(COMBINATION_DELIM);
            for (String ttemp : tempsplit) {
                if (ttemp.contains("\t")) {
                    String key = ttemp.split("\t")[0];
                    String value = ttemp;
                    wkupWordMap.put(key, value);
                }
            }
        } else {
            wkupWordMap.put(WAKEUPKEY, wakeupWordG2POut);

        }

        cmp.clear();

        // The link maps are refilled from scratch on each read, so the getters reflect only the
        // latest database.
        mAppPlm.clear();
        mContactPlm.clear();

        // read ASR PLM db
        for (int i = 0; i < plm.size(); i++) {
            String targetTable = plm.get(i).table;
            ArrayList<String> targetColumn = plm.get(i).column;
            String slotInFSG = plm.get(i).slot;
            String targetId = plm.get(i).id;
            String targetUniqId = plm.get(i).uniqId;
            ArrayList<String> combination = plm.get(i).combination;

            cmp = SQLUtils.readWritePLM(GuangdongDB, g2pCfg, targetTable, targetColumn, slotInFSG,
                    combination, targetId,
                    targetUniqId, COMBINATION_DELIM);
            for (int k = 0; k < cmp.size(); k++) {
                if (cmp.get(k).length >= 1) {
                    if (cmp.get(k)[0].contains(COMBINATION_DELIM)) {
                        String[] tempsplit = cmp.get(k)[0].split(COMBINATION_DELIM);
                        for (String ttemp : tempsplit) {
                            if (ttemp.contains("\t")) {
                                String key = ttemp.split("\t")[0];
                                String value = ttemp;
                                String frontSlot = "slot_" + slotInFSG + "_start__";
                                String backSlot = "__slot_" + slotInFSG + "_end";
                                // App rows feed appWordMap and mAppPlm. Contact rows feed
                                // contactWordMap and mContactPlm. Rows from any other table are
                                // ignored.
                                if (targetTable.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")) {
                                    appWordMap.put(key, value);
                                    String linkKey = key.replace(frontSlot, "").replace(backSlot,
                                            "");
                                    String linkVal = cmp.get(k)[1];
                                    mAppPlm.put(linkKey.trim().replaceAll(" ", "_"),
                                            getActivityInfoUsingRegex(linkVal));
                                } else if (targetTable.equalsIgnoreCase("ContactsAgentContacts")) {
                                    contactWordMap.put(key, value);
                                    String linkKey = key.replace(frontSlot, "")
                                            .replace(backSlot, "").trim()
                                            .replaceAll(" ", "_");
                                    String linkVal = cmp.get(k)[1];
                                    updateContactHashMap(linkKey, linkVal);

                                }
                            }
                        }
                    }
                }
            }
        }

        // Empty app or contact lists are only logged; the method still returns 0.
        if (appWordMap.size() <= 0)
            Log.d(TAG, "There are no apps in Guangdong DB!");
        if (contactWordMap.size() <= 0)
            Log.d(TAG, "There are no contacts in Guangdong DB!");

        error_code = 0;

        return error_code;
    }

    /**
     * Returns 2 when the ASR config is missing, 3 when the template is missing or yields no words,
     * and 0 otherwise. The G2P lines are stored only if G2P returns at least as many lines as
     * there are input words. Fewer lines leave nonPlmWordMap unchanged, but the result is still 0.
     */
    private int readLM(String asrCfgFile) {
        int error_code = 3;

        // get info of argument (asr config)
        File asrConfig = new File(asrCfgFile);
        if (!asrConfig.getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + asrCfgFile);
            return 2;
        }

        // check the template fsg
        File fsgTemplateFile = new File(templateWithWakeUp);
        if (!fsgTemplateFile.getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + templateWithWakeUp);
            return 3;
        }

        // extract Non PLM Word
        ArrayList<String> tempWordList = FSGUtils.extractWord(templateWithWakeUp);
        ArrayList<String> tempOutList = new ArrayList<String>();

        // make HashMap for Non PLM Word
        String nonPlmWord = "";
        if (tempWordList != null && tempWordList.size() > 0) {
            tempOutList.addAll(GuangdongG2P.makeDict(tempWordList, g2pCfg));
            if (tempWordList.size() <= tempOutList.size()) {
                for (int i = 0; i < tempOutList.size(); i++) {
                    nonPlmWord = tempOutList.get(i).split("\t")[0];
                    nonPlmWordMap.put(nonPlmWord, tempOutList.get(i));
                }
            }
            error_code = 0;
        } else {
            Log.e(TAG, "Read Non PLM Word List in Guangdong LM error!");
        }

        return error_code;
    }

    /**
     * Same word extraction as readLM, but from the fixed template lm/contact.template.fsg under
     * filesPath. It returns 3 only when no words are extracted.
     */
    private int readLMforOWC() {
        int error_code;

        String contactFsgTemplatePath = filesPath + "lm/contact.template.fsg";

        // extract Non PLM Word
        ArrayList<String> tempWordList = FSGUtils.extractWord(contactFsgTemplatePath);
        ArrayList<String> tempOutList = new ArrayList<String>();

        // make HashMap for Non PLM Word
        String nonPlmWord = "";
        if (tempWordList != null && tempWordList.size() > 0) {
            tempOutList.addAll(GuangdongG2P.makeDict(tempWordList, g2pCfg));
            if (tempWordList.size() <= tempOutList.size()) {
                for (int i = 0; i < tempOutList.size(); i++) {
                    nonPlmWord = tempOutList.get(i).split("\t")[0];
                    nonPlmWordMap.put(nonPlmWord, tempOutList.get(i));
                }
            }
            error_code = 0;
        } else {
            error_code = 3;
            Log.e(TAG, "Read Non PLM Word List in Guangdong LM for OWC error!");
        }

        return error_code;
    }

    /**
     * Writes contact lines first, then non-PLM lines, each group sorted by key through a TreeSet,
     * one line per entry. An existing file is overwritten. Returns 255 on any write error.
     */
    private int makeFullContactDict() {
        int error_code;

        try (
            BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(filesPath + "dict/contact.dict").getAbsoluteFile()),
                "UTF-8"));

            ) {
            Set<String> cKey = new TreeSet<String>(contactWordMap.keySet());
            for (String key: cKey) {
                String res = contactWordMap.get(key);
                wfile.write(res + "\n");
            }
            cKey.clear();

            Set<String> nKey = new TreeSet<String>(nonPlmWordMap.keySet());
            for (String key: nKey) {
                String res = nonPlmWordMap.get(key);
                wfile.write(res + "\n");
            }
            nKey.clear();

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "FullContact Dict Writting Error !!");
            return 255;
        }

        error_code = 0;
        return error_code;
    }


    /**
     * Writes the wake-up, app, contact and non-PLM groups in that order, each sorted by key. A key
     * found in two maps is written once per group. Returns 255 on a write error and 0 otherwise.
     */
    private int makeDict() {
        int error_code;

        try (
            BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dict).getAbsoluteFile()),
                "UTF-8"));

            ) {
            Set<String> wkKey = new TreeSet<String>(wkupWordMap.keySet());
            for (String key: wkKey) {
                String res = wkupWordMap.get(key);
                wfile.write(res + "\n");
            }
            wkKey.clear();

            Set<String> apKey = new TreeSet<String>(appWordMap.keySet());
            for (String key: apKey) {
                String res = appWordMap.get(key);
                wfile.write(res + "\n");
            }
            apKey.clear();

            Set<String> cKey = new TreeSet<String>(contactWordMap.keySet());
            for (String key: cKey) {
                String res = contactWordMap.get(key);
                wfile.write(res + "\n");
            }
            cKey.clear();

            Set<String> nKey = new TreeSet<String>(nonPlmWordMap.keySet());
            for (String key: nKey) {
                String res = nonPlmWordMap.get(key);
                wfile.write(res + "\n");
            }
            nKey.clear();

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Guangdong Dictionary Writting Error !!");
            return 255;
        }
        error_code = 0;
        return error_code;
    }

    /**
     * Needs exactly two PLM entries, else it returns 5. It uses slotInFSG, while the database
     * reads use slot. Only the first changeSlot result is checked, so 0 comes back whenever the
     * grammar with wake-up word is written.
     */
    private int generatePLM() {
        int error_code;
        if (plm.size() != 2) {
            Log.e(TAG, "Generate PLM Error !!");
            return 5;
        } else {
            // generate fsg with wake up word
            error_code = FSGUtils.changeSlot(templateWithWakeUp,
                    lmWithWakeUp, appWordMap, plm.get(0).slotInFSG,
                    contactWordMap, plm.get(1).slotInFSG);
            if (error_code != 0) {
                Log.e(TAG, "Generate LM with WakeUp Word Error !!");
                return error_code;
            } else {
                // generate fsg without wake up word
                if (lmWithoutWakeUp == null || lmWithoutWakeUp.equals(""))
                {
                    Log.e(TAG, "Generate LM without WakeUp Word Error !!");                
                }
                else
                {
                    FSGUtils.changeSlot(templateWithoutWakeUp,
                        lmWithoutWakeUp, appWordMap, plm.get(0).slotInFSG,
                        contactWordMap, plm.get(1).slotInFSG);
                }
            }
        }
        return 0;
    }

    /**
     * Removes a leading "pkg_" and a trailing "_" plus digits. For example,
     * "pkg_com.example.app_12" becomes "com.example.app".
     */
    private String getActivityInfoUsingRegex(String _id) {
        Pattern p = Pattern.compile("(^pkg_|_[0-9]+$)");
        return p.matcher(_id).replaceAll("");
    }

    /**
     * Appends val to the key's list unless it is already there, or creates a one-element list. For
     * example, adding "7" then "7" then "9" under "Home_Office" gives [7, 9].
     */
    private void updateContactHashMap(String key, String val) {
        boolean ret = false;
        if (mContactPlm.containsKey(key)) {
            ret = true;
            if (!mContactPlm.get(key).contains(val)) {
                mContactPlm.get(key).add(val);
            }
        }

        if (ret == false) {
            LinkedList<String> tempArr = new LinkedList<String>();
            tempArr.add(val);
            mContactPlm.put(key, tempArr);
        }
    }

    /**
     * Same rule as updateContactHashMap, applied to mFullContactPlm.
     */
    private void updateFullContactHashMap(String key, String val) {
        boolean ret = false;
        if (mFullContactPlm.containsKey(key)) {
            ret = true;
            if (!mFullContactPlm.get(key).contains(val)) {
                mFullContactPlm.get(key).add(val);
            }
        }

        if (ret == false) {
            LinkedList<String> tempArr = new LinkedList<String>();
            tempArr.add(val);
            mFullContactPlm.put(key, tempArr);
        }
    }

    /**
     * Runs two passes over the same template. Pass 1 reads the full DB and writes lm/contact.fsg;
     * pass 2 reads freqDBFile and writes lm/contact.fav.fsg. The loop stops once dbIndex reaches
     * 2. If the DB fails to open on pass 2, 1 is returned after contact.fsg has already been
     * rewritten. A failed changeSlot returns its error code.
     */
    private int generatePLMforOWC(String plmCfgFile, String fullDBFile, String freqDBFile) {
        int error_code;
        int dbIndex = 0;
        String tmpDBFileName = "lm/contact.fsg";
        String tmpDBFile = fullDBFile;
        // dbIndex is raised at the top of each pass, so the body runs exactly twice: once with the
        // values set above and once with the favourite values.
        while(dbIndex != 2){
            //On the second pass, the fav/freq DB is used and the fav fsg is written
            dbIndex = dbIndex + 1;
            if(dbIndex == 2){
                tmpDBFileName = "lm/contact.fav.fsg";
                tmpDBFile = freqDBFile;
            }


            // empty Hashmap
            contactWordMap.clear();
            // Reconnect DB
            if (GuangdongDB != null) {
                GuangdongDB.close();
                GuangdongDB = null;
            }
            GuangdongDB = SQLUtils.initDB(tmpDBFile);

            // Get PLM information again
            JSONUtils json = new JSONUtils(plmCfgFile);
            plm = json.getPLM();

            ArrayList<String[]> cmp = new ArrayList<String[]>();
            if (GuangdongDB == null) // check DB connection is valid
                return 1;

            // read ASR PLM db
            for (int i = 0; i < plm.size(); i++) {
                String targetTable = plm.get(i).table;
                ArrayList<String> targetColumn = plm.get(i).column;
                String slotInFSG = plm.get(i).slot;
                String targetId = plm.get(i).id;
                String targetUniqId = plm.get(i).uniqId;
                ArrayList<String> combination = plm.get(i).combination;

                cmp = SQLUtils.readWritePLM(GuangdongDB, g2pCfg, targetTable, targetColumn, slotInFSG,
                        combination, targetId,
                        targetUniqId, COMBINATION_DELIM);
                for (int k = 0; k < cmp.size(); k++) {
                    if (cmp.get(k).length >= 1) {
                        if (cmp.get(k)[0].contains(COMBINATION_DELIM)) {
                            String[] tempsplit = cmp.get(k)[0].split(COMBINATION_DELIM);
                            for (String ttemp : tempsplit) {
                                if (ttemp.contains("\t")) {
                                    String key = ttemp.split("\t")[0];
                                    String value = ttemp;
                                    String frontSlot = "slot_" + slotInFSG + "_start__";
                                    String backSlot = "__slot_" + slotInFSG + "_end";
                                    if (targetTable.equalsIgnoreCase("ContactsAgentContacts")) {
                                        contactWordMap.put(key, value);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only the contact words and the slot of PLM entry 1 are substituted, so the config
            // must list at least two entries. The output file name is filesPath plus the pass's
            // relative name.
            error_code = FSGUtils.changeSlot(filesPath + "lm/contact.template.fsg",
                    filesPath + tmpDBFileName, contactWordMap, plm.get(1).slotInFSG);        
            if (error_code != 0)
                return error_code;
        }


        return 0;
    }



    /**
     * Returns the live map, which readDB clears and refills on the next run.
     */
    @Override
    public HashMap<String, String> getAppPlm() {
        return mAppPlm;
    }


    /**
     * Live map, rebuilt by readDB.
     */
    @Override
    public HashMap<String, LinkedList<String>> getContactPlm() {
        return mContactPlm;
    }

    /**
     * Live map, rebuilt by readDBforFullList.
     */
    @Override
    public HashMap<String, LinkedList<String>> getFullContactPlm() {
        return mFullContactPlm;
    }

}

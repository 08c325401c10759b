/*
 * Builds a pronunciation dictionary and finite-state grammar files for Taiwanese speech
 * recognition from a personal-data SQLite database, a JSON config naming the tables, columns and
 * slots to read, and an ASR config naming the target files. The frequent-list, full-list and
 * list-command entries start with resetPath, so every path field goes back to the bare files
 * prefix. readPLMConfig then appends the configured names, starts G2P and opens the database. A
 * read step (readDB or readDBforFullList) fills the word maps from the tables, a template reader
 * adds the grammar's own words, and the dict and grammar writers consume those maps. Every outcome
 * of the two database pipelines ends in removeTmp, which closes the database, clears the word maps
 * and shuts G2P down. The app and contact id maps are left intact so the getters can return them
 * afterwards.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.TaiwaneseG2P;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * This is main class for the ASRPLMGenInterface
 */
public class ASRPLMGenTool implements ASRPLMGenInterface {
    /** TAG for logging */
    private final String TAG = getClass().getSimpleName();
    /**
     * Returned by getVersion and written to the log at the start of every genASRPLM call.
     */
    private static String version = "ASRPLMGenTool.zh-TW.20161201";

    /**
     * PLM entries read from the JSON config. generatePLM takes index 0 as the app slot and index 1
     * as the contact slot, and generatePLMforOWC uses index 1.
     */
    private ArrayList<PLM> plm;
    /**
     * Opened by readPLMConfig or generatePLMforOWC and closed by removeTmp; readDB and
     * readDBforFullList return 1 when it is null.
     */
    private SQLiteDatabase taiwaneseDB;

    /**
     * Root directory given to the constructor; resetPath copies it into mRootDirPath.
     */
    private String dirPath;
    /**
     * Prefix for every file path here. Paths are built by plain concatenation such as filesPath +
     * "db/...", so it must end with a separator.
     */
    private String filesPath;

    /**
     * Like filesPath it must end with a separator, because getFilesDirPath appends "files"
     * directly.
     */
    private String mRootDirPath;
    /** Main Config field */
    private String lmWithWakeUp;    // the target lm path for dynamic tag with WakeUp Word
    /**
     * After resetPath each of these path fields holds only filesPath, and it becomes a full path
     * once readPLMConfig or genASRPLMforListCommand appends a name from the configs.
     */
    private String lmWithoutWakeUp; // the target lm path for dynamic tag without WakeUp Word
    private String dict;            // the target dict path for dynamic tag
    /**
     * The G2Pcfg key is appended to the files prefix, and the result is passed to every
     * TaiwaneseG2P and SQLUtils.readWritePLM call.
     */
    private String g2pCfg;          // Config for internal G2P converter
    /**
     * readPLMConfig appends the OrgLM and OrgLM2 keys to the two template paths.
     * genASRPLMforListCommand instead derives them from the target names by turning ".fsg" into
     * ".fsg.org".
     */
    private String templateWithWakeUp;    // Template for LM with WakeUp Word
    private String templateWithoutWakeUp; // Template for LM without WakeUp Word

    /**
     * Wake up word fields
     */
    private String wakeupWord;       // Wake Up Word
    /**
     * The G2P line or lines for the wake-up word, with the word itself replaced by WAKEUPKEY.
     */
    private String wakeupWordG2POut; // Output of G2P for Wake Up Word
    /**
     * The dictionary entry for the wake-up word always carries this fixed label in place of the
     * word read from the database.
     */
    final private String WAKEUPKEY   = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    /**
     * Separates several word/pronunciation pieces inside one G2P or database result string.
     * Readers split on it and keep only the pieces that contain a tab.
     */
    final private String COMBINATION_DELIM = "__COMBINATION__";
    /**
     * Used when the database yields no wake-up word or an empty one, so getPronunciation is always
     * given a non-empty word.
     */
    final private String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";

    /** Map for Wake Up Word */
    private HashMap<String, String> wkupWordMap;
    /** Map for Application Word List */
    private HashMap<String, String> appWordMap;
    /** Map for Contact Word List */
    private HashMap<String, String> contactWordMap;
    /** Map for Non PLM Word */
    private HashMap<String, String> nonPlmWordMap;
    /** Map from app word to its activity name **/
    private HashMap<String, String> mAppPlm;
    /** Map from contact word to its ids **/
    private HashMap<String, LinkedList<String>> mContactPlm;
    /** Map from contact word to its ids for the full contact list **/
    private HashMap<String, LinkedList<String>> mFullContactPlm = null;

    /** Map for UpdateCheck db table */
    private HashMap<String, String> updateCheckMap;

    /**
     * Set to true after a successful G2P init and back to false when removeTmp finishes G2P; the
     * init calls are skipped while it is true.
     */
    private boolean g2pFlag;

    /**
     *
     * @param dir - root directory path
     * @param files - directory path of the related files
     * @param locale - locale
     */
    public ASRPLMGenTool(String dir, String files, String locale) {
        // init paths
        dirPath = dir;
        filesPath = files;

        // Starting at false makes the first readPLMConfig or list-command call initialise G2P.
        g2pFlag = false;

        // initialize HashMaps
        mAppPlm = new HashMap<>();
        mContactPlm = new HashMap<>();
        // This replaces the null given at the declaration, so getFullContactPlm returns an empty
        // map, not null, before any full-list run.
        mFullContactPlm = new HashMap<>();

        wkupWordMap = new HashMap<>();
        appWordMap = new HashMap<>();
        contactWordMap = new HashMap<>();
        nonPlmWordMap = new HashMap<>();
        // removeTmp does not clear this map, so values read by an earlier genASRPLM call remain
        // until the same key is read again.
        updateCheckMap = new HashMap<String, String>();

        // DB handle
        taiwaneseDB = null;

        // set paths that are going to use
        resetPath();
    }

    /**
     * Resets every derived path to the bare prefix, so the appends done by the config readers
     * start fresh on each run. Without it, a second run would append a name onto the previous
     * run's full path. It also clears the wake-up fields and gives plm a new empty list.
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

        plm = new ArrayList<>();
    }

    /**
     * Static so the version can be read without building a tool.
     */
    static public String getVersion() {
        return version;
    }
    /**
     * @return The root dir path (mRootDirPath)
     */
    public String getParentDirPath() {
        // Returns the directory given to the constructor as restored by resetPath.
        return mRootDirPath;
    }

    /**
     * @return The files directory under the root dir path
     */
    public String getFilesDirPath() {
        // Example: a root of "/data/x/" gives "/data/x/files/".
        return mRootDirPath + "files" + File.separator;
    }

    /**
     * Frequent List method
     * @param cfgFile - PLM config json file path
     * @param dbFile - PLM database file path
     * @param fsgCfgFile - asrConfig json file path
     * @return error code - <br/>
     *          0   : success <br/>
     *          other : failure <br/>
     */
    @Override
    public int genASRPLMforFrqList(String cfgFile, String dbFile, String fsgCfgFile) {

        // genASRPLM does not reset paths itself, so this call is what lets repeated frequent-list
        // runs build fresh paths.
        resetPath();

        return genASRPLM(cfgFile, dbFile, fsgCfgFile);
    }

    /**
     * Full List method
     * @param cfgFile - PLM config json file path
     * @param dbFile - PLM database file path
     * @param fsgCfgFile - asrConfig json file path
     * @return error code - <br/>
     *          0   : success <br/>
     *          other : failure <br/>
     */
    @Override
    public int genASRPLMforFullList(String cfgFile, String dbFile, String fsgCfgFile) {

        resetPath();

        int result_value = 0;

        // Opens the database named by dbFile, which also serves as the first of the two databases
        // read by generatePLMforOWC.
        int readPLMConfigError = readPLMConfig(cfgFile, dbFile, fsgCfgFile);

        if (readPLMConfigError != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            result_value = readPLMConfigError;
        }
        else {
            // Fills contactWordMap with G2P lines and mFullContactPlm with contact ids from the
            // contact table only.
            int readDBError = readDBforFullList();
            if (readDBError != 0) {
                Log.e(TAG, "Error while reading db!");
                removeTmp();
                result_value = readDBError;
            }
            else {
                // Adds the words of lm/contact.template.fsg to nonPlmWordMap; readLMforOWC returns
                // 3 when the template yields no words.
                int makeDictError = readLMforOWC();//for hash map
                if (makeDictError != 0) {
                    Log.e(TAG, "Error while making HashMap for Non PLM Word");
                    removeTmp();
                    result_value = makeDictError;
                }
                else {
                    // Writes dict/contact.dict from the contact and template word maps filled by
                    // the two previous steps.
                    makeDictError = makeFullContactDict();
                    if (makeDictError != 0) {
                        Log.e(TAG, "Error while making OWC Dict");
                        removeTmp();
                        result_value = makeDictError;
                    }
                    else {
                        // Runs two passes, one on dbFile and one on the favourite/frequent contact
                        // database under filesPath, each writing its own contact grammar.
                        int generatePLMError = generatePLMforOWC(cfgFile, dbFile, filesPath + "db/PersonalDataDatabase_FavFreqContact.sqlite");
                        if (generatePLMError != 0 ) {
                            Log.e(TAG, "Error while making OWC FSG");
                            removeTmp();
                            result_value = generatePLMError;
                        }
                        else {
                            // Success also ends in removeTmp, and mFullContactPlm survives it
                            // because removeTmp does not clear that map.
                            removeTmp();
                            result_value = 0;
                        }
                    }

                }

            }
        }


        return result_value;
    }

    /**
     * Generates the dict and LMs from the PLM database
     * @param cfgFile - PLM config json file path
     * @param dbFile - PLM database file path
     * @param fsgCfgFile - asrConfig json file path
     * @return error code - <br/>
     *          0   : success <br/>
     *          other : failure <br/>
     */
    @Override
    public int genASRPLM(String cfgFile, String dbFile, String fsgCfgFile) {

        // Stays 1 when every step succeeds but the dict or the grammar with the wake-up word is
        // missing at the end.
        int returnValue = 1;

        Log.d(TAG, "Taiwanese ASR PLM Tool Version: " + getVersion());

        // Returns 255 for a missing config or empty FSG name, 4 when G2P cannot start, 1 when the
        // database is missing or will not open, and 0 on success.
        int readPLMConfigError = readPLMConfig(cfgFile, dbFile, fsgCfgFile);

        if (readPLMConfigError != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            returnValue = readPLMConfigError;
        }
        else {
            int readDBError = readDB();
            if (readDBError != 0) {
                Log.e(TAG, "Error while reading db!");
                removeTmp();
                returnValue = readDBError;
            }
            else {

                // Work continues only if some UpdateCheck row has the value "1". Otherwise
                // readDBError, which is 0 here, is returned, so "nothing changed" counts as
                // success and no file is rewritten.
                if (updateCheckMap.containsValue("1") == false){
                    Log.d(TAG, "There are not update table and no more action");
                    removeTmp();
                    returnValue = readDBError;
                }
                else {
                    // readLM returns 2 when the ASR config is missing and 3 when the template is
                    // missing or yields no words.
                    int makeDictError = readLM(fsgCfgFile);
                    if (makeDictError != 0) {
                        Log.e(TAG, "Error while reading template fsg");
                        removeTmp();
                        returnValue = makeDictError;
                    } else {
                        makeDictError = makeDict();
                        if (makeDictError != 0) {
                            Log.e(TAG, "Error while generating dicts");
                            removeTmp();
                            returnValue = makeDictError;
                        }
                        else {
                            // generatePLM returns 5 unless the config holds exactly two PLM
                            // entries.
                            int generatePLMError = generatePLM();
                            if (generatePLMError != 0) {
                                Log.e(TAG, "Error while generating PLM");
                                removeTmp();
                                returnValue = generatePLMError;
                            } else {
                                // removeTmp runs before the existence checks, which look only at
                                // the file system.
                                removeTmp();
                                File dictFile = new File(dict);
                                File fsgFile = new File(lmWithWakeUp);
                                File fsg2File = new File(lmWithoutWakeUp);

                                // A missing grammar without the wake-up word is only logged, and
                                // the result can still be 0.
                                if(!fsg2File.exists())
                                    Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");

                                if (!dictFile.exists() || !fsgFile.exists())
                                    Log.e(TAG, "fsg and dict file doesnot exists!");
                                else
                                    returnValue = 0;
                            }
                        }
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * BuildCmd method
     * @param mbuildCmd - Wake + Command list Object
     * @param fsgCfgFile - asr config file path
     * @param cfgFile - PLM config file path
     * @return error code - <br/>
     *          1   : success <br/>
     *          0   : failure <br/>
     *          4   : G2P init failure <br/>
     */
    @Override
    public int genASRPLMforListCommand(BuildCmd mbuildCmd,String fsgCfgFile, String cfgFile) {
        // Unlike the other entries, this method returns 1 on success, 0 on any failure and 4 when
        // G2P cannot start.
        int returnValue = 0;
        // The command list is read before any null check. The later null checks in the template
        // loops therefore never see a null that got past this call.
        Collection<String> mCommandList = mbuildCmd.getCommandsList();

        resetPath();

        /** Extract plm and G2Pcfg from the config file */
        JSONUtils json = new JSONUtils(cfgFile);
        plm = json.getPLM();
        // Appended to the prefix restored by resetPath just above.
        g2pCfg = g2pCfg + json.getStringKey("G2Pcfg");

        /** Extract Org FSG and LM Path from the FSG config */
        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        String tmpFSG = sphinxCfg.getFSG(fsgCfgFile);
        if(tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            return returnValue;
        }
        lmWithWakeUp = lmWithWakeUp + tmpFSG;
        // the template is the original FSG kept beside the target
        templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org");

        // Unlike readPLMConfig, a missing name for the grammar without the wake-up word is a hard
        // failure here.
        tmpFSG = sphinxCfg.getFSG2(fsgCfgFile);
        if(tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
            return returnValue;
        }
        lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
        templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");

        // The dict name is appended without a check.
        dict = dict + sphinxCfg.getDict(fsgCfgFile);

        // init g2p
        if( g2pFlag == false ) {
            // G2P is started only once. This method never calls removeTmp, so G2P stays started
            // after it returns and a later readPLMConfig skips the init.
            int g2pState = TaiwaneseG2P.g2pInitByconfig(g2pCfg);
            if (g2pState == 0) {
                g2pFlag = false;
                returnValue = 4;
                return returnValue;
            }
            g2pFlag = true;
        }

        // Make Target Dict to include List Command Word
        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"))) {
            if (!mCommandList.isEmpty()){
                ArrayList<String> inputList = new ArrayList<>();
                ArrayList<String> outputList = new ArrayList<>();

                inputList.addAll(mCommandList);
                // G2P results are written exactly as returned, with no separator added, so each
                // entry must carry its own line end.
                int g2pRet = TaiwaneseG2P.makeDictWithoutFileReading(inputList, outputList, g2pCfg);
                if (g2pRet == 0){
                    Log.e(TAG, "TaiwaneseG2P Error !!");
                    return returnValue;
                }

                for (String str : outputList)
                    wfile.write(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Taiwanese Dictionary Writting Error !!");
            return returnValue;
        }

        // change the label with the List Command Word
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(templateWithWakeUp), "UTF-8"))) {
            try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lmWithWakeUp), "UTF-8"))) {
                String tmpLine = "";
                while ((tmpLine = rfile.readLine()) != null) {
                    // A template line ending with LIST_COMMAND is repeated once per command with
                    // the marker removed. Example: "A B LIST_COMMAND" and commands "open camera"
                    // and "go home" give "A B open_camera" and "A B go_home". replace removes
                    // every occurrence of the marker in the line, not only the one at the end.
                    if ( tmpLine.endsWith("LIST_COMMAND") ) {
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        // With an empty list, the marker line is dropped from the output
                        // altogether.
                        if (mCommandList != null && !mCommandList.isEmpty()){
                            Iterator<String> it = mCommandList.iterator();
                            while(it.hasNext()){
                                String data = it.next().trim();
                                // Spaces become underscores so each command stays a single token
                                // on the grammar line.
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                    } else {
                        wfile.write(tmpLine + "\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return returnValue;
        }
        // Same rewrite for the template without the wake-up word, into its own target.
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(templateWithoutWakeUp), "UTF-8"))) {
            try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lmWithoutWakeUp), "UTF-8"))) {
                String tmpLine = "";
                while ((tmpLine = rfile.readLine()) != null) {
                    if ( tmpLine.endsWith("LIST_COMMAND") ) {
                        tmpLine = tmpLine.replace("LIST_COMMAND", "");
                        if (mCommandList != null && !mCommandList.isEmpty()){
                            Iterator<String> it = mCommandList.iterator();
                            while(it.hasNext()){
                                String data = it.next().trim();
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                    } else {
                        wfile.write(tmpLine + "\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return returnValue;
        }

        // dict and both LMs are written
        returnValue = 1;
        return returnValue;
    }

    /**
     * Closes the handle but keeps the field set; readPLMConfig and generatePLMforOWC close and
     * replace it before reopening. mAppPlm, mContactPlm, mFullContactPlm and updateCheckMap are
     * not cleared, which keeps the getter results available. G2P is shut down even when it was
     * never started.
     */
    private void removeTmp() {
        if(null != taiwaneseDB) {
            taiwaneseDB.close();
        }

        if(null != wkupWordMap) {
            wkupWordMap.clear();
        }

        if(null != appWordMap) {
            appWordMap.clear();
        }

        if(null != contactWordMap) {
            contactWordMap.clear();
        }

        if(null != nonPlmWordMap) {
            nonPlmWordMap.clear();
        }

        TaiwaneseG2P.g2pFiniAll();
        g2pFlag = false;
    }

    /**
     * Returns 255 when the config file is missing or the FSG name is empty, 4 when G2P fails to
     * start, 1 when the database is missing or does not open, and 0 otherwise.
     */
    private int readPLMConfig(String cfgFile, String dbFile, String fsgCfgFile) {
        int returnVal = 255;

        if(new File(cfgFile).getAbsoluteFile().exists()) {
            JSONUtils json = new JSONUtils(cfgFile);

            plm = json.getPLM();
            g2pCfg = g2pCfg + json.getStringKey("G2Pcfg");
            templateWithWakeUp = templateWithWakeUp + json.getStringKey("OrgLM");
            templateWithoutWakeUp = templateWithoutWakeUp + json.getStringKey("OrgLM2");
            // The JSON object is cleared once all its keys have been read.
            json.clear();

            SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
            String tmpFSG = sphinxCfg.getFSG(fsgCfgFile);
            if(tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
                return returnVal;
            }
            lmWithWakeUp = lmWithWakeUp + tmpFSG;
            tmpFSG = sphinxCfg.getFSG2(fsgCfgFile);
            if(tmpFSG == null || tmpFSG.equals("")) {
                Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
                // A missing second FSG only empties this path, and generatePLM treats an empty
                // path as optional.
                lmWithoutWakeUp = "";
            }else {
                lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
            }
            dict = dict + sphinxCfg.getDict(fsgCfgFile);

            // init g2p
            if( g2pFlag == false ) {
                // A return of 0 is treated as failure and leaves the flag false, so the next call
                // tries again.
                int g2pState = TaiwaneseG2P.g2pInitByconfig(g2pCfg);
                if (g2pState == 0) {
                    g2pFlag = false;
                    returnVal = 4;
                    return returnVal;
                }
                g2pFlag = true;
            }

            if(false == new File(dbFile).getAbsoluteFile().exists()) {
                Log.e(TAG, "There is no " + dbFile);

                returnVal = 1;
            } else {
                // Releases a handle left from an earlier run before a new one replaces it.
                if(null != taiwaneseDB) {
                    taiwaneseDB.close();
                    taiwaneseDB = null;
                }

                taiwaneseDB = SQLUtils.initDB(dbFile);

                if(null == taiwaneseDB) {
                    returnVal = 1;
                }
                else {
                    returnVal = 0;
                }
            }
        }

        return returnVal;
    }

    /**
     * Each result row holds G2P text in element 0 and an id in element 1. Rows whose text has no
     * COMBINATION_DELIM are skipped, and each remaining piece is "word<TAB>pronunciation". Returns
     * 1 only when no database is open.
     */
    private int readDBforFullList() {

        ArrayList<String[]> dataList = new ArrayList<>();

        if(null == taiwaneseDB) {
            return 1;
        }

        // Only the id map is cleared here; contactWordMap was emptied by the previous removeTmp.
        mFullContactPlm.clear();

        for(int i=0; i<plm.size(); i++) {
            String table = plm.get(i).table;
            ArrayList<String> column = plm.get(i).column;
            String slot = plm.get(i).slot;
            String id = plm.get(i).id;
            String uniqId = plm.get(i).uniqId;
            ArrayList<String> combination = plm.get(i).combination;
            dataList = SQLUtils.readWritePLM(taiwaneseDB, g2pCfg, table,
                    column, slot, combination, id, uniqId, COMBINATION_DELIM);

            for(int j=0; j<dataList.size(); j++) {
                if((dataList.get(j).length < 1) || !(dataList.get(j)[0].contains(COMBINATION_DELIM))) {
                    continue;
                }

                String[] wordSlotSet = dataList.get(j)[0].split(COMBINATION_DELIM);
                for (String wordSlot : wordSlotSet) {
                    if(!wordSlot.contains("\t")) {
                        continue;
                    }

                    // The key is the labelled word before the tab, and the whole piece is the dict
                    // line.
                    String word = wordSlot.split("\t")[0];
                    String wordWithG2p = wordSlot;
                    String slotLabelFront = "slot_" + slot + "_start__";
                    String slotLabelEnd = "__slot_" + slot + "_end";

                    if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                        contactWordMap.put(word, wordWithG2p);

                        // Example: with slot "contact", the word "slot_contact_start__Da
                        // Ming__slot_contact_end" becomes the id key "Da_Ming".
                        word = word.replace(slotLabelFront, "").replace(slotLabelEnd, "").trim().replaceAll(" ", "_");
                        String wordId = dataList.get(j)[1];
                        updateFullContactHashMap(word, wordId);
                    }
                }// for
            }
        }

        return 0;
    }

    /**
     * Returns 1 without a database. It returns 255 when the config has no PLM entries or when no
     * UpdateCheck row has exactly two non-empty fields, and 0 otherwise.
     */
    private int readDB() {

        ArrayList<String[]> dataList = new ArrayList<>();

        if(null == taiwaneseDB) {
            return 1;
        } else if(plm.size() == 0) {
            return 255;
        }

        /* Read the UpdateCheck Table */
        dataList = SQLUtils.readUpdateCheckTable(taiwaneseDB);
        for(int i=0; i<dataList.size();i++){
            String[] dataString = dataList.get(i);
            if ( dataString.length != 2 || dataString[0].equals("") || dataString[1].equals(""))
                continue;
            // A later row with the same key overwrites an earlier one.
            updateCheckMap.put(dataString[0],dataString[1]);
        }
        if(updateCheckMap.size() == 0) {
            Log.e(TAG, "Read UpdateCheck table in Taiwanese DB error!");
            return 255;
        }
        dataList.clear();

        /* Read the WakeupWord Table */
        dataList = SQLUtils.readWakeupWord(taiwaneseDB);

        for(int i=0; i<dataList.size(); i++) {
            if(dataList.get(i).equals("")) {
                continue;
            }
            // The word is taken from the first row on every pass, so only that row decides it, and
            // an empty first field selects DUMMY_WORD.
            String[] wakeupList = dataList.get(0);

            if(wakeupList.length > 0) {
                if (wakeupList[0].equals(""))
                    wakeupWord = DUMMY_WORD;
                else
                    wakeupWord = wakeupList[0];
            }
        }

        // No rows at all also fall back to DUMMY_WORD.
        if(null == wakeupWord || wakeupWord.equals("")) {
            Log.d(TAG, "Read WakeupWord tables in Taiwanese DB error!");
            wakeupWord = DUMMY_WORD;
        }

        wakeupWordG2POut = TaiwaneseG2P.getPronunciation(wakeupWord, g2pCfg);
        // Example: a result "W<TAB>pron" for word W becomes
        // "slot_wakeup_start__WAKEUP__slot_wakeup_end<TAB>pron".
        wakeupWordG2POut = wakeupWordG2POut.replace(wakeupWord, WAKEUPKEY);

        // Several pieces are each keyed by the text before the tab. A single result is stored
        // whole under WAKEUPKEY.
        if(wakeupWordG2POut.contains(COMBINATION_DELIM)) {
            String[] wakeupWordSet = wakeupWordG2POut.split(COMBINATION_DELIM);

            for(String wakeupWordSlot : wakeupWordSet) {
                if(!wakeupWordSlot.contains("\t")) {
                    continue;
                }

                String word = wakeupWordSlot.split("\t")[0];
                String wordWithG2p = wakeupWordSlot;

                wkupWordMap.put(word, wordWithG2p);
            }
        } else {
            wkupWordMap.put(WAKEUPKEY, wakeupWordG2POut);
        }

        dataList.clear();

        // The id maps are rebuilt on every run because removeTmp keeps them.
        mAppPlm.clear();
        mContactPlm.clear();

        for(int i=0; i<plm.size(); i++) {
            String table = plm.get(i).table;
            ArrayList<String> column = plm.get(i).column;
            String slot = plm.get(i).slot;
            String id = plm.get(i).id;
            String uniqId = plm.get(i).uniqId;
            ArrayList<String> combination = plm.get(i).combination;
            dataList = SQLUtils.readWritePLM(taiwaneseDB, g2pCfg, table,
                    column, slot, combination, id, uniqId, COMBINATION_DELIM);

            for(int j=0;j<dataList.size();j++) {
                if((dataList.get(j).length < 1) || !(dataList.get(j)[0].contains(COMBINATION_DELIM))) {
                    continue;
                }

                String[] wordSlotSet = dataList.get(j)[0].split(COMBINATION_DELIM);
                for (String wordSlot : wordSlotSet) {
                    if(!wordSlot.contains("\t")) {
                        continue;
                    }

                    String word = wordSlot.split("\t")[0];
                    String wordWithG2p = wordSlot;
                    String slotLabelFront = "slot_" + slot + "_start__";
                    String slotLabelEnd = "__slot_" + slot + "_end";

                    // For the app table the G2P line goes to appWordMap, and mAppPlm maps the
                    // underscore-joined name to the activity text taken from the row id.
                    if (table.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")) {
                        appWordMap.put(word, wordWithG2p);

                        word = word.replace(slotLabelFront, "").replace(slotLabelEnd, "");
                        String wordId = dataList.get(j)[1];
                        mAppPlm.put(word.trim().replaceAll(" ", "_"), getActivityInfoUsingRegex(wordId));
                    } else if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                        contactWordMap.put(word, wordWithG2p);

                        // Contacts with the same name merge into one key, and updateContactHashMap
                        // collects all their ids under it.
                        word = word.replace(slotLabelFront, "").replace(slotLabelEnd, "").trim().replaceAll(" ", "_");
                        String wordId = dataList.get(j)[1];
                        updateContactHashMap(word, wordId);
                    }
                }// for
            }
        }

        // Empty maps are only logged, and the dict is still written with the remaining groups.
        if(appWordMap.size() <= 0)
            Log.d(TAG, "There are no apps in Taiwanese DB!");
        if(contactWordMap.size() <= 0)
            Log.d(TAG, "There are no contacts in Taiwanese DB!");

        return 0;
    }

    /**
     * Returns 2 when the ASR config is missing, 3 when the template is missing or yields no words,
     * and 0 otherwise. The log line for a missing template reuses the ASR config message.
     */
    private int readLM(String fsgCfgFile) {
        int returnVal = 3;

        if(false == new File(fsgCfgFile).getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + fsgCfgFile);
            returnVal = 2;
        } else if(false == new File(templateWithWakeUp).getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + templateWithWakeUp);
        } else {
            ArrayList<String> nonPlmWordList = FSGUtils.extractWord(templateWithWakeUp);
            ArrayList<String> dictList = new ArrayList<>();

            if(null == nonPlmWordList || nonPlmWordList.size() <= 0) {
                Log.e(TAG, "Read Non PLM Word List in Taiwanese LM error!");
            } else {
                dictList.addAll(TaiwaneseG2P.makeDict(nonPlmWordList, g2pCfg));

                // Lines are kept only when makeDict returns at least one entry per word. Otherwise
                // nonPlmWordMap stays empty, yet the method still returns 0.
                if(nonPlmWordList.size() <= dictList.size()) {
                    for(int i=0; i<dictList.size(); i++) {
                        String word = dictList.get(i).split("\t")[0];
                        nonPlmWordMap.put(word, dictList.get(i));
                    }
                }

                returnVal = 0;
            }
        }

        return returnVal;
    }

    /**
     * Same as readLM but for the fixed contact template, with no file-existence check. Returns 3
     * when no words are found and 0 otherwise.
     */
    private int readLMforOWC() {
        int result = 3;
        ArrayList<String> nonPlmWordList = FSGUtils.extractWord(filesPath + "lm/contact.template.fsg");
        ArrayList<String> dictList = new ArrayList<>();
        if(null == nonPlmWordList || nonPlmWordList.size() <= 0) {
            Log.e(TAG, "Read Non PLM Word List in Taiwanese LM for OWC error!");
        } else {
            dictList.addAll(TaiwaneseG2P.makeDict(nonPlmWordList, g2pCfg));

            if(nonPlmWordList.size() <= dictList.size()) {
                for(int i=0; i<dictList.size(); i++) {
                    String word = dictList.get(i).split("\t")[0];
                    nonPlmWordMap.put(word, dictList.get(i));
                }
            }
            result = 0;
        }
        return result;
    }

    private int makeFullContactDict() {
        int returnVal = 255;
        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filesPath+"dict/contact.dict").getAbsoluteFile()), "UTF-8"))) {
            // The TreeSet sorts keys so each group is written in string order. The groups are not
            // merged, so a key in both maps is written twice.
            Set dictSet = new TreeSet(contactWordMap.keySet());
            String tmpLine = "";

            Iterator it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = contactWordMap.get(key);
                // Map values are whole dict lines; only the newline is added.
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();

            dictSet = new TreeSet(nonPlmWordMap.keySet());
            it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = nonPlmWordMap.get(key);
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();
            returnVal = 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "FullContact Dict Writting Error !!");
            return returnVal;
        }
        return returnVal;
    }

    /**
     * Writes the wake-up, app, contact and template-word groups in that order, each sorted by key.
     * Returns 255 on a write error and 0 otherwise.
     */
    private int makeDict() {
        int returnVal = 255;
        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"))) {
            Set dictSet = new TreeSet(wkupWordMap.keySet());
            String tmpLine = "";

            Iterator it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = wkupWordMap.get(key);
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();

            dictSet = new TreeSet(appWordMap.keySet());
            it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = appWordMap.get(key);
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();

            dictSet = new TreeSet(contactWordMap.keySet());
            it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = contactWordMap.get(key);
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();

            dictSet = new TreeSet(nonPlmWordMap.keySet());
            it = dictSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                tmpLine = nonPlmWordMap.get(key);
                wfile.write(tmpLine + "\n");
            }
            dictSet.clear();

            returnVal = 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Taiwanese Dictionary Writting Error !!");
            return returnVal;
        }

        return returnVal;
    }

    private int generatePLM() {
        int returnVal = 5;

        // Exactly two entries are required: index 0 fills the app slot and index 1 fills the
        // contact slot.
        if(2 != plm.size()) {
            Log.e(TAG, "Generate PLM Error !!");
            return returnVal;
        } else {
            returnVal = FSGUtils.changeSlot(templateWithWakeUp, lmWithWakeUp, appWordMap, plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);

            if(returnVal != 0) {
                Log.e(TAG, "Generate LM with WakeUp Word Error !!");
                return returnVal;
            }
            else{
                // An empty path only logs. The result of the second changeSlot is not checked, so
                // this branch always ends with 0.
                if(lmWithoutWakeUp == null || lmWithoutWakeUp.equals("") ){
                    Log.e(TAG, "Generate LM without WakeUp Word Error !!");
                }
                else
                    FSGUtils.changeSlot(templateWithoutWakeUp, lmWithoutWakeUp, appWordMap, plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);
                // the LM without WakeUp Word is optional
                returnVal = 0;
            }
        }
        return returnVal;
    }

    /**
     * Removes a leading "pkg_" and a trailing underscore followed by digits. Example:
     * "pkg_com.example.app_12" gives "com.example.app".
     */
    private String getActivityInfoUsingRegex(String _id){
        Pattern p = Pattern.compile("(^pkg_|_[0-9]+$)");
        return p.matcher(_id).replaceAll("");
    }

    /**
     * Appends the id under the name only if it is not already there. LinkedList.contains scans the
     * whole list, so each add is linear in that name's id count.
     */
    private void updateContactHashMap(String _key,String id) {
        if (mContactPlm.containsKey(_key)) {
            if (mContactPlm.get(_key).contains(id) == false)
                mContactPlm.get(_key).add(id);
        } else {
            LinkedList<String> idList = new LinkedList<String>();
            idList.add(id);
            mContactPlm.put(_key, idList);
        }
    }

    /**
     * Same de-duplicating append as updateContactHashMap, but on the full-list map.
     */
    private void updateFullContactHashMap(String _key,String id) {
        if (mFullContactPlm.containsKey(_key)) {
            if (mFullContactPlm.get(_key).contains(id) == false)
                mFullContactPlm.get(_key).add(id);
        } else {
            LinkedList<String> idList = new LinkedList<String>();
            idList.add(id);
            mFullContactPlm.put(_key, idList);
        }
    }

    /**
     * Runs exactly two passes. Each pass clears contactWordMap, reopens a database and re-reads
     * the config. The first pass reads dbFile1 into lm/contact.fsg and the second reads dbFile2
     * into lm/contact.fav.fsg. Returns 1 if a database fails to open, the changeSlot code on a
     * grammar error, and 0 otherwise. The handle left open afterwards belongs to dbFile2 and is
     * closed by removeTmp.
     */
    private int generatePLMforOWC(String cfgFile, String dbFile1, String dbFile2) {
        int counter = 0;
        String db = dbFile1;
        String fsg = "lm/contact.fsg";
        while(counter != 2) {
            counter++;
            contactWordMap.clear();
            if(null != taiwaneseDB) {
                taiwaneseDB.close();
                taiwaneseDB = null;
            }
            // Replacing the handle means the database opened by readPLMConfig is closed during the
            // first pass.
            taiwaneseDB = SQLUtils.initDB(db);
            JSONUtils json = new JSONUtils(cfgFile);
            plm = json.getPLM();
            ArrayList<String[]> dataList = new ArrayList<>();

            if(null == taiwaneseDB) {
                return 1;
            }

            for(int i=0; i<plm.size(); i++) {
                String table = plm.get(i).table;
                ArrayList<String> column = plm.get(i).column;
                String slot = plm.get(i).slot;
                String id = plm.get(i).id;
                String uniqId = plm.get(i).uniqId;
                ArrayList<String> combination = plm.get(i).combination;
                dataList = SQLUtils.readWritePLM(taiwaneseDB, g2pCfg, table,
                        column, slot, combination, id, uniqId, COMBINATION_DELIM);

                for(int j=0; j<dataList.size(); j++) {
                    if((dataList.get(j).length < 1) || !(dataList.get(j)[0].contains(COMBINATION_DELIM))) {
                        continue;
                    }

                    String[] wordSlotSet = dataList.get(j)[0].split(COMBINATION_DELIM);
                    for (String wordSlot : wordSlotSet) {
                        if (!wordSlot.contains("\t")) {
                            continue;
                        }

                        String word = wordSlot.split("\t")[0];
                        String wordWithG2p = wordSlot;
                        String slotLabelFront = "slot_" + slot + "_start__";
                        String slotLabelEnd = "__slot_" + slot + "_end";

                        if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                            contactWordMap.put(word, wordWithG2p);
                        }
                    }// for
                }
            }
            // Uses plm.get(1), so the config must list at least two entries or this call throws.
            int changeSlotError = FSGUtils.changeSlot(filesPath + "lm/contact.template.fsg", filesPath + fsg, contactWordMap, plm.get(1).slotInFSG);
            if (changeSlotError != 0) {
                Log.e(TAG, "Generate contact FSG Error !!");
                return changeSlotError;
            }
            // second pass uses the favourite/frequent contact db
            fsg = "lm/contact.fav.fsg";
            db = dbFile2;
        }
        return 0;
    }

    @Override
    public HashMap<String, String> getAppPlm() {
        // Returns the field itself, so a later readDB clears and refills what a caller holds.
        return mAppPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getContactPlm() {
        // Also the live field, emptied at the start of the next readDB.
        return mContactPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getFullContactPlm() {
        // Also the live field, emptied at the start of the next readDBforFullList.
        return mFullContactPlm;
    }
}

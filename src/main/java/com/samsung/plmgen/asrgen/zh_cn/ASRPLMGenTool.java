/*
 * Builds Chinese speech-recognition grammar (FSG) files and pronunciation dictionaries from a
 * personal-data SQLite database, and keeps maps from spoken app and contact names to activity
 * strings and contact ids. The two build chains run fixed steps in order: readPLMConfig resolves
 * paths from a JSON config and an ASR config, starts G2P and opens the DB; readDB or
 * readDBforFullList turn table rows into dictionary lines; readLM or readLMforOWC pronounce the
 * template's fixed words; makeDict or makeFullContactDict write the dictionary; generatePLM or
 * generatePLMforOWC fill template slots. Each step returns 0 on success or a non-zero code, and
 * removeTmp ends every run, success or failure. Path fields and word maps are shared between
 * steps, so the steps depend on running after resetPath and in that order.
 */
package com.samsung.plmgen.asrgen.zh_cn;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.ChineseG2P;
import com.samsung.plmgen.ASRPLMGenInterface;
import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.asrgen.zh_tw.FSGUtils;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * This class generates the Chinese ASR LM and dictionary and holds
  * the appPLM and contactPLM used in Speech Recognition.
  * The App PLM information is stored in HashMap 
  * with the app name as key and the Activity as value. 
  * The Contact PLM information is stored in HashMap 
  * with values as a list of ids and key as a contact name.<br> 
  * For example <br>
  * "John"   ->    {1,2,3,4..}<br> 
*/

public class ASRPLMGenTool implements ASRPLMGenInterface
{

    private final String TAG = getClass().getSimpleName();
    /**
     * Token that replaces the literal wake-up word in its pronunciation output, and the key used
     * when that output holds a single entry.
     */
    private final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    /**
     * Separator between several dictionary entries packed into one string, as returned by
     * SQLUtils.readWritePLM and ChineseG2P.getPronunciation.
     */
    private final String COMBINATION_DELIM = "__COMBINATION__";
    /**
     * Word pronounced in place of the wake-up word whenever the DB yields no usable one.
     */
    private final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";
    /**
     * Base directory passed to the constructor; resetPath copies it into mRootDirPath on every
     * run.
     */
    private String dirPath;
    private String mRootDirPath;            // plm root folder path,assgined from dirpath
    private String filesPath;
    private ArrayList<PLM>   plm; //plm config file for DATS
    private String lmWithWakeUp; // Output path for LM file with WakeUp Word
    private String lmWithoutWakeUp; // Output path for LM file without WakeUp Word
    private String dict; // Output path for Dictionary
    private String g2pCfg; // G2P Config File Path, which is included DATS
    private String templateWithWakeUp; // template path for lmWithWakeUp
    private String templateWithoutWakeUp;  // template path for lmWithoutWakeUp
    private String wakeupWord;
    private String wakeupWordG2POut;
    private boolean g2pFlag; // G2P Initialize Flag
    private static String version = "ASRPLMGenTool.zh-CN."+"20161201";
    /**
     * Filled by readDB and cleared at its start; each key is the spoken name with spaces turned
     * into underscores.
     */
    private HashMap<String, String> mAppPlm;
    /**
     * Contact name key to the ids read for it by readDB, with duplicates skipped by
     * updateContactHashMap.
     */
    private HashMap<String, LinkedList<String>> mContactPlm;
    /**
     * Same layout as mContactPlm but filled by readDBforFullList for the full contact list.
     */
    private HashMap<String, LinkedList<String>> mFullContactPlm;
    /**
     * Word maps key each dictionary line by its text before the first tab and keep the whole line
     * as value, so a repeated key keeps only the last line put.
     */
    private HashMap<String, String> wkupWordMap;
    private HashMap<String, String> appWordMap;
    private HashMap<String, String> contactWordMap;
    private HashMap<String, String> nonPlmWordMap;
    /**
     * Table name to update flag from the DB's update-check table; genASRPLM only builds when some
     * value equals "1".
     */
    private HashMap<String, String> updateCheckMap;
    /**
     * Open database shared by the read steps; readPLMConfig and generatePLMforOWC close any
     * previous one before opening another.
     */
    private SQLiteDatabase chineseDB;

    // Constructor
    public ASRPLMGenTool(String NuanceMDlmRootDirPath,
            String dbPath,
            String logRootDir) {
        // The maps are created once here and reused across runs; resetPath sets the per-run paths
        // and PLM list.
        dirPath = NuanceMDlmRootDirPath;
        filesPath = dbPath;
        g2pFlag = false;
        mAppPlm = new HashMap<>();
        mContactPlm = new HashMap<>();
        mFullContactPlm = new HashMap<>();
        wkupWordMap = new HashMap<>();
        appWordMap = new HashMap<>();
        contactWordMap = new HashMap<>();
        nonPlmWordMap = new HashMap<>();
        updateCheckMap = new HashMap<>();
        chineseDB = null;
        resetPath();
    } // End of Constructor

    /**
     * Every output and template path starts as the bare filesPath because readPLMConfig and
     * genASRPLMforListCommand append relative names onto it; calling this again drops those
     * appends.
     */
    private void resetPath() {
        lmWithWakeUp =  filesPath;
        lmWithoutWakeUp =  filesPath;
        dict =  filesPath;
        g2pCfg = filesPath;
        templateWithWakeUp = filesPath;
        templateWithoutWakeUp = filesPath;
        mRootDirPath = dirPath;
        wakeupWord = "";
        wakeupWordG2POut = "";
        // A fresh list so a run that fails before reading the JSON config sees no entries from an
        // earlier run.
        plm = new ArrayList<PLM>();
    }

    // Get Version
    public static String getVersion() {
        return version;
    }

    // returns the root directory of ASRPLM Tool.
    public String getParentDirPath() {
        return mRootDirPath;
    }

    // returns the files directory of ASRPLM Tool.
    public String getFilesDirPath() {
        // Plain concatenation, so the root must already end with a separator: a root of
        // "/data/plm/" gives "/data/plm/files/".
        return mRootDirPath + "files" + File.separator;
    }

    @Override
    public int genASRPLMforFrqList(String DATS, String dbPath, String ConfigPath) {
        // Resets first because readPLMConfig appends the config's file names onto the current path
        // fields.
        resetPath();
        return genASRPLM(DATS, dbPath, ConfigPath);
    }

    @Override
    public int genASRPLMforFullList(String DATS, String dbPath, String ConfigPath) {
        resetPath();
        // Full-list chain: config and DB, all contacts into mFullContactPlm and contactWordMap,
        // template word pronunciations, contact.dict, then the two contact FSG files.
        int res = readPLMConfig(DATS, dbPath, ConfigPath);
        if (res != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return res;
        }
        // Unlike genASRPLM, this chain does not consult the update-check table.
        res = readDBforFullList();
        if (res != 0) {
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return res;
        }
        // Reads the fixed words of lm/contact.template.fsg under filesPath rather than the
        // template named in the JSON config.
        res = readLMforOWC();
        if (res != 0) {
            Log.e(TAG, "Error while making HashMap for Non PLM Word");
            removeTmp();
            return res;
        }
        res = makeFullContactDict();
        if (res != 0) {
            Log.e(TAG, "Error while making OWC Dict");
            removeTmp();
            return res;
        }
        // Second pass reads a fixed favourite/frequent contact DB under filesPath's db folder.
        res = generatePLMforOWC(DATS, dbPath, filesPath + "db/PersonalDataDatabase_FavFreqContact.sqlite");
        if (res != 0) {
            Log.e(TAG, "Error while making OWC FSG");
            removeTmp();
            return res;
        }
        // Closes the DB, clears the word maps and releases G2P after success too.
        removeTmp();

        return 0;
    }

    // Start ASRPLM Generation Fucntion
    @Override
    public int genASRPLM(String DATS, String dbPath, String ConfigPath) {
        Log.d(TAG, "Chinese ASR PLM Tool Version: " + ASRPLMGenTool.getVersion());
        // readPLMConfig appends onto the current path fields, so a direct call depends on them
        // holding their base values, as genASRPLMforFrqList ensures.
        int res = readPLMConfig(DATS, dbPath, ConfigPath);
        if (res != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            return res;
        }

        res = readDB();
        if (res != 0) {
            Log.e(TAG, "Error while reading db!");
            removeTmp();
            return res;
        } else if (!updateCheckMap.containsValue("1")) {
            Log.d(TAG, "There are not update table and no more action");
            removeTmp();
            return res;
        } else {
            // Must follow readDB: the template words it pronounces go into nonPlmWordMap, which
            // makeDict writes last.
            res = readLM(ConfigPath);
            if (res != 0) {
                Log.e(TAG, "Error while reading template fsg");
                removeTmp();
                return res;
            }

            // makeDict writes all four word maps into one dictionary, so it needs readDB and
            // readLM to have filled them.
            res = makeDict();
            if (res != 0) {
                Log.e(TAG, "Error while generating dicts");
                removeTmp();
                return res;
            }

            res = generatePLM();
            if (res != 0) {
                Log.e(TAG, "Error while generating PLM");
                removeTmp();
                return res;
            }

            removeTmp();
            // Existence is checked after removeTmp; a missing LM without wake-up word is only
            // logged, while a missing dictionary or main LM returns 1.
            File dictFile = new File(dict);
            File fsgFile = new File(lmWithWakeUp);
            File fsgFile2 = new File(lmWithoutWakeUp);
            if (!fsgFile2.exists()) {
                Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");
            }

            if (!dictFile.exists() || !fsgFile.exists()) {
                Log.e(TAG, "fsg and dict file doesnot exists!");
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int genASRPLMforListCommand(BuildCmd mbuildCmd, String cfgPath, String DATS) {
        // The same command collection is used for the dictionary and for both templates.
        Collection<String> mCommandList = mbuildCmd.getCommandsList();
        resetPath();
        
        // Only the PLM list and G2P config are taken from the JSON config here; template paths
        // come from the ASR config instead.
        JSONUtils json = new JSONUtils(DATS);
        plm = json.getPLM();
        g2pCfg = g2pCfg + json.getStringKey("G2Pcfg");
        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        String tmpFSG;
        tmpFSG = sphinxCfg.getFSG(cfgPath);
        if (tmpFSG != null && !tmpFSG.equals("")) {
            lmWithWakeUp = lmWithWakeUp + tmpFSG;
            // The template sits beside the output with ".fsg" replaced, e.g. "lm/cmd.fsg" reads
            // "lm/cmd.fsg.org"; every ".fsg" in the path is replaced.
            templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org");
        } else {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            // This method returns 1 when all files are written, 0 on the path and I/O failures,
            // and 4 when G2P cannot start.
            return 0;
        }
        tmpFSG = sphinxCfg.getFSG2(cfgPath);
        if (tmpFSG != null && !tmpFSG.equals("")) {
            lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
            templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");
        } else {
            Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
            return 0;
        }
        dict = dict + sphinxCfg.getDict(cfgPath);
        if (!g2pFlag) {
            // g2pInitByconfig returns 0 on failure; g2pFlag skips initialisation when G2P is
            // already up.
            if (ChineseG2P.g2pInitByconfig(g2pCfg) == 0) {
                g2pFlag = false;
                return 4;
            } else {
                g2pFlag = true;
            }
        }

        String output;
        // The dictionary file is opened and truncated before the list is checked, so an empty
        // command list leaves an empty dictionary.
        try (BufferedWriter wfile = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(
                        new File(dict).getAbsoluteFile()), "UTF-8"))) {
            if (!mCommandList.isEmpty()) {

                ArrayList<String> input = new ArrayList<String>();
                ArrayList<String> Output = new ArrayList<String>();
                input.addAll(mCommandList);
                // Pronounces the commands in memory; a return of 0 means failure and stops before
                // the templates are touched.
                if (ChineseG2P.makeDictWithoutFileReading(input, Output, g2pCfg) == 0) {
                    Log.e(TAG, "ChineseG2P Error !!");
                    return 0;
                }
                // Each G2P output string is written as is, with no newline added.
                for (String op : Output) {
                    wfile.write(op);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Chinese Dictionary Writting Error !!");
            return 0;
        }
        try (BufferedReader rfile = new BufferedReader(
                new InputStreamReader(new FileInputStream(templateWithWakeUp), "UTF-8"));
                BufferedWriter wfile = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(lmWithWakeUp), "UTF-8"))) {

            while ((output = rfile.readLine()) != null) {
                // A template line ending in LIST_COMMAND is repeated once per command with the
                // marker removed: "0 1 LIST_COMMAND" with "open map" gives "0 1 open_map"; with no
                // commands the line is dropped.
                if (output.endsWith("LIST_COMMAND")) {
                    output = output.replace("LIST_COMMAND", "");
                    Collection<String> commandList = mCommandList;
                    if (commandList != null && !commandList.isEmpty()) {
                        for (String data : commandList) {
                            data = data.trim();
                            data = data.replace(" ", "_");
                            wfile.write(output + data + "\n");
                        }
                    }
                } else {
                    wfile.write(output + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Same expansion for the template without wake-up word; a failure here leaves the LM with
        // wake-up word already rewritten.
        try (BufferedReader rfile = new BufferedReader(
                new InputStreamReader(new FileInputStream(templateWithoutWakeUp), "UTF-8"));
                BufferedWriter wfile = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(lmWithoutWakeUp), "UTF-8"))) {
            while ((output = rfile.readLine()) != null) {
                if (output.endsWith("LIST_COMMAND")) {
                    output = output.replace("LIST_COMMAND", "");
                    Collection<String> commandList = mCommandList;
                    if (commandList != null && !commandList.isEmpty()) {
                        for (String data : commandList) {
                            data = data.trim();
                            data = data.replace(" ", "_");
                            wfile.write(output + data + "\n");
                        }
                    }
                } else {
                    wfile.write(output + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Note that removeTmp is not called on this path, so G2P stays initialised after the call.
        return 1;
    }

    // Close the DB, clear the word maps used during the FSG, Dict Generation Process and Release G2P Handlers
    private void removeTmp() {
        // The DB is closed but the field keeps the reference; readPLMConfig and generatePLMforOWC
        // close it again before reopening.
        if (chineseDB != null) {
            chineseDB.close();
        }
        if (wkupWordMap != null) {
            wkupWordMap.clear();
        }
        if (appWordMap != null) {
            appWordMap.clear();
        }
        if (contactWordMap != null) {
            contactWordMap.clear();
        }
        if (nonPlmWordMap != null) {
            nonPlmWordMap.clear();
        }
        // Releases every G2P handle and clears g2pFlag so the next run initialises G2P again.
        ChineseG2P.g2pFiniAll();
        g2pFlag = false;
    }

    /**
     * Returns 255 when the JSON config is missing or the ASR config names no FSG, 4 when G2P fails
     * to start, 1 when the DB is missing or cannot open, and 0 once all paths are set and the DB
     * is open.
     */
    private int readPLMConfig(String DATS, String dbPath, String ConfigPath) {
        int res = 255;
        // A missing JSON config falls through with res still 255.
        if (!new File(DATS).getAbsoluteFile().exists()) {
        } else {
            JSONUtils json = new JSONUtils(DATS);
            plm = json.getPLM();
            g2pCfg = g2pCfg + json.getStringKey("G2Pcfg");
            // Template names are appended to filesPath, so both are relative to the files folder.
            templateWithWakeUp = templateWithWakeUp + json.getStringKey("OrgLM");
            templateWithoutWakeUp = templateWithoutWakeUp + json.getStringKey("OrgLM2");
            json.clear();

            // read ASR Config File
            String tmpFSG;
            SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
            tmpFSG = sphinxCfg.getFSG(ConfigPath);
            if (tmpFSG != null && !tmpFSG.equals("")) {
                lmWithWakeUp = lmWithWakeUp + tmpFSG;
            } else {
                Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
                return res;
            }
            tmpFSG = sphinxCfg.getFSG2(ConfigPath);
            if (tmpFSG != null && !tmpFSG.equals("")) {
                lmWithoutWakeUp = lmWithoutWakeUp + tmpFSG;
            } else {
                Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
                // An empty path tells generatePLM to skip the LM without wake-up word instead of
                // failing the run.
                lmWithoutWakeUp = "";
            }
            dict = dict + sphinxCfg.getDict(ConfigPath);

            // init G2P
            if (!g2pFlag) {
                if (ChineseG2P.g2pInitByconfig(g2pCfg) == 0) {
                    g2pFlag = false;
                    return 4;
                } else {
                    g2pFlag = true;
                }
            }

            File f = new File(dbPath).getAbsoluteFile();
            if (!f.exists()) {
                Log.e(TAG, "There is no " + dbPath);
                return 1;
            }
            // Closing first keeps only one open handle when the same tool runs again.
            if (chineseDB != null) {
                chineseDB.close();
                chineseDB = null;
            }
            chineseDB = SQLUtils.initDB(dbPath);
            if (chineseDB == null) {
                return 1;
            }
            res = 0;
        }

        return res;
    }

    /**
     * Reads every configured table, but only ContactsAgentContacts rows reach contactWordMap and
     * mFullContactPlm; returns 1 with no open DB.
     */
    private int readDBforFullList() {
        ArrayList<String[]> localArray = new ArrayList<String[]>();
        if (chineseDB == null) {
            return 1;
        } else {
            for (int i = 0; i < plm.size(); i++) {
                String tabName = plm.get(i).table;
                ArrayList<String> colList = plm.get(i).column;
                String slot = plm.get(i).slot;
                String id = plm.get(i).id;
                String uniqId = plm.get(i).uniqId;
                ArrayList<String> combList = plm.get(i).combination;
                localArray = SQLUtils.readWritePLM(chineseDB, g2pCfg, tabName, colList, slot, combList, id, uniqId, COMBINATION_DELIM);
                for (int j = 0; j < localArray.size(); j++) {
                    // A row with no fields carries no dictionary text and is skipped.
                    if (localArray.get(j).length < 1) {
                        continue;
                    } else if (localArray.get(j)[0].contains(COMBINATION_DELIM)) {
                        String localkey = localArray.get(j)[0];
                        String[] tmpArray = localkey.split(COMBINATION_DELIM);
                        for (String word : tmpArray) {
                            if (!word.contains("\t")) {
                                continue;
                            }
                            String[] lineArray = word.split("\t");
                            String line = lineArray[0];
                            String wordLine = word;

                            String slot_start = "slot_" + slot + "_start__";
                            String slot_end = "__slot_" + slot + "_end";
                            if (tabName.equalsIgnoreCase("ContactsAgentContacts")) {
                                contactWordMap.put(line, wordLine);
                                // Strips the slot markers from the word: "slot_c_start__ab
                                // cd__slot_c_end" with slot "c" becomes "ab cd", then "ab_cd"
                                // after trim and underscore replacement.
                                String hashKey = line.replace(slot_start, "")
                                                     .replace(slot_end, "");
                                hashKey = hashKey.trim();
                                hashKey = hashKey.replaceAll(" ", "_");
                                // The row's second field is the id recorded for the contact name.
                                String idVal = localArray.get(j)[1];
                                updateFullContactHashMap(hashKey, idVal);
                            }
                        }
                    }
                }
            }

        }
        return 0;
    }

    /**
     * Returns 1 with no open DB, 255 when the config lists no PLM tables or the update-check table
     * yields no usable pair, else 0.
     */
    private int readDB() {
        ArrayList<String[]> localArray = new ArrayList<String[]>();
        int res;
        if (chineseDB == null) {
            return 1;
        } else if (plm.size() == 0) {
            return 255;
        } else {
            // Check Update Check Table if there is no modified table and return
            localArray = SQLUtils.readUpdateCheckTable(chineseDB);
            String[] tmpList;
            for (int i = 0; i < localArray.size(); i++) {
                tmpList = localArray.get(i);
                // Only two-field rows with both fields non-empty count; an all-empty table leaves
                // the map empty and aborts with 255.
                if (tmpList.length == 2 && !tmpList[0].equals("") && !tmpList[1].equals("")) {
                    updateCheckMap.put(tmpList[0], tmpList[1]);
                }
            }
            if (updateCheckMap.size() == 0) {
                Log.e(TAG, "Read UpdateCheck table in chinese DB error!");
                res = 255;
                return res;
            }
            localArray.clear();

            localArray = SQLUtils.readWakeupWord(chineseDB);
            // Each row with a non-empty first field overwrites wakeupWord, so the last such row
            // wins.
            for (int i = 0; i < localArray.size(); i++) {
                if (localArray.get(i).length > 0 && !localArray.get(i)[0].equals("")) {
                    tmpList = localArray.get(i);
                    if (tmpList.length > 0) {
                        if (tmpList[0].equals("")) {
                            wakeupWord = DUMMY_WORD;
                        } else {
                            wakeupWord = tmpList[0];
                        }
                    }
                }
            }
            // No usable row leaves wakeupWord empty from resetPath, and DUMMY_WORD is pronounced
            // instead.
            if (wakeupWord == null || wakeupWord.equals("")) {
                Log.d(TAG, "Read WakeupWord tables in chinese DB error!");
                wakeupWord = DUMMY_WORD;
            }

            wakeupWordG2POut = ChineseG2P.getPronunciation(wakeupWord, g2pCfg);
            // The wake-up word is matched as literal text. The word is replaced by WAKEUPKEY so the
            // dictionary entry carries the key used by the LM template.
            wakeupWordG2POut = wakeupWordG2POut.replace(wakeupWord, WAKEUPKEY);
            // Several entries are split and keyed by their word text; a single entry is stored
            // under WAKEUPKEY.
            if (wakeupWordG2POut.contains(COMBINATION_DELIM)) {
                String[] tmpArray = wakeupWordG2POut.split(COMBINATION_DELIM);
                for (String word : tmpArray) {
                    if (!word.contains("\t")) {
                        continue;
                    }
                    String[] wordline =  word.split("\t");
                    String line = wordline[0];
                    String wordLine = word;
                    wkupWordMap.put(line, wordLine);
                }
            } else {
                wkupWordMap.put(WAKEUPKEY, wakeupWordG2POut);
            }
            localArray.clear();
            // The public app and contact maps are rebuilt from scratch each run, while the word
            // maps were cleared by the previous removeTmp.
            mAppPlm.clear();
            mContactPlm.clear();

            for (int i = 0; i < plm.size(); i++) {
                String tabName = plm.get(i).table;
                ArrayList<String> colList = plm.get(i).column;
                String slot = plm.get(i).slot;
                String id = plm.get(i).id;
                String uniqId = plm.get(i).uniqId;
                ArrayList<String> combList = plm.get(i).combination;
                localArray = SQLUtils.readWritePLM(chineseDB, g2pCfg, tabName, colList, slot, combList, id, uniqId, COMBINATION_DELIM);
                for (int j = 0; j < localArray.size(); j++) {
                    if (localArray.get(j).length < 1) {
                        continue;
                    } else if (localArray.get(j)[0].contains(COMBINATION_DELIM)) {
                        String localkey = localArray.get(j)[0];
                        String[] tmpArray = localkey.split(COMBINATION_DELIM);
                        for (String word : tmpArray) {
                            if (!word.contains("\t")) {
                                continue;
                            }
                            String[] lineArray = word.split("\t");
                            String line = lineArray[0];
                            String wordLine = word;

                            String slot_start = "slot_" + slot + "_start__";
                            String slot_end = "__slot_" + slot + "_end";
                            // Table names are matched ignoring case; rows from any other table add
                            // nothing.
                            if (tabName.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")) {
                                appWordMap.put(line, wordLine);
                                String hashKey = line.replace(slot_start, "")
                                                     .replace(slot_end, "");
                                String idVal = localArray.get(j)[1];
                                // The key is the slot-stripped name with spaces as underscores,
                                // and the value is the row id passed through
                                // getActivityInfoUsingRegex.
                                mAppPlm.put(hashKey.trim()
                                                   .replaceAll(" ", "_"), getActivityInfoUsingRegex(idVal));
                            } else if (tabName.equalsIgnoreCase("ContactsAgentContacts")) {
                                contactWordMap.put(line, wordLine);
                                String hashKey = line.replace(slot_start, "")
                                                     .replace(slot_end, "");
                                hashKey = hashKey.trim();
                                hashKey = hashKey.replaceAll(" ", "_");
                                String idVal = localArray.get(j)[1];
                                updateContactHashMap(hashKey, idVal);
                            }
                        }
                    }
                }
            }
            // Empty app or contact lists are only logged; the run still builds the dictionary and
            // LM.
            if (appWordMap.size() <= 0) {
                Log.d(TAG, "There are no apps in Chinese DB!");
            }
            if (contactWordMap.size() <= 0) {
                Log.d(TAG, "There are no contacts in Chinese DB!");
            }
        }
        return 0;
    }

    /**
     * Returns 2 when the ASR config file is missing, 3 when the template is missing or has no
     * extractable words, else 0.
     */
    private int readLM(String ConfigPath) {
        if (!new File(ConfigPath).getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + ConfigPath);
            return 2;
        } else {
            if (!new File(templateWithWakeUp).getAbsoluteFile().exists()) {
                Log.e(TAG, "No ASR Config File in Path " + templateWithWakeUp);
                return 3;
            }
            ArrayList<String> nonPlmWords = null;
            ArrayList<String> templateArray = null;
            ArrayList<String> transcriptions;
            // Only the template with wake-up word is scanned; its words are assumed to cover the
            // other template too.
            templateArray = FSGUtils.extractWord(templateWithWakeUp);
            if (templateArray != null && templateArray.size() > 0) {
                transcriptions = new ArrayList<String>();
                nonPlmWords = new ArrayList<String>();
                transcriptions = ChineseG2P.makeDict(templateArray, g2pCfg);
                nonPlmWords.addAll(transcriptions);
                // The map is filled only when G2P returns at least one line per template word;
                // with fewer lines it stays empty and the method still returns 0.
                if (templateArray.size() <= transcriptions.size()) {
                    for (int k = 0; k < transcriptions.size(); k++) {
                        String[] tmpList = transcriptions.get(k).split("\t");
                        // The word text before the first tab is the key, matching the other word
                        // maps.
                        String tmpLine = tmpList[0];
                        nonPlmWordMap.put(tmpLine, transcriptions.get(k));
                    }
                }

            } else {
                Log.e(TAG, "Read Non PLM Word List in chinese LM error!");
                return 3;
            }
        }
        return 0;
    }

    /**
     * Same as readLM but on the fixed contact template under filesPath; returns 3 when it yields
     * no words, else 0.
     */
    private int readLMforOWC() {
        ArrayList<String> nonPlmWords = null;
        ArrayList<String> templateArray = null;
        ArrayList<String> transcriptions;
        int res = 0;

        templateArray = FSGUtils.extractWord(filesPath + "lm/contact.template.fsg");
        if (templateArray != null && templateArray.size() > 0) {
            transcriptions = new ArrayList<String>();
            nonPlmWords = new ArrayList<String>();
            transcriptions = ChineseG2P.makeDict(templateArray, g2pCfg);
            nonPlmWords.addAll(transcriptions);
            if (templateArray.size() <= transcriptions.size()) {
                for (int k = 0; k < transcriptions.size(); k++) {
                    String[] tmpList = transcriptions.get(k).split("\t");
                    String tmpLine = tmpList[0];
                    nonPlmWordMap.put(tmpLine, transcriptions.get(k));
                }
            }
        } else {
            Log.e(TAG, "Read Non PLM Word List in Chinese LM for OWC error!");
            return 3;
        }

        return res;
    }

    // make full contact dict file
    private int makeFullContactDict() {
        Set<String> wordSet;

        // Writes filesPath's dict/contact.dict, truncating it: contact lines first, then template
        // word lines, each section sorted by key through a TreeSet.
        try (BufferedWriter wfile = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(
                        new File(filesPath + "dict/contact.dict").getAbsoluteFile()), "UTF-8"))) {

            // make a Chinese Contact Dictionary
            // 1. contact words
            // 2. non PLM words
            wordSet = new TreeSet<String>(contactWordMap.keySet());
            String line;
            String wordLine;
            for (String key : wordSet) {
                wordLine = contactWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();
            
            wordSet = new TreeSet<String>();
            wordSet = new TreeSet<String>(nonPlmWordMap.keySet());
            for (String key : wordSet) {
                wordLine = nonPlmWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();
            
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "FullContact Dict Writting Error !!");
            return 255;
        }
        return 0;
    }

    /**
     * Writes the dictionary named by the ASR config, truncating it, in four sections: wake-up,
     * app, contact and template words, each sorted by key; returns 255 on an I/O error.
     */
    private int makeDict() {
        Set<String> wordSet;

        try (BufferedWriter wfile = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(
                        new File(dict).getAbsoluteFile()), "UTF-8"))) {

            // make a Chinese Dictionary
            // 1. wakeup words
            // 2. app words
            // 3. contact words
            // 4. non PLM words
            wordSet = new TreeSet<String>(wkupWordMap.keySet());
            String line;
            String wordLine;
            // A key present in more than one map is written once per section, so the same word can
            // appear twice.
            for (String key : wordSet) {
                wordLine = wkupWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();

            wordSet = new TreeSet<String>();
            wordSet = new TreeSet<String>(appWordMap.keySet());
            for (String key : wordSet) {
                wordLine = appWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();

            wordSet = new TreeSet<String>();
            wordSet = new TreeSet<String>(contactWordMap.keySet());
            for (String key : wordSet) {
                wordLine = contactWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();

            wordSet = new TreeSet<String>();
            wordSet = new TreeSet<String>(nonPlmWordMap.keySet());
            for (String key : wordSet) {
                wordLine = nonPlmWordMap.get(key);
                line = wordLine + "\n";
                wfile.write(line);
            }
            wordSet.clear();
            
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "chinese Dictionary Writting Error !!");
            return 255;
        }
        return 0;
    }

    private int generatePLM() {
        int res;
        // Needs exactly two PLM entries: index 0 gives the app slot name in the FSG and index 1
        // the contact slot name; any other count returns 5.
        if (plm.size() != 2) {
            Log.e(TAG, "Generate PLM Error !!");
            return 5;
        }
        // Copies the template to the LM file, filling the app and contact slots from the two word
        // maps; a non-zero result is returned as is.
        res = FSGUtils.changeSlot(templateWithWakeUp, lmWithWakeUp, appWordMap,
                plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);
        if (res != 0) {
            Log.e(TAG, "Generate LM with WakeUp Word Error !!");
            return res;
        } else {
            // An empty path here comes from readPLMConfig finding no second FSG in the ASR config.
            if (lmWithoutWakeUp == null || lmWithoutWakeUp.equals("")) {
                Log.e(TAG, "Generate LM without WakeUp Word Error !!");
            } else {
                res = FSGUtils.changeSlot(templateWithoutWakeUp, lmWithoutWakeUp, appWordMap,
                        plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);
            }
        }
        return 0;
    }

    /**
     * Removes a leading "pkg_" and a trailing underscore-digits suffix: "pkg_org.example.Main_12"
     * becomes "org.example.Main"; an id with neither is returned unchanged.
     */
    private String getActivityInfoUsingRegex(String _id) {
        String activityName = null;
        Pattern p = Pattern.compile("(^pkg_|_[0-9]+$)");
        Matcher m = p.matcher(_id);
        activityName = m.replaceAll("");
        return activityName;
    }

    /**
     * Adds an id under a name key, skipping ids already listed: ids "3", "7", "3" for key "ab_cd"
     * give [3, 7], in first-seen order.
     */
    private void updateContactHashMap(String key , String id) {
        if (mContactPlm.containsKey(key)) {
            if (!mContactPlm.get(key).contains(id)) {
                mContactPlm.get(key).add(id);
            }
        } else {
            LinkedList<String> numbers = new LinkedList<String>();
            numbers.add(id);
            mContactPlm.put(key, numbers);
        }
    }

    /**
     * Same rule as updateContactHashMap, applied to mFullContactPlm.
     */
    private void updateFullContactHashMap(String key , String id) {
        if (mFullContactPlm.containsKey(key)) {
            if (!mFullContactPlm.get(key).contains(id)) {
                mFullContactPlm.get(key).add(id);
            }
        } else {
            LinkedList<String> numbers = new LinkedList<String>();
            numbers.add(id);
            mFullContactPlm.put(key, numbers);
        }
    }

    // Builds contact.fsg from the full DB, then contact.fav.fsg from the fav/freq DB
    private int generatePLMforOWC(String DATS, String dbPath, String favFreqDB) {
        // Pass 0 reads dbPath and writes lm/contact.fsg, pass 1 reads favFreqDB and writes
        // lm/contact.fav.fsg, both under filesPath.
        String fsgPath = "lm/contact.fsg";
        String tmpPath = dbPath;

        for (int i = 0; i != 2; i++) {
            // Cleared each pass so the second FSG holds only contacts from the favourite/frequent
            // DB.
            contactWordMap.clear();
            if (chineseDB != null) {
                chineseDB.close();
                chineseDB = null;
            }
            // After the loop chineseDB holds the second DB, which removeTmp later closes; a failed
            // open returns 1 before that pass's FSG is written.
            chineseDB = SQLUtils.initDB(tmpPath);

            // The PLM list is reread from the JSON config on each pass, and entry 1 supplies the
            // contact slot name.
            JSONUtils tmpJson = new JSONUtils(DATS);
            plm = tmpJson.getPLM();

            ArrayList<String[]> localArray = new ArrayList<String[]>();
            if (chineseDB == null) {
                return 1;
            } else {
                for (int k = 0; k < plm.size(); k++) {
                    String tabName = plm.get(k).table;
                    ArrayList<String> colList = plm.get(k).column;
                    String slot = plm.get(k).slot;
                    String id = plm.get(k).id;
                    String uniqId = plm.get(k).uniqId;
                    ArrayList<String> combList = plm.get(k).combination;
                    localArray = SQLUtils.readWritePLM(chineseDB, g2pCfg, tabName, colList, slot, combList, id, uniqId, COMBINATION_DELIM);
                    for (int j = 0; j < localArray.size(); j++) {
                        if (localArray.get(j).length < 1) {
                            continue;
                        } else if (localArray.get(j)[0].contains(COMBINATION_DELIM)) {
                            String localkey = localArray.get(j)[0];
                            String[] tmpArray = localkey.split(COMBINATION_DELIM);
                            for (String word : tmpArray) {
                                if (!word.contains("\t")) {
                                    continue;
                                }
                                String[] lineArray = word.split("\t");
                                String line = lineArray[0];
                                String wordLine = word;

                                String slot_start = "slot_" + slot + "_start__";
                                String slot_end = "__slot_" + slot + "_end";
                                if (tabName.equalsIgnoreCase("ContactsAgentContacts")) {
                                    contactWordMap.put(line, wordLine);
                                }
                            }
                        }
                    }
                }
            }
            // Only the contact slot is filled here; the result of changeSlot is not checked.
            FSGUtils.changeSlot(filesPath + "lm/contact.template.fsg", filesPath + fsgPath, contactWordMap, plm.get(1).slotInFSG);
            fsgPath = "lm/contact.fav.fsg";
            tmpPath = favFreqDB;
        }
        return 0;
    }

    @Override
    public HashMap<String, String> getAppPlm() {
        // Returns the internal map itself, not a copy, so a later readDB clears and refills what
        // the caller holds.
        return mAppPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getContactPlm() {
        // Also the live map, rebuilt by each readDB run.
        return mContactPlm;
    }

    @Override
    public HashMap<String, LinkedList<String>> getFullContactPlm() {
        // The live map filled by readDBforFullList.
        return mFullContactPlm;
    }
}

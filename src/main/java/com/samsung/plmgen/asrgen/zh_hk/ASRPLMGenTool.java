/*
 * Generates Hong Kong Cantonese speech-recognition resources: FSG grammar files and a
 * pronunciation dictionary, built from a personal-data SQLite database, a JSON PLM config and a
 * Sphinx config. Each public entry point resets the per-run paths and then runs a chain of private
 * steps, each returning 0 on success. The chain is config reading with G2P set-up and DB opening,
 * then DB reading into word maps, then template word reading, then dictionary writing, then slot
 * filling. On the first non-zero code the chain stops, and removeTmp closes the DB, clears the
 * word maps and finalises G2P. The path strings, word maps and G2P flag are instance state shared
 * by every step, so steps depend on running in that order after resetPath. App and contact id maps
 * filled along the way stay readable through the getters after a run.
 */
package com.samsung.plmgen.asrgen.zh_hk;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.HongkongG2P;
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
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Every public generation method mutates the same path, map and flag fields, so one instance
 * carries state from one call into the next.
 */
public class ASRPLMGenTool implements ASRPLMGenInterface {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Returned by getVersion and logged at the start of genASRPLM.
     */
    private static String version ="ASRPLMGenTool.zh-HK.20161201";
    /**
     * Set true once HongkongG2P.g2pInitByconfig returns non-zero, which lets later config reads
     * skip re-initialisation. removeTmp clears it after g2pFiniAll, so the next run initialises
     * G2P again.
     */
    private boolean g2pFlag;

    private String mRootDirPath;
    private String dirPath;
    private String filesPath;

    /**
     * Each path below starts as filesPath in resetPath, and a config file name is appended to it.
     * Without resetPath between runs the names would pile up: base "/f/" plus "a.fsg" twice gives
     * "/f/a.fsga.fsg".
     */
    private String lmWithWakeUp, lmWithoutWakeUp;
    private String dict;
    private String g2pCfg;
    private String templateWithWakeUp;
    private String templateWithoutWakeUp;
    private String wakeupWord, wakeupWordG2POut;

    /**
     * Replaces the wake-up word's text in its G2P output, so the wake-up dictionary entry is keyed
     * by this fixed token whatever the word is.
     */
    private final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    /**
     * Separates several "word<TAB>pronunciation" entries packed into one string returned by G2P or
     * SQLUtils.readWritePLM; every reader splits on it.
     */
    private final String COMBINATION_DELIM = "__COMBINATION__";
    /**
     * Used as the wake-up word when the database gives none, so the dictionary still gets a
     * wake-up entry.
     */
    private final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";

    /**
     * Opened by readPLMConfig or generatePLMforOWC and closed by removeTmp.
     */
    private SQLiteDatabase HongkongDB;
    /**
     * PLM entries from the JSON config. generatePLM requires exactly two, with index 0 feeding the
     * app slot and index 1 the contact slot.
     */
    private ArrayList<PLM> plm;
    /**
     * App key (slot markers removed, spaces turned to underscores) mapped to the id cleaned by
     * getActivityInfoUsingRegex; exposed by getAppPlm.
     */
    private HashMap<String, String> mAppPlm;
    /**
     * Contact key mapped to its distinct ids in insertion order. It is refilled by readDB;
     * mFullContactPlm is the same for the full-list flow.
     */
    private HashMap<String, LinkedList<String>> mContactPlm;
    private HashMap<String, LinkedList<String>> mFullContactPlm;
    /**
     * Word maps are keyed by the text before the first tab and hold the whole dictionary line; a
     * repeated key keeps the last line. removeTmp clears all four.
     */
    private HashMap<String, String> wkupWordMap;
    private HashMap<String, String> appWordMap;
    private HashMap<String, String> contactWordMap;
    private HashMap<String, String> nonPlmWordMap;
    /**
     * First and second column of each UpdateCheck row. genASRPLM only regenerates when some value
     * equals "1". Neither resetPath nor removeTmp clears it.
     */
    private HashMap<String, String> updateCheckMap;

    /**
     * Only stores the two paths and creates empty maps; the per-run paths come from resetPath.
     */
    public ASRPLMGenTool(String rootPath, String fileDirPath, String locale) {

        dirPath = rootPath;
        filesPath = fileDirPath;
        g2pFlag = false;

        mAppPlm = new HashMap<>();
        mContactPlm = new HashMap<>();
        mFullContactPlm = new HashMap<>();
        wkupWordMap = new HashMap<>();
        appWordMap = new HashMap<>();
        contactWordMap = new HashMap<>();
        nonPlmWordMap = new HashMap<>();
        updateCheckMap = new HashMap<>();
        HongkongDB = null;

        resetPath();
    }

    /**
     * Restores each path to the filesPath base, empties the wake-up strings and replaces plm. It
     * does not touch the word maps, updateCheckMap or g2pFlag.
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
     * Get ASRPLMGenTool Version.
     *
     * @return ASRPLMGenTool ASCII version
     */
    public static String getVersion() {
        return version;
    }

    public String getParentDirPath() {
        return mRootDirPath;
    }

    /**
     * Plain concatenation, so the root needs a trailing separator: "/data/app/" gives
     * "/data/app/files/".
     */
    public String getFilesDirPath() {
        return mRootDirPath + "files" + File.separator;
    }

    /**
     * resetPath runs first because genASRPLM itself appends to the path fields without resetting
     * them.
     */
    @Override
    public int genASRPLMforFrqList(String DBConfigPath, String DBPath, String SphinxPath) {

        resetPath();

        return genASRPLM(DBConfigPath, DBPath, SphinxPath);
    }

    /**
     * Full contact list flow: config, DB contacts, contact template words, contact dictionary,
     * then the two contact grammars. Every branch ends in removeTmp. The result is 0 or the code
     * of the first failing step, and no update-flag check is made here.
     */
    @Override
    public int genASRPLMforFullList(String DBConfigPath, String DBPath, String SphinxPath) {

        resetPath();

        int returnValue = readPLMConfig(DBConfigPath, DBPath, SphinxPath);

        if (returnValue != 0) {

            Log.e(TAG, "Read PLM Config error!");
            removeTmp();

        } else {

            returnValue = readDBforFullList();
            if (returnValue != 0) {

                Log.e(TAG, "Error while reading db!");
                removeTmp();

            } else {

                returnValue = readLMforOWC();
                if (returnValue != 0) {

                    Log.e(TAG, "Error while making HashMap for Non PLM Word");
                    removeTmp();

                } else {

                    returnValue = makeFullContactDict();
                    if (returnValue != 0) {

                        Log.e(TAG, "Error while making OWC Dict");
                        removeTmp();

                    } else {

                        // Second database for generatePLMforOWC's second pass, which writes the
                        // favourites grammar; its first pass uses DBPath.
                        returnValue = generatePLMforOWC(DBConfigPath, DBPath, filesPath + "db/" + "PersonalDataDatabase_FavFreqContact.sqlite");

                        if (returnValue != 0) {

                            Log.e(TAG, "Error while making OWC FSG");
                            removeTmp();

                        } else {
                            removeTmp();
                            returnValue = 0;
                        }
                    }
                }
            }

        }

        return returnValue;
    }

    /**
     * Result codes come from the steps: 255 for a missing config, missing FSG, empty PLM list or
     * no UpdateCheck rows; 4 for G2P init; 1 for the DB; 2 and 3 for the Sphinx config and
     * template; 5 when the PLM count is not two. retValue starts at 1, so a run whose steps all
     * succeed still returns 1 unless both output files exist.
     */
    @Override
    public int genASRPLM(String DBConfigPath, String DBPath, String SphinxPath) {
        int retValue = 1;

        Log.d(TAG, "Hongkong ASR PLM Tool Version: " + getVersion());

        int returnValue = readPLMConfig(DBConfigPath, DBPath, SphinxPath);

        if (returnValue != 0) {
            Log.e(TAG, "Read PLM Config error!");
            removeTmp();
            retValue = returnValue;
        } else {
            returnValue = readDB();
            if (returnValue != 0) {
                Log.e(TAG, "Error while reading db!");
                removeTmp();
                retValue = returnValue;
            } else {

                // When no table is flagged "1" nothing is written, and readDB's 0 is returned as
                // success.
                if (!updateCheckMap.containsValue("1")) {
                    Log.d(TAG, "There are not update table and no more action");
                    removeTmp();
                    retValue = returnValue;
                } else {

                    returnValue = readLM(SphinxPath);
                    if (returnValue != 0) {
                        Log.e(TAG, "Error while reading template fsg");
                        removeTmp();
                        retValue = returnValue;
                    } else {

                        returnValue = makeDict();
                        if (returnValue != 0) {
                            Log.e(TAG, "Error while generating dicts");
                            removeTmp();
                            retValue = returnValue;
                        } else {

                            returnValue = generatePLM();
                            if (returnValue != 0) {
                                Log.e(TAG, "Error while generating PLM");
                                removeTmp();
                                retValue = returnValue;
                            } else {
                                // Resources are released before the checks, which only test file
                                // existence.
                                removeTmp();

                                File dictFile;
                                File fsgFile;
                                File fsg2File;

                                dictFile = new File(dict);
                                //The rule is just exist two files : fsg, dict
                                fsgFile = new File(lmWithWakeUp);
                                fsg2File = new File(lmWithoutWakeUp);
                                // A missing second grammar is only logged; success depends on the
                                // dictionary and first grammar alone.
                                if (!fsg2File.exists()) {
                                    Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");
                                }

                                if (dictFile.exists() && fsgFile.exists()) {
                                    retValue = 0;
                                } else {
                                    Log.e(TAG, "fsg and dict file doesnot exists!");
                                }
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Generate List Command fsg from mbuildcmd
     *
     * @param mbuildcmd   cmd information
     * @param SphinxPath  path
     * @param DBCfgPath   path
     * @return return code
     */
    @Override
    public int genASRPLMforListCommand(BuildCmd mbuildcmd, String SphinxPath, String DBCfgPath) {

        // Read before resetPath; the same collection feeds both the dictionary and both grammars.
        Collection<String> mCommandList = mbuildcmd.getCommandsList();

        resetPath();

        int retValue = 0;
        JSONUtils json = new JSONUtils(DBCfgPath);
        plm = json.getPLM();
        g2pCfg += json.getStringKey("G2Pcfg");

        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        String tmpFSG = sphinxCfg.getFSG(SphinxPath);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            return 0;
        }
        lmWithWakeUp += tmpFSG;
        // The template is the output path with every ".fsg" replaced, so "lm/cmd.fsg" reads from
        // "lm/cmd.fsg.org".
        templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org");

        tmpFSG = sphinxCfg.getFSG2(SphinxPath);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
            return 0;
        }
        lmWithoutWakeUp += tmpFSG;
        templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");

        // Unlike readPLMConfig, the config keys OrgLM/OrgLM2 are not used; both templates are
        // derived from the Sphinx FSG paths above.
        dict += sphinxCfg.getDict(SphinxPath);

        //init g2p
        if (!g2pFlag) {
            // A result of 0 from g2pInitByconfig is treated as failure and returns 4. Once it
            // succeeds, g2pFlag skips re-initialisation on later calls until removeTmp clears it.
            if (HongkongG2P.g2pInitByconfig(g2pCfg) == 0) {
                g2pFlag = false;
                return 4;
            } else {
                g2pFlag = true;
            }
        }


        // Opening truncates the dictionary, so an empty command list leaves an empty dictionary
        // file.
        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"))) {

            if(!mCommandList.isEmpty()) {
                ArrayList<String> input = new ArrayList<>() ;
                ArrayList<String> output = new ArrayList<>() ;

                input.addAll(mCommandList);

                // G2P fills output in place. Each element is written as is, with no newline added,
                // so any line breaks come from the output strings.
                if (HongkongG2P.makeDictWithoutFileReading(input, output, g2pCfg) == 0) {
                    Log.e(TAG, "HongkongG2P Error !!");
                    return retValue;
                }

                for (String op : output) {
                    wfile.write(op);
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Hongkong Dictionary Writting Error !!");
            return 0;
        }

        // Copies the template line by line. Each line ending in LIST_COMMAND is replaced by one
        // line per command: the line with every marker removed, followed by the command trimmed
        // with spaces turned to underscores. For example, "0 1 LIST_COMMAND" with " open camera "
        // becomes "0 1 open_camera". With no commands, such a line is dropped.
        try (BufferedReader rfile =new BufferedReader(
                new InputStreamReader(new FileInputStream(templateWithWakeUp), "UTF-8")))
        {
            try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(lmWithWakeUp), "UTF-8"))) {
                String tmpLine;

                while((tmpLine  = rfile.readLine()) != null) {
                    if(tmpLine.endsWith("LIST_COMMAND"))
                    {
                        tmpLine = tmpLine.replace("LIST_COMMAND" ,"");
                        Collection<String> list = mCommandList;
                        if(list != null && !list.isEmpty()) {
                            for (String data : list) {
                                data = data.trim();
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                        continue;

                    } else
                        tmpLine +="\n";

                    wfile.write(tmpLine);
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Same expansion for the grammar without the wake-up word, using the same command list.
        try (BufferedReader rfile =new BufferedReader(
                new InputStreamReader(new FileInputStream(templateWithoutWakeUp), "UTF-8")))
        {
            try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(lmWithoutWakeUp), "UTF-8"))) {
                String tmpLine;

                while((tmpLine  = rfile.readLine()) != null) {
                    if(tmpLine.endsWith("LIST_COMMAND"))
                    {
                        tmpLine = tmpLine.replace("LIST_COMMAND" ,"");
                        Collection<String> list = mCommandList;
                        if(list != null && !list.isEmpty()) {
                            for (String data : list) {
                                data = data.trim();
                                data = data.replace(" ", "_");
                                wfile.write(tmpLine + data + "\n");
                            }
                        }
                        continue;
                    } else
                        tmpLine +="\n";

                    wfile.write(tmpLine);
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 1;

    }


    /**
     * Release resources used by this object
     */
    private void removeTmp() {
        if (HongkongDB != null) {
            HongkongDB.close();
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

        HongkongG2P.g2pFiniAll();
        g2pFlag = false;

    }

    /**
     * Order matters: config file (255), config keys appended to the base paths, first FSG required
     * (255), second FSG optional, dictionary path, G2P init (4), DB file present (1), DB opened (1
     * if null). Because G2P starts before the DB checks, callers rely on removeTmp to finalise it
     * after a DB failure.
     */
    private int readPLMConfig(String DBCfgPath, String DBPath, String SphinxPath) {
        if (!(new File(DBCfgPath)).getAbsoluteFile().exists()) {
            return 255;
        }

        JSONUtils json = new JSONUtils(DBCfgPath);
        plm = json.getPLM();
        g2pCfg += json.getStringKey("G2Pcfg");

        templateWithWakeUp += json.getStringKey("OrgLM");

        templateWithoutWakeUp += json.getStringKey("OrgLM2");

        json.clear();

        SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
        String tmpFSG = sphinxCfg.getFSG(SphinxPath);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
            return 255;
        }
        lmWithWakeUp += tmpFSG;

        tmpFSG = sphinxCfg.getFSG2(SphinxPath);
        if (tmpFSG == null || tmpFSG.equals("")) {
            Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
            // An empty path makes generatePLM skip the second grammar and genASRPLM log that it is
            // missing.
            lmWithoutWakeUp = "";
        } else
            lmWithoutWakeUp += tmpFSG;

        dict += sphinxCfg.getDict(SphinxPath);

        //init g2p
        if (!g2pFlag) {
            if (HongkongG2P.g2pInitByconfig(g2pCfg) == 0) {
                g2pFlag = false;
                return 4;
            } else {
                g2pFlag = true;
            }
        }

        if (!(new File(DBPath)).getAbsoluteFile().exists()) {
            Log.e(TAG, "There is no " + DBPath);
            return 1;
        }

        // Any handle left from an earlier run is closed before the new one is opened.
        if (HongkongDB != null) {
            HongkongDB.close();
            HongkongDB = null;
        }

        HongkongDB = SQLUtils.initDB(DBPath);
        if (HongkongDB == null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Collects only ContactsAgentContacts entries, into contactWordMap and mFullContactPlm, which
     * is emptied first. A row whose first field has no COMBINATION_DELIM is skipped whole, and so
     * is any split entry without a tab. Always returns 0 once the DB is open.
     */
    private int readDBforFullList() {

        ArrayList<String[]> ret = new ArrayList<String[]>();
        ArrayList<String> column;
        String table, slot;
        String id, uniqId;

        ArrayList<String> combination;

        if (HongkongDB == null) {
            return 1;
        }

        mFullContactPlm.clear();

        for (int i = 0; i < plm.size(); i++) {
            table = plm.get(i).table;
            column = plm.get(i).column;
            slot = plm.get(i).slot;
            id = plm.get(i).id;
            uniqId = plm.get(i).uniqId;
            combination = plm.get(i).combination;

            ret = SQLUtils.readWritePLM(HongkongDB, g2pCfg, table, column, slot, combination, id, uniqId, COMBINATION_DELIM);
            for (int j = 0; j  < ret.size(); j++) {
                if (ret.get(j).length < 1) {
                    continue;
                }

                if (ret.get(j)[0].contains(COMBINATION_DELIM)) {

                    String[] g2pArray = ret.get(j)[0].split(COMBINATION_DELIM);

                    for (String g2pWord : g2pArray) {

                        if (g2pWord.contains("\t")) {
                            String words = g2pWord.split("\t")[0];
                            String g2pWords = g2pWord;

                            String slotfront = "slot_" + slot + "_start__";
                            String slotend = "__slot_" + slot + "_end";

                            if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                                contactWordMap.put(words, g2pWords);

                                // The slot markers are stripped, then the result is trimmed and
                                // spaces become underscores. With slot "contact",
                                // "slot_contact_start__Home Phone__slot_contact_end" gives
                                // "Home_Phone".
                                String key = words.replace(slotfront, "").replace(slotend, "").trim().replaceAll(" ", "_");
                                // The second column is the row id; index 1 is read whenever the
                                // first field holds the delimiter.
                                String idd = ret.get(j)[1];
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
     * Reads the update flags, the wake-up word and its pronunciation, then the app and contact
     * entries of every PLM table. Only an unopened DB (1), an empty PLM list (255) or no usable
     * UpdateCheck rows (255) fail; empty app or contact results are only logged.
     */
    private int readDB() {
        ArrayList<String[]> ret = new ArrayList<String[]>();
        ArrayList<String> column;
        String table, slot;
        String id, uniqId;

        ArrayList<String> combination;

        if (HongkongDB == null) {
            return 1;
        }

        if (plm.size() == 0) {
            return 255;
        }

        // read UpdateCheck table
        ret = SQLUtils.readUpdateCheckTable(HongkongDB);

        for (int i = 0; i < ret.size(); i++) {
            String[] retString = ret.get(i);

            // Only rows with exactly two non-empty columns count; if none qualify the run fails
            // with 255.
            if (retString.length != 2 || retString[0].equals("") || retString[1].equals("")) {
                continue;
            }

            updateCheckMap.put(retString[0], retString[1]);
        }

        if (updateCheckMap.size() == 0) {
            Log.e(TAG, "Read UpdateCheck table in Hongkong DB error!");
            return 255;
        }
        ret.clear();

        // Read Wakup Word Info.
        ret = SQLUtils.readWakeupWord(HongkongDB);

        for (int i = 0; i < ret.size(); i++) {
            if (ret.get(i).equals("")) {
                continue;
            }

            // Always reads the first row, and an empty first column falls back to DUMMY_WORD.
            String[] retString = ret.get(0);

            if (retString.length > 0) {
                if (retString[0].equals("")) {
                    wakeupWord = DUMMY_WORD;
                } else {
                    wakeupWord = retString[0];
                }
            }
        }

        // With no rows, wakeupWord is still "" from resetPath, so DUMMY_WORD is used here too.
        if (wakeupWord == null || wakeupWord.equals("")) {
            Log.d(TAG, "Read WakeupWord tables in Hongkong DB error!");
            wakeupWord = DUMMY_WORD;
        }

        wakeupWordG2POut = HongkongG2P.getPronunciation(wakeupWord, g2pCfg);

        // Every occurrence of the word text in the G2P output becomes WAKEUPKEY, so an output
        // "w<TAB>p" becomes WAKEUPKEY followed by "<TAB>p".
        wakeupWordG2POut = wakeupWordG2POut.replace(wakeupWord, WAKEUPKEY);

        // Several entries are stored under their own word fields; a single entry is stored whole
        // under WAKEUPKEY.
        if (wakeupWordG2POut.contains(COMBINATION_DELIM)) {

            String[] g2pArray = wakeupWordG2POut.split(COMBINATION_DELIM);

            for (String g2pWord : g2pArray) {

                if (g2pWord.contains("\t")) {
                    String words = g2pWord.split("\t")[0];
                    String g2pWords = g2pWord;

                    wkupWordMap.put(words, g2pWords);
                }
            }
        } else {
            wkupWordMap.put(WAKEUPKEY, wakeupWordG2POut);
        }

        ret.clear();

        // The id maps are emptied per run here, while the word maps rely on removeTmp for
        // clearing.
        mAppPlm.clear();
        mContactPlm.clear();

        for (int i = 0; i < plm.size(); i++) {
            table = plm.get(i).table;
            column = plm.get(i).column;
            slot = plm.get(i).slot;
            id = plm.get(i).id;
            uniqId = plm.get(i).uniqId;
            combination = plm.get(i).combination;


            ret = SQLUtils.readWritePLM(HongkongDB, g2pCfg, table, column, slot, combination, id, uniqId, COMBINATION_DELIM);

            for (int j = 0; j < ret.size(); j++) {
                if (ret.get(j).length < 1) {
                    continue;
                }

                if (ret.get(j)[0].contains(COMBINATION_DELIM)) {

                    String[] g2pArray = ret.get(j)[0].split(COMBINATION_DELIM);

                    for (String g2pWord : g2pArray) {
                        if (g2pWord.contains("\t")) {
                            String words = g2pWord.split("\t")[0];
                            String g2pWords = g2pWord;
                            String slotfront = "slot_" + slot + "_start__";
                            String slotend = "__slot_" + slot + "_end";

                            if (table.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")) {
                                appWordMap.put(words, g2pWords);

                                String key = words
                                        .replace(slotfront, "")
                                        .replace(slotend, "");
                                String idd = ret.get(j)[1];
                                // Example: id "pkg_com.example.app_12" gives "com.example.app".
                                mAppPlm.put(key.trim().replaceAll(" ", "_"), getActivityInfoUsingRegex(idd));

                            } else if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                                contactWordMap.put(words, g2pWords);

                                String key = words.replace(slotfront, "").replace(slotend, "").trim().replaceAll(" ", "_");
                                String idd = ret.get(j)[1];
                                updateContactHashMap(key, idd);
                            }
                        }
                    }
                }
            }

        }


        if (appWordMap.size() <= 0) {
            Log.d(TAG, "There are no apps in Hongkong DB!");
        }

        if (contactWordMap.size() <= 0) {
            Log.d(TAG, "There are no contacts in Hongkong DB!");
        }

        return 0;
    }

    /**
     * Returns 2 if the Sphinx config is missing and 3 if the template is missing or yields no
     * words. Template words go through G2P into nonPlmWordMap. If G2P returns fewer lines than
     * there were words, nothing is stored, yet 0 is still returned.
     */
    private int readLM(String SphinxPath) {
        int ret = 0;
        ArrayList<String> nonPlmWordList = new ArrayList<>();
        ArrayList<String> wordList;

        if (!(new File(SphinxPath)).getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + SphinxPath);
            return 2;
        }

        if (!(new File(templateWithWakeUp)).getAbsoluteFile().exists()) {
            Log.e(TAG, "No ASR Config File in Path " + templateWithWakeUp);
            return 3;
        }

        wordList = FSGUtils.extractWord(templateWithWakeUp);

        if (wordList == null || wordList.size() <= 0) {
            Log.e(TAG, "Read Non PLM Word List in Hongkong LM error!");
            return 3;
        }

        nonPlmWordList.addAll(HongkongG2P.makeDict(wordList, g2pCfg));

        if (wordList.size() <= nonPlmWordList.size()) {
            for (int i = 0; i < nonPlmWordList.size(); i++) {
                // The key is the text before the first tab; a line without a tab is keyed by the
                // whole line.
                String word = nonPlmWordList.get(i).split("\t")[0];
                String g2pWord = nonPlmWordList.get(i);
                nonPlmWordMap.put(word, g2pWord);
            }
        }

        return ret;
    }

    /**
     * Same as readLM for the fixed contact template, with no path checks before extraction. A null
     * or empty word list returns 3.
     */
    private int readLMforOWC() {
        ArrayList<String> nonPlmWordList = new ArrayList<>();
        ArrayList<String> wordList;

        wordList = FSGUtils.extractWord(filesPath + "lm/contact.template.fsg");

        if (wordList == null || wordList.size() <= 0) {
            Log.e(TAG, "Read Non PLM Word List in Hongkong LM for OWC error!");
            return 3;
        }

        nonPlmWordList.addAll(HongkongG2P.makeDict(wordList, g2pCfg));

        if (wordList.size() <= nonPlmWordList.size()) {
            for (int i = 0; i < nonPlmWordList.size(); i++) {
                String word = nonPlmWordList.get(i).split("\t")[0];
                String g2pWord = nonPlmWordList.get(i);
                nonPlmWordMap.put(word, g2pWord);
            }
        }
        return 0;
    }

    /*
     * Full Contact List Dict
     */
    private int makeFullContactDict() {
        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(filesPath
                        + "dict/contact.dict").getAbsoluteFile()), "UTF-8"))) {

            TreeSet sortedKeys = null;
            sortedKeys = new TreeSet<>(contactWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = contactWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();

            sortedKeys = new TreeSet<>(nonPlmWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = nonPlmWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "FullContact Dict Writting Error !!");
            return 255;
        }

        return 0;
    }


    /**
     * Truncates and writes the dictionary in four groups (wake-up, apps, contacts, non-PLM words),
     * each sorted by key. Order across groups follows this sequence, not the keys.
     */
    private int makeDict() {

        try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"))) {
            TreeSet sortedKeys = null;

            sortedKeys = new TreeSet<>(wkupWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = wkupWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();

            sortedKeys = new TreeSet<>(appWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = appWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();

            sortedKeys = new TreeSet<>(contactWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = contactWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();

            sortedKeys = new TreeSet<>(nonPlmWordMap.keySet());
            for (Object key : sortedKeys) {
                String str = nonPlmWordMap.get(key);
                wfile.write(str + "\n");
            }
            sortedKeys.clear();


        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Hongkong Dictionary Writting Error !!");
            return 255;
        }

        return 0;
    }

    /**
     * Fills the app slot from plm index 0 and the contact slot from index 1 in each template. Only
     * the first grammar's changeSlot result is returned; the second call's result is ignored. The
     * second grammar is built only when the first succeeds.
     */
    private int generatePLM() {
        int ret;

        if (plm.size() != 2) {
            Log.e(TAG, "Generate PLM Error !!");
            return 5;
        }

        ret = FSGUtils.changeSlot(templateWithWakeUp, lmWithWakeUp, appWordMap, plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);

        if (ret != 0) {
            Log.e(TAG, "Generate LM with WakeUp Word Error !!");
        } else {

            if (lmWithoutWakeUp != null && !lmWithoutWakeUp.equals("")) {
                FSGUtils.changeSlot(templateWithoutWakeUp, lmWithoutWakeUp, appWordMap, plm.get(0).slotInFSG, contactWordMap, plm.get(1).slotInFSG);

            } else {

                Log.e(TAG, "Generate LM without WakeUp Word Error !!");
            }


        }

        return ret;
    }

    /*
     * Strips the "pkg_" prefix and a trailing numeric suffix from an app id.
     */
    private String getActivityInfoUsingRegex(String _id) {
        Pattern pattern = Pattern.compile("(^pkg_|_[0-9]+$)");
        return pattern.matcher(_id).replaceAll("");
    }

    /**
     * Keeps each contact key's ids distinct. contains on the LinkedList is a linear scan, so long
     * id lists cost more per insert.
     */
    private void updateContactHashMap(String key, String id) {
        // update the Hash Map
        if (mContactPlm.containsKey(key)) {
            if (!mContactPlm.get(key).contains(id))
                mContactPlm.get(key).add(id); // all keys have unique id.
        } else {
            LinkedList<String> value = new LinkedList<>();
            value.add(id);
            mContactPlm.put(key, value);
        }
    }

    private void updateFullContactHashMap(String key, String id) {
        // update the Hash Map
        if (mFullContactPlm.containsKey(key)) {
            if (!mFullContactPlm.get(key).contains(id))
                mFullContactPlm.get(key).add(id); // all keys have unique id.
        } else {
            LinkedList<String> value = new LinkedList<>();
            value.add(id);
            mFullContactPlm.put(key, value);
        }
    }

    /**
     * Runs two passes. Pass one opens DBPath1 and writes lm/contact.fsg; pass two opens DBPath2
     * and writes lm/contact.fav.fsg. Each pass reopens the DB, rereads the config and refills
     * contactWordMap from ContactsAgentContacts rows only. It then fills the contact template
     * using plm index 1, so the config needs at least two entries. A null DB returns 1. A pass-two
     * failure leaves pass one's grammar in place.
     */
    private int generatePLMforOWC(String DBConfigPath, String DBPath1, String DBPath2) {
        int i = 0;
        String fsgName = "lm/contact.fsg";
        String DBPath = DBPath1;
        while (i != 2) {
            i += 1;
            // Emptied each pass so the favourites grammar holds only the second database's
            // contacts.
            contactWordMap.clear();

            if (HongkongDB != null) {
                HongkongDB.close();
                HongkongDB = null;
            }

            HongkongDB = SQLUtils.initDB(DBPath);

            JSONUtils json = new JSONUtils(DBConfigPath);
            plm = json.getPLM();

            ArrayList<String[]> res = new ArrayList<String[]>();
            ArrayList<String> column;
            String table, slot;
            String id, uniqId;

            ArrayList<String> combination;

            if (HongkongDB == null) {
                return 1;
            }

            for (int k = 0; k < plm.size(); k++) {
                table = plm.get(k).table;
                column = plm.get(k).column;
                slot = plm.get(k).slot;
                id = plm.get(k).id;
                uniqId = plm.get(k).uniqId;
                combination = plm.get(k).combination;

                res = SQLUtils.readWritePLM(HongkongDB, g2pCfg, table, column, slot, combination, id, uniqId, COMBINATION_DELIM);
                for (int kk = 0; kk < res.size(); kk++) {
                    if (res.get(kk).length < 1) {
                        continue;
                    }

                    if (res.get(kk)[0].contains(COMBINATION_DELIM)) {

                        String[] g2pArray = res.get(kk)[0].split(COMBINATION_DELIM);

                        for (String g2pWord : g2pArray) {

                            if (g2pWord.contains("\t")) {
                                String words = g2pWord.split("\t")[0];
                                String g2pWords = g2pWord;

                                String slotfront = "slot_" + slot + "_start__";
                                String slotend = "__slot_" + slot + "_end";

                                if (table.equalsIgnoreCase("ContactsAgentContacts")) {
                                    contactWordMap.put(words, g2pWords);
                                }
                            }
                        }
                    }
                }

            }
            // Only the contact map and slot are passed, unlike generatePLM's two-slot call.
            int ret = FSGUtils.changeSlot(filesPath + "lm/contact.template.fsg", filesPath + fsgName, contactWordMap, plm.get(1).slotInFSG);
            if (ret != 0) {
                Log.e(TAG, "Generate contact LM Error !!");
                return ret;
            }
            fsgName = "lm/contact.fav.fsg";
            DBPath = DBPath2;
        }


        return 0;
    }

    /**
     * The getters return the live maps, so a later run clears and refills what a caller holds.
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

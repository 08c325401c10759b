/*
 * Drives PLM file generation for one locale, with run() choosing a Latin or a non-Latin path from
 * two fixed locale sets. The constructor takes the locale, config flag and NLU tool from the
 * BuildCmd and stores the context in a static field, which the static getLangPackPath also reads.
 * The Latin path syncs app and contact data, builds an FSG file and, only if that succeeds, a
 * dictionary. The non-Latin path feeds versioned JSON files from the plm directory into the NLU
 * tool's databases, deleting each one. It then checks that the config files are UTF-8 and runs a
 * locale-specific ASR tool.
 */
package com.samsung.plmgen;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.plmgen.asrgen.ko_kr.ASRPLMGenTool;
import com.samsung.plmgen.asrgen.latin.DictionaryGenerator;
import com.samsung.plmgen.asrgen.latin.FSGFileGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to generate PLM files
 */
public class PLMGenManager {
    private static final String LANGUAGE_PACK_PACKAGE_PREFIX = "com.sec.svoice.lang.";
    /**
     * Static and overwritten by every constructor call, so getLangPackPath sees the context of the
     * most recently constructed manager, or null if none was built.
     */
    private static Context mLangPackContext;

    /**
     * Exact locale strings such as "en_US" are matched; the lookup is case-sensitive, so "EN_US"
     * belongs to neither set.
     */
    private static HashSet<String> mLatingLangSet = new HashSet<String>(Arrays
            .asList(new String[] { "en_US", "en_GB", "en_IN", "fr_FR", "es_US", "pt_BR", "ru_RU",
                    "it_IT", "de_DE", "es_ES" }));

    private static HashSet<String> mNonLatinLangSet = new HashSet<String>(Arrays
            .asList(new String[] { Locale.KOREA.toString(), Locale.CHINA.toString(),
                    Locale.TAIWAN.toString(), Locale.JAPAN.toString(), "zh_HK", "zh_SG" }));

    private final String VERSION = "V_300816";
    private final String TAG = getClass().getSimpleName();
    private final BuildCmd mBuildCmd;

    private String mLocale, mDirPath, mFilesPath;
    /**
     * In the Latin path a value of 0 makes the result 1 even when nothing changed; it is also
     * passed to the app and contact sync calls.
     */
    private int mConfigFlag;
    private NLUPLMGenTool mNLUPLMGenTool;

    public PLMGenManager(Context context, BuildCmd buildCmd) {
        mLangPackContext = context;
        mLocale = buildCmd.getLocale();
        mConfigFlag = buildCmd.getFlag();
        NLUPLMGenToolFactory mNLUPLMGenToolFactory = new NLUPLMGenToolFactory();
        mNLUPLMGenTool = mNLUPLMGenToolFactory.getNLUPLMGenTool(mLocale);
        mBuildCmd = buildCmd;
        Log.i(TAG, "Version  : " + VERSION);
        Log.d("Flag", "configFalg value : " + mConfigFlag);
    }

    /**
     * This method is used to trigger generating PLM files depending on whether it is latin or
     * nonLatin Language
     */
    public int run() {

        // A locale in neither set skips both generators and returns -1.
        int ret = -1;
        if (isLatinLang(mLocale)) {
            ret = runLatinLangPLMGenTool();
        } else if (isNonLatinLang(mLocale)) {
            ret = runNonLatinPLMGenTool();

        }
        return ret;
    }

    /**
     * This method is used to generate PLM files for latin Languages
     */
    private int runLatinLangPLMGenTool() {
        AppInfo appInfo = mBuildCmd.getAppInfo();
        ContactInfo contactInfo = mBuildCmd.getContactInfo();
        boolean isWakeupCommandChanged = mBuildCmd.getIsWakeUpCommandChanged();
        boolean ret = true;
        boolean update = false;
        boolean jsonFileFound = false;
        long deltaTS = SystemClock.uptimeMillis();

        // Any leftover .json files in the plm directory are deleted here, and finding even one
        // forces the update flag below to true.
        File plmDir = new File(mLangPackContext.getFilesDir(), "plm");
        if (plmDir.isDirectory()) {
            for (File f : plmDir.listFiles()) {
                if (f.toString().endsWith(".json")) {
                    jsonFileFound = true;
                    boolean isDeleted = f.delete();
                    Log.i(TAG, "PLM JSON file deletion succeded? " + isDeleted);
                }
            }
        }
        Log.d(TAG, "Is JSON file found ? " + jsonFileFound);
        Log.d(TAG, "Config flag is : " + mConfigFlag);

        // sync contacts & app list
        if (mBuildCmd.getModelType() != BuildCmd.ModelType.LIST_COMMAND) {
            if (appInfo != null) {
                // For "en_US" the split gives ["en", "US"] and the locale is new Locale("en",
                // "US"); a value without exactly one underscore falls back to Locale.US.
                String[] tok = mLocale.split("_");
                update |= appInfo.sync(getModelDir().toString(), mConfigFlag,
                        tok.length == 2 ? new Locale(tok[0], tok[1]) : Locale.US);
            }
            if (contactInfo != null) {
                update |= contactInfo.syncFavAndFrequentForModels(mLocale, mConfigFlag);
            }
            update |= isWakeupCommandChanged;
            // Parsed as (jsonFileFound || update) ? true : false, so any one source of change sets
            // the update flag.
            update = jsonFileFound || update ? true : false;
        } else {
            // List-command models skip the contact and app sync and are always treated as updated.
            update = true;
        }
        Log.d(TAG, "Any updates for FSG and DICT? : " + (update ? "Yes" : "No"));
        Log.d(TAG, "TimeTaken for Contact & App sync " + (SystemClock.uptimeMillis() - deltaTS) + "ms");
        deltaTS = SystemClock.uptimeMillis();

        // build dict & fsg
        mBuildCmd.run(getModelDir());
        // The update flag is set on the BuildCmd after its run so that both generators below can
        // read it.
        mBuildCmd.setIsUpdateAvailable(update);

        FSGFileGenerator fsg = new FSGFileGenerator();
        ret &= fsg.generateFSGFile(mBuildCmd);

        DictionaryGenerator dict = new DictionaryGenerator(mLangPackContext);
        // The dictionary is generated only when FSG generation succeeded, so a failed FSG leaves
        // the old dictionary in place.
        if (ret) {
            ret &= dict.generateDictionary(mBuildCmd);
        }
        Log.d(TAG, "TimeTaken for Dict & FSG generation " + (SystemClock.uptimeMillis() - deltaTS) + "ms");

        if (ret) {
            boolean newFsgFileCreated = fsg.isNewFsgFileCreated();
            boolean fsgOrDictChanged = newFsgFileCreated | dict.isNewDicFileGenerated();
            // Returns 1 when the config flag is 0 or either file was rewritten, and 0 when both
            // were left unchanged; failure returned -1 above.
            return ((mConfigFlag == 0) | fsgOrDictChanged) ? 1 : 0;
        }
        return -1;
    }

    /**
     * Counts characters by walking UTF-8 lead bytes: an ASCII byte counts as one, and a lead byte
     * declares 2 to 6 bytes whose continuation bytes must all match 10xxxxxx. For example, 0x41
     * 0xC3 0xA9 gives 2. Returns -1 on a bad lead byte, a bad continuation byte, or a sequence
     * running past the end.
     */
    private int charLength(byte[] bytes) {
        int count = 0;
        for (int i = 0; i < bytes.length; i++) {
            count++;
            if ((bytes[i] & 0x80) == 0)
                continue;
            int len;
            if ((bytes[i] & 0xE0) == 0xC0)
                len = 2;
            else if ((bytes[i] & 0xF0) == 0xE0)
                len = 3;
            else if ((bytes[i] & 0xF8) == 0xF0)
                len = 4;
            else if ((bytes[i] & 0xFC) == 0xF8)
                len = 5;
            else if ((bytes[i] & 0xFE) == 0xFC)
                len = 6;
            else
                return -1;
            // Consumes len - 1 continuation bytes, advancing i, so the outer loop resumes at the
            // next lead byte.
            while (--len > 0) {
                if (++i >= bytes.length || (bytes[i] & 0xC0) != 0x80)
                    return -1;
            }
        }
        return count;
    }

    /**
     * Only the first 100 bytes of each file are checked, and all three must pass. When Korean is
     * not the locale, plmConfig and fullListPlmConfig name the same file, so it is checked twice.
     * A missing file or read error gives false.
     */
    private boolean checkingFile(String config, String plmConfig, String fullListPlmConfig) {
        boolean ret = true;
        byte[] buffer = new byte[100];

        try {

            try (FileInputStream configTxtStream = new FileInputStream(new File(config));
                    FileInputStream plmConfigStream = new FileInputStream(new File(plmConfig));
                    FileInputStream fullListPlmConfigStream = new FileInputStream(new File(fullListPlmConfig))) {

                ret &= isUtf8Head(configTxtStream, buffer);
                configTxtStream.close();

                ret &= isUtf8Head(plmConfigStream, buffer);
                plmConfigStream.close();

                ret &= isUtf8Head(fullListPlmConfigStream, buffer);
                fullListPlmConfigStream.close();
            }

        } catch (FileNotFoundException e) {
            Log.d(TAG, "<< config files are not found >>");
            return false;
        } catch (IOException e) {
            Log.d(TAG, "<< During reading config files, There are IOException >>");
            return false;
        }

        return ret;
    }

    /**
     * Reads up to buffer.length bytes and checks only the bytes read. When the buffer is filled, a
     * multibyte sequence cut at its end is not counted as invalid.
     */
    private boolean isUtf8Head(FileInputStream stream, byte[] buffer) throws IOException {
        // A read result of -1 on an empty file becomes 0, and an empty prefix counts as valid.
        int n = Math.max(stream.read(buffer, 0, buffer.length), 0);
        if (charLength(Arrays.copyOf(buffer, n)) != -1)
            return true;
        // A short read means the whole file was in the buffer, so no sequence can have been cut
        // and the failure is real.
        if (n < buffer.length)
            return false;
        // Walks back over up to five trailing continuation bytes to find the lead byte of the last
        // sequence.
        int lead = n - 1;
        while (lead > 0 && n - lead < 6 && (buffer[lead] & 0xC0) == 0x80)
            lead--;
        // The bit 0x80 >> k, where k bytes of the sequence are present, is set only when the lead
        // declares more than k bytes. For example, a buffer ending 0xE2 0x82 gives k = 2 and 0xE2
        // & 0x20 != 0, so the sequence is truncated and only the bytes before it must be valid.
        return (buffer[lead] & 0xC0) == 0xC0 && (buffer[lead] & 0xFE) != 0xFE
                && (buffer[lead] & (0x80 >> (n - lead))) != 0 && charLength(Arrays.copyOf(buffer, lead)) != -1;
    }

    /**
     * This method is used to generate PLM files for Non-latin Languages
     */
    private int runNonLatinPLMGenTool() {
        AppInfo appInfo = mBuildCmd.getAppInfo();
        ContactInfo contactInfo = mBuildCmd.getContactInfo();

        // For SVOICE models, changed contacts are written as PLM_FREQ_CONTACTS_BASELINE_1.json
        // into the plm directory, so the file loop below picks them up.
        if (mBuildCmd.getModelType() == BuildCmd.ModelType.SVOICE) {
            if (contactInfo.updateForJSON(mConfigFlag)) {
                try {
                    JSONArray jsonArray = ContactsJSONComposer.getContactsJSON(contactInfo
                            .getContactMap(BuildCmd.ModelType.SVOICE));
                    createContactJSONFile(new JSONObject().put("docs", jsonArray).toString());
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        boolean ret = true;

        // Both paths must be set before getASRPLMGenTool below, because the tool is constructed
        // with them.
        mDirPath = mLangPackContext.getFilesDir().getParent() + File.separator;
        mFilesPath = getModelDir().toString() + File.separator;
        String dbPath = mFilesPath + "db/";

        long deltaTS = SystemClock.uptimeMillis();

        Log.d(TAG, "***inside run***");
        String fullContactDB = "PersonalDataDatabase_FullContact.sqlite";
        String favFreqContactDB = "PersonalDataDatabase_FavFreqContact.sqlite";
        ASRPLMGenInterface asrPLMGenTool = getASRPLMGenTool();

        if (mBuildCmd.getModelType() != BuildCmd.ModelType.LIST_COMMAND) {
            File root = new File(mDirPath, "files" + File.separator + "plm");
            if (!root.isDirectory()) {
                return -1;
            }
            // An init result of 255, the same value as RET_ERROR, aborts before any JSON file is
            // processed.
            if (mNLUPLMGenTool.initNLUPLMGenTool("") == 255) {
                Log.i(TAG, "NLUPLMGenToolFactory initializing Error !!");
                return -1;
            }

            Log.i(TAG, "NLUPLMGenToolFactory initialize Successfully !");

            // Loop through the PLM files
            for (PlmFile f : getFilesForReading(root)) {
                dbFunc(f.file, f.updateType, dbPath);
            }

            // Called after all files are processed, once init succeeded.
            mNLUPLMGenTool.exitNLUPLMGenTool();
            Log.d(TAG, "TimeTaken for NLU PLM generation " + (SystemClock.uptimeMillis() - deltaTS) + "ms");
            deltaTS = SystemClock.uptimeMillis();

            String config = mFilesPath + "config.txt";
            String plmConfig = mFilesPath + "plm.config.json";
            String fullListPlmConfig = mFilesPath
                    + (Locale.KOREA.toString().equalsIgnoreCase(mLocale) ? "fullList.plm.config.json"
                            : "plm.config.json");

            // If any config file fails the UTF-8 check, ASR generation is skipped but ret stays
            // true, so the method still returns 1.
            boolean isUtf8Config = checkingFile(config, plmConfig, fullListPlmConfig);

            if (isUtf8Config) {
                Log.d(TAG, "<< config files are UTF8 format >>");
                // Here a tool result of 0 counts as success, while the list-command branch below
                // treats 1 as success.
                ret &= asrPLMGenTool.genASRPLMforFrqList(mFilesPath + "plm.config.json", dbPath
                        + favFreqContactDB, mFilesPath + "config.txt") == 0;
                // Only the frequent-list result counts: the full contact database may not exist yet.
                asrPLMGenTool.genASRPLMforFullList(mFilesPath
                        + (Locale.KOREA.toString().equalsIgnoreCase(mLocale) ? "fullList.plm.config.json"
                                : "plm.config.json"), dbPath + fullContactDB, mFilesPath + "config.txt");
            } else {
                Log.d(TAG, "<< config files are not UTF8 format >>");
            }

            // The contact and app hashes are synced whether or not ASR generation ran.
            contactInfo.syncContactHash(asrPLMGenTool.getFullContactPlm());

            appInfo.syncAppHash(asrPLMGenTool.getAppPlm());
            Log.d(TAG, "TimeTaken for ASR PLM generation " + (SystemClock.uptimeMillis() - deltaTS) + "ms");
            Log.d(TAG, "***end of run***");
        } else {
            // Two fixed entries are appended to the BuildCmd's command list before the
            // list-command ASR generation reads it.
            mBuildCmd.getCommandsList().add("LIST_COMMAND");
            mBuildCmd.getCommandsList().add("slot_wakeup_start__WAKEUP__slot_wakeup_end");
            ret &= asrPLMGenTool.genASRPLMforListCommand(mBuildCmd, mFilesPath
                    + PLMGenConstants.Config.getConfigFile(mBuildCmd.getModelType()), mFilesPath
                    + "plm.config.json") == 1;
            Log.d(TAG, "TimeTaken for ListCommand ASR PLM generation " + (SystemClock.uptimeMillis() - deltaTS)
                    + "ms");
            Log.d(TAG, "***end of list command run***");
        }
        return ret ? 1 : -1;
    }

    /**
     * returns ASRPLMGenTool based on locale
     * 
     * @return ASRPLMGenTool
     */
    private ASRPLMGenInterface getASRPLMGenTool() {
        // Picks the ASR tool whose package matches the locale, comparing case-insensitively; any
        // other locale gets the Korean tool.
        return Locale.KOREA.toString().equalsIgnoreCase(mLocale) ? new ASRPLMGenTool(mDirPath, mFilesPath,
                mLocale)
                : Locale.CHINA.toString().equalsIgnoreCase(mLocale) ? new com.samsung.plmgen.asrgen.zh_cn.ASRPLMGenTool(
                        mDirPath, mFilesPath, mLocale)
                        : Locale.TAIWAN.toString().equalsIgnoreCase(mLocale) ? new com.samsung.plmgen.asrgen.zh_tw.ASRPLMGenTool(
                                mDirPath, mFilesPath, mLocale)
                                : Locale.JAPAN.toString().equalsIgnoreCase(mLocale) ? new com.samsung.plmgen.asrgen.ja_jp.ASRPLMGenTool(
                                        mDirPath, mFilesPath, mLocale)
                                        : "zh_HK".equalsIgnoreCase(mLocale) ? new com.samsung.plmgen.asrgen.zh_hk.ASRPLMGenTool(
                                                mDirPath, mFilesPath, mLocale)
                                                : "zh_SG".equalsIgnoreCase(mLocale) ? new com.samsung.plmgen.asrgen.zh_sg.ASRPLMGenTool(
                                                        mDirPath, mFilesPath, mLocale)
                                                        : new ASRPLMGenTool(mDirPath, mFilesPath, mLocale);
    }

    /**
     * Pairs a matched JSON file with its update type and numeric version; the domain argument is
     * accepted but not stored.
     */
    private static class PlmFile implements Comparable<PlmFile> {

        File file;
        String updateType;
        int version;

        PlmFile(File file, String domain, String updateType, int version) {
            this.file = file;
            this.updateType = updateType;
            this.version = version;
        }

        /**
         * Equality and hash use only the version, so two files with the same version number
         * compare equal even across domains.
         */
        @Override
        public boolean equals(Object obj) {
            PlmFile other = (PlmFile) obj;
            if (this.version == other.version) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.version;
        }

        /**
         * Versions are parsed from digits only, so they are never negative and this subtraction
         * cannot overflow.
         */
        @Override
        public int compareTo(PlmFile another) {
            // Result is positive if this.version is > another.version
            return (this.version - another.version);
        }
    }

    private List<PlmFile> getFilesForReading(File root) {
        List<PlmFile> fileList = new LinkedList<PlmFile>();
        // For "PLM_CONTACTS_BASELINE_12.json" the groups are CONTACTS, BASELINE and 12. find() is
        // not anchored, so a longer name containing this pattern also matches.
        Pattern pattern = Pattern
                .compile("PLM_(APPS|CONTACTS|WAKEUP|FREQ_CONTACTS)_(BASELINE|INCREMENTAL)_([0-9]+?)\\.json");
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                Matcher matcher = pattern.matcher(f.getName());
                if (matcher.find()) {
                    String domain = matcher.group(1);
                    String updateType = matcher.group(2);
                    String version = matcher.group(3);
                    try {
                        // A digit string beyond the int range throws here, and that file is logged
                        // and skipped.
                        int v = Integer.parseInt(version);
                        fileList.add(new PlmFile(f, domain, updateType, v));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            // Sorts in ascending version order through PlmFile.compareTo; a missing or unreadable
            // directory yields an empty list.
            Collections.sort(fileList);
        }
        return fileList;
    }

    private void dbFunc(File file, String mode, String dbPath) {

        Log.d(TAG, "jsonFilePath : " + file + " & Mode is : " + mode);

        try (FileInputStream stream = new FileInputStream(file)) {
            String json = "";
            byte[] barray = new byte[1024 * 1024];
            int count;
            // Reads the whole file into one string in chunks of up to 1 MB.
            while ((count = stream.read(barray, 0, 1024 * 1024)) != -1)
                json += new String(barray, 0, count);

            String fullContactDB = "PersonalDataDatabase_FullContact.sqlite";
            String favFreqContactDB = "PersonalDataDatabase_FavFreqContact.sqlite";

            // A contacts baseline clears the full-contact database. Any other baseline except the
            // freq-contacts one clears the fav/freq database, so the NLU tool rebuilds it from
            // this file.
            if (mode.equals("BASELINE")) {
                if (file.getName().contains("PLM_CONTACTS_")) {
                    File fullDBFile = new File(dbPath + fullContactDB);
                    Log.d(TAG, "Found baseline file. Deleting db: " + fullDBFile.delete());
                } else if (!file.getName().contains("PLM_FREQ_CONTACTS_")) {
                    File favFreqDBFile = new File(dbPath + favFreqContactDB);
                    Log.d(TAG, "Found baseline file. Deleting db: " + favFreqDBFile.delete());
                }
            }

            Log.d(TAG, "About to call run method");
            // Only PLM_CONTACTS_ files target the full-contact database. "PLM_FREQ_CONTACTS_" does
            // not contain "PLM_CONTACTS_", so freq-contact, app and wakeup files go to the
            // fav/freq database.
            String s = file.getName().contains("PLM_CONTACTS_") ? dbPath + fullContactDB : dbPath
                    + favFreqContactDB;
            int ret = mNLUPLMGenTool.runNLUPLMGenTool(json, mode, s);

            Log.d(TAG, "Run method executed");
            printNLUPLMResult(ret, mode);

            // The JSON file is deleted whatever result code the NLU tool returned, but not when
            // reading threw an exception.
            file.delete();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
    }

    private File getModelDir() {
        return new File(mLangPackContext.getFilesDir().getAbsolutePath() + File.separator + mLocale);
    }

    /**
     * Static, so it works without an instance. With no stored context it builds the path from the
     * package prefix, giving /data/data/com.sec.svoice.lang.<locale>/files/<locale>.
     */
    public static String getLangPackPath(String locale) {
        String path;
        if (mLangPackContext == null) {
            Log.w("PLMGenManager", "mLangPackContext is Null...This may lead SHL to error state!");
            path = File.separator + "data" + File.separator + "data" + File.separator + LANGUAGE_PACK_PACKAGE_PREFIX
                    + locale + File.separator + "files" + File.separator + locale;
        } else {
            path = mLangPackContext.getFilesDir().getAbsolutePath() + File.separator + locale;
        }
        return path;
    }

    /**
     * Result codes not listed below are logged nowhere.
     */
    private void printNLUPLMResult(int ret, String mode) {
        switch (ret) {
        case RET_SUCCESS:
            Log.d("JNI", "SUCCESS! Mode :" + mode);
            break;

        case RET_ERROR:
            Log.e("JNI", "ERROR: RET_ERROR!");
            break;

        case RET_INVALID_JSON_FORMAT:
            Log.e("JNI", "ERROR: RET_INVALID_JSON_FORMAT!");
            break;

        case RET_DB_CREATE_ERROR:
            Log.e("JNI", "ERROR: RET_DB_CREATE_ERROR!");
            break;

        case RET_DB_QUERY_EXEC_ERROR:
            Log.e("JNI", "ERROR: RET_DB_QUERY_EXEC_ERROR!");
            break;

        case RET_DB_OPEN_ERROR:
            Log.e("JNI", "ERROR: RET_DB_OPEN_ERROR!");
            break;
        case RET_NOT_INITIALIZED:
            Log.e("JNI", "ERROR: RET_NOT_INITIALIZED!");
            break;
        case RET_INVALID_MODE:
            Log.e("JNI", "ERROR: RET_INVALID_MODE!");
            break;
        }
    }

    public static boolean isLatinLang(String locale) {
        return mLatingLangSet.contains(locale);
    }

    private boolean isNonLatinLang(String locale) {
        return mNonLatinLangSet.contains(locale);
    }

    private static final int RET_SUCCESS = 0;
    private static final int RET_INVALID_JSON_FORMAT = 1;
    private static final int RET_DB_CREATE_ERROR = 2;
    private static final int RET_DB_QUERY_EXEC_ERROR = 3;
    private static final int RET_DB_OPEN_ERROR = 4;
    private static final int RET_NOT_INITIALIZED = 5;
    private static final int RET_INVALID_MODE = 6;
    private static final int RET_ERROR = 255;

    /**
     * Creates the plm directory when it is missing and overwrites any existing file, since append
     * is false. If the directory cannot be created, nothing is written and nothing is logged.
     */
    private void createContactJSONFile(String contactJSONString) {
        try {
            File plmDir = new File(mLangPackContext.getFilesDir(), "plm");
            if (plmDir.isDirectory()) {
                try (FileWriter fw = new FileWriter(mLangPackContext.getFilesDir().getAbsolutePath()
                        + File.separator + "plm" + File.separator + "PLM_FREQ_CONTACTS_BASELINE_1.json", false)) {
                    Log.d(TAG, "Alex location " + mLangPackContext.getFilesDir().getAbsolutePath()
                            + File.separator + "plm" + File.separator + "PLM_FREQ_CONTACTS_BASELINE_1.json");
                    fw.write(contactJSONString);
                }
            } else if (plmDir.mkdir()) {
                try (FileWriter fw = new FileWriter(mLangPackContext.getFilesDir().getAbsolutePath()
                        + File.separator + "plm" + File.separator + "PLM_FREQ_CONTACTS_BASELINE_1.json", false)) {
                    Log.d(TAG, "Alex location " + mLangPackContext.getFilesDir().getAbsolutePath()
                            + File.separator + "plm" + File.separator + "PLM_FREQ_CONTACTS_BASELINE_1.json");
                    fw.write(contactJSONString);
                }
            }

        } catch (IOException e) {
            Log.e(TAG, "Handled ERROR! :" + e.getMessage());
        }

    }
}

/*
 * Prepares per-language model data for the one-word call engine and turns it into a PocketSphinx
 * Config. A language pack is an installed package named by LANGUAGE_PACK_PACKAGE_PREFIX plus the
 * locale, reached through its package context. The engine calls unpackData() to refresh model
 * files the MD5 check reports as changed, then syncContactData() to run the PLMGen build over the
 * device contacts, then makeConfig() to read the tab-separated config_owc.txt from the
 * files/<locale> directory. makeConfig() also sets the confidence threshold that results later
 * carry, and removeTags() cleans decoded text.
 */
package com.sec.vsf.hybrid.recognition.onewordcall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.asr.pocketsphinx.Config;
import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.ContactInfo;
import com.samsung.plmgen.EmbeddedEngineType;
import com.samsung.plmgen.PLMGenManager;
import com.sec.vsf.hybrid.recognition.pocketsphinx.AssetCopyHelper;
import com.sec.vsf.hybrid.recognition.pocketsphinx.ModelDataGenerator;
import com.sec.vsf.hybrid.recognition.pocketsphinx.ModelDataMD5Check;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class OneWordCallHelper {
    private static final String CONFIG_FILE = "config_owc.txt";
    public static final String LANGUAGE_PACK_PACKAGE_PREFIX = "com.sec.svoice.lang.";
    public static final String MODELS_DIR = "models";
    public static final String MODE_DATA_FILES = "files";
    /**
     * Regex for the whole wakeup slot with its inner word and an optional numeric suffix in
     * parentheses, as in slot_wakeup_start__WAKEUP__slot_wakeup_end(2).
     */
    public static final String WAKEUP_WORD = "slot_wakeup_start__WAKEUP__slot_wakeup_end(\\([0-9]+\\))?";
    private static final String TAG = "etickcount";

    private Context mContext;
    /**
     * Default used until makeConfig() reads a -conf_thresh line; a value once read persists across
     * later configurations whose file omits that key.
     */
    private float mConfidenceThreshold = 0.8f;

    /**
     * Built once from the app context and passed to every PLMGen build.
     */
    private ContactInfo mContactInfo;

    public OneWordCallHelper(Context context) {
        mContext = context;
        mContactInfo = new ContactInfo(context);
    }

    /**
     * Returns true when the MD5 check reports nothing to update; returns false when the pack is
     * missing, when copying the updated assets fails, or when unzipping fails or throws.
     */
    public boolean unpackData(String language_pack) {
        Context modelContext = getLanguagePackContext(language_pack);
        if (modelContext != null) {
            AssetCopyHelper assetDataCopy = new AssetCopyHelper(modelContext);
            ModelDataMD5Check md5DataModelCheck = new ModelDataMD5Check(modelContext);
            List<String> filesToUpdate = md5DataModelCheck.checkDataModelsUpdated();
            // A null list is treated like an empty one: nothing changed, so success.
            if (filesToUpdate != null && filesToUpdate.size() != 0) {

                String absolutePath = modelContext.getFilesDir().getAbsolutePath() + File.separator;

                for (String fileUpdate : filesToUpdate) {
                    String filenameUpdate;
                    // Each changed zip has its previously extracted directory purged first; the
                    // name is cut at the last dot, so data.v2.zip empties files/data.v2 before the
                    // new archive is copied and unzipped.
                    if (fileUpdate.endsWith(".zip")) {

                        filenameUpdate = fileUpdate.substring(0, fileUpdate.lastIndexOf("."));
                        File srcDir = new File(absolutePath + filenameUpdate);
                        if (srcDir.exists())
                            assetDataCopy.purgeDirectory(srcDir);
                        else
                            SVoiceLog.info(TAG, "No files/Directory to Delete");
                    }
                }
                // Copying covers every listed file, zips and others; if it fails the method falls
                // through to return false.
                boolean isDataCopied = assetDataCopy.copyUpdateForModels(filesToUpdate);
                if (isDataCopied) {
                    ModelDataGenerator modelDataGenerator = new ModelDataGenerator(modelContext,
                            absolutePath);
                    try {
                        // Runs only after a successful copy, so the unzip works on the freshly
                        // copied archives in the pack's files directory.
                        return modelDataGenerator.UnZipDataModel(filesToUpdate);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                SVoiceLog.info(TAG, "#### No update in the Models ####");
                return true;
            }

        }
        return false;
    }

    /**
     * Returns -1 without building when the language pack is missing, otherwise the PLMGen run
     * code, which the engine reads as 1 for a new decoder and 0 for keeping the current one.
     */
    public int syncContactData(String language, int configFlags) {
        int rc = -1;
        Log.d(TAG, "Lang is " + language);
        Context modelContext = getLanguagePackContext(language);

        if (null == modelContext)
            return rc;

        BuildCmd buildCmd = new BuildCmd(language, EmbeddedEngineType.ONEWORDCALL);
        buildCmd.setContactInfo(mContactInfo);
        // configFlags comes from the configure command and is handed to the build unchanged.
        buildCmd.setFlag(configFlags);

        PLMGenManager manager = new PLMGenManager(modelContext, buildCmd);

        rc = manager.run();
        return rc;
    }

    public float getConfidenceThreshold() {
        return mConfidenceThreshold;
    }

    /**
     * Order matters: end markers go before start markers, which would otherwise match from inside
     * an end marker. For example, "call slot_contact_start__John_Smith__slot_contact_end" becomes
     * "call John Smith".
     */
    public String removeTags(String input) {
        // The wakeup slot is removed whole, word included, while the other slots lose only their
        // markers and keep the inner word.
        return input.replaceAll(WAKEUP_WORD, "")
                .replaceAll("__slot_.*?_end", "")
                .replaceAll("slot_.*?_start__", "")
                .replace('_', ' ').trim();
    }

    public Config makeConfig(String language_pack) {
        Config config = null;

        // check for language pack.
        File dir = getModelDir(language_pack);
        // A missing directory or config file yields a null return, which the engine treats as a
        // configuration failure unless it keeps its current decoder.
        if (dir.isDirectory()) {
            // load config
            File file = new File(dir, CONFIG_FILE);
            if (file.exists()) {
                config = new Config();

                BufferedReader reader = null;
                String line = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    while ((line = reader.readLine()) != null) {
                        // Each line is key, tab, value, and the key decides how the value is
                        // stored; a line -lw, tab, 6.5 ends up as setFloat("-lw", 6.5).
                        String[] tok = line.split("\t");
                        switch (tok[0]) {
                            case "-hmm":
                            case "-fsg":
                            case "-fsg2":
                            case "-dict":
                            case "-rawlogdir":
                            case "-feat_transform":
                            case "-qdnn":
                            case "-prior":
                            case "-reject_list":
                                // File-valued keys are resolved against the model directory: -hmm
                                // with value am becomes <model dir>/am.
                                config.setString(tok[0], dir.getPath() + "/" + tok[1].trim());
                                break;

                            case "-active_function_type":
                            case "-low_rank_use":
                            case "-conf_use_sigmoid":
                            case "-conf_mapscore_params":
                            case "-conf_logscore_norm":
                            case "-non_speech_tied_states":
                            case "-transform":
                            case "-conf_use_ci":
                                // These keys are passed through as strings without path
                                // resolution.
                                config.setString(tok[0], tok[1].trim());
                                break;

                            case "-prior_ratio":
                            case "-lw":
                            case "-wip":
                            case "-fillprob":
                            case "-silprob":
                            case "-wbeam":
                            case "-pbeam":
                            case "-conf_max_llr_th":
                            case "-conf_disagreement_percent":
                            case "-pip":
                            case "-dnn_ascale":
                            case "-dnn_pscale":
                            case "-fwdflatlw":
                                // A malformed number throws NumberFormatException, caught below,
                                // which stops reading and returns the Config filled so far.
                                config.setFloat(tok[0], Double.parseDouble(tok[1].trim()));
                                break;

                            case "-beam":
                                // Stored as a float like the group above, parsed through
                                // Double.valueOf.
                                config.setFloat("-beam", Double.valueOf(tok[1].trim()));
                                break;

                            case "-rnlu":
                                // The NLU configuration path is resolved against the model
                                // directory like the file keys but goes through its own setter.
                                config.setNLUCfg(dir.getPath() + "/" + tok[1].trim());
                                break;

                            case "-bestpath":
                            case "-pl_window":
                            case "-no_silence":
                            case "-conf_use_pls":
                            case "-conf_use_senone":
                            case "-conf_use_ll":
                            case "-context":
                            case "-maxwpf":
                            case "-maxhummpf":
                            case "-QRange":
                            case "-frmskip":
                            case "-lifter":
                            case "-maxhmmpf":
                            case "-multi_thread_enable":
                            case "-wake-up-cmd":
                                config.setInt(tok[0], Integer.parseInt(tok[1].trim()));
                                break;

                            case "-conf_thresh":
                                // Kept on the helper rather than in the Config; the engine's
                                // notifyResults() attaches it to each Result.
                                mConfidenceThreshold = Float.parseFloat(tok[1].trim());
                                break;

                            default:
                                // Unknown keys are only logged, leaving that decoder option unset.
                                SVoiceLog.warn(TAG,
                                        "Entered to default case....i.e. a miss happened for : "
                                                + tok[0]);
                                break;
                        }
                        SVoiceLog.info(TAG, line);
                    }
                    reader.close();
                } catch (IOException e1) {
                    SVoiceLog.error(TAG, e1.toString());
                } catch (NumberFormatException e) {
                    SVoiceLog.error(TAG, e.toString());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            SVoiceLog.error(TAG, e.toString());
                        }
                    }
                }
            } else {
                SVoiceLog.error(TAG, CONFIG_FILE + " does not exist!");
            }
        } else {
            SVoiceLog.error(TAG, MODELS_DIR + " does not exist!");
        }
        return config;
    }

    /**
     * Returns null when no package named prefix plus locale is installed, so callers must handle a
     * missing pack.
     */
    private Context getLanguagePackContext(String language_pack) {
        Context modelContext = null;
        // check for language pack.
        try {
            modelContext = mContext.createPackageContext(LANGUAGE_PACK_PACKAGE_PREFIX
                    + language_pack,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return modelContext;
    }

    /**
     * Unlike getLanguagePackContext(), a missing pack falls back to this app's own context, so the
     * path then points at files/<locale> under this app and makeConfig() fails only at its
     * isDirectory check.
     */
    private File getModelDir(String language_pack) {
        // check for language pack, falling back to the own context.
        Context modelContext = mContext;
        try {
            modelContext = mContext.createPackageContext(LANGUAGE_PACK_PACKAGE_PREFIX
                    + language_pack,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File fileDirectoryPath = new File(modelContext.getFilesDir().getAbsolutePath()
                + File.separator + language_pack);
        return fileDirectoryPath;
    }
}

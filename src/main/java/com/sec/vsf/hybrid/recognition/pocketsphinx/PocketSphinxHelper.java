/*
 * Prepares per-locale speech recognition data kept in a separately installed language-pack
 * package, whose context is found by appending the locale to a fixed package prefix. unpackData
 * copies and unzips model archives that a checksum check reports as changed. syncUserData hands
 * app, contact or command lists to the PLM generator, and the wake-up methods write or delete
 * plm/wakeup.txt. makeConfig turns a tab-separated key/value file into a decoder Config and, as a
 * side effect, updates the confidence threshold. A static flag shared by all instances records
 * whether wake-up commands must be rebuilt: setting a phrase or passing flag 15 raises it, and a
 * generation run that does not return -1 lowers it.
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.asr.pocketsphinx.Config;
import com.samsung.plmgen.AppInfo;
import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.ContactInfo;
import com.samsung.plmgen.EmbeddedEngineType;
import com.samsung.plmgen.PLMGenManager;
import com.samsung.plmgen.PlayTagInfo;
import com.sec.vsf.hybrid.cmd.ConfigureCmd;
import com.sec.vsf.hybrid.recognition.C;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Provides helper functionality to assist with the various tasks involved while creating the PocketSphinx decoder
 */
public class PocketSphinxHelper {


    private static final String TAG = "etickcount";
    public static final String MODELS_DIR = "models";
    public static final String MODE_DATA_FILES = "files";
    /**
     * Regex for a tagged wake-up slot with an optional parenthesised number after it. Both
     * "slot_wakeup_start__WAKEUP__slot_wakeup_end" and the same text followed by "(2)" match
     * whole, so removeTags strips either in one step.
     */
    public static final String WAKEUP_WORD = "slot_wakeup_start__WAKEUP__slot_wakeup_end(\\([0-9]+\\))?";

    /**
     * Stays 0.8 until makeConfig reads a -conf_thresh line. Each later makeConfig call that has
     * this key overwrites it, whatever the model type.
     */
    private float mConfidenceThreshold = 0.8f;  // default

    private Context mContext;
    private AppInfo mAppInfo;
    private ContactInfo mContactInfo;
    private PlayTagInfo mPlayTagInfo;


    /**
     * Static, so every helper instance reads and changes the same value. It starts true, so the
     * first generation run in the process also builds wake-up commands.
     */
    private static boolean isWakeupCommandChanged = true;

    /**
     * The three info objects are built once from the app context and reused by syncUserData and
     * the getters.
     */
    public PocketSphinxHelper(Context context) {
        mContext = context;
        mAppInfo = new AppInfo(mContext);
        mContactInfo = new ContactInfo(mContext);
        mPlayTagInfo = new PlayTagInfo(mContext);
    }

    /**
     * Returns true when the checksum check finds nothing to update. Returns false when the
     * language pack is missing, its signature differs from the app's, the copy fails or unzipping
     * throws. Otherwise it returns the unzip result.
     */
    public boolean unpackData(String locale) {
        Context c = getLanguagePackContext(locale);
        if (c != null) {
            AssetCopyHelper assetDataCopy = new AssetCopyHelper(c);
            ModelDataMD5Check md5Check = new ModelDataMD5Check(c);
            List<String> filesToUpdate = md5Check.checkDataModelsUpdated();

            if (filesToUpdate==null || filesToUpdate.size()==0) {       // no update
                SVoiceLog.info(TAG, " #### No Update in The Models #####");
                return true;
            }

            // checkSignatures returns 0 (PackageManager.SIGNATURE_MATCH) only when both packages'
            // signatures match. Any other result stops the method before any file is deleted or
            // copied.
            if (mContext.getPackageManager().checkSignatures(mContext.getPackageName(), c.getPackageName()) != 0) {
                SVoiceLog.warn(TAG,"### Language pack is not signed with same certificate as app ###");
                return false;
            }
            String modelDir = c.getFilesDir().getAbsolutePath() + File.separator;
            // Delete old Models for this particular file alone
            for( String files : filesToUpdate ) {
                if ( files.endsWith(".zip") ) {
                    // Strips the extension to find the unpacked directory, so "en_us_am.zip" gives
                    // "en_us_am". Purging that directory first keeps files from an older archive
                    // from surviving next to the new ones. Entries not ending in ".zip" are still
                    // copied below, but nothing is purged for them.
                    String filenameUpdate = files.substring( 0, files.lastIndexOf(".") );
                    File dir = new File(modelDir+filenameUpdate);
                    if(dir.exists()){
                       assetDataCopy.purgeDirectory(dir);
                    }else{
                       SVoiceLog.info(TAG, "No Files to Delete or No Directory ");
                    }
                }
            }

            // copy the data from the files
            boolean dataCopySuccess = assetDataCopy.copyUpdateForModels(filesToUpdate);
            // if data copy was successful, then we need to follow with unzipping this data
            if (dataCopySuccess) {
                ModelDataGenerator genData = new ModelDataGenerator(c, modelDir);  // there is model under app and model for each language. Caution when changing this models dir
                try {
                    // An IOException during unzip is printed and falls through to return false.
                    return genData.UnZipDataModel(filesToUpdate);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Builds a generation command for the locale, attaches the inputs the model type needs and
     * runs the generator in the language-pack context. Returns the generator's result, or -1 when
     * the language pack is not installed.
     */
    public int syncUserData(ConfigureCmd config, Collection<String> commands) {
        String locale = config.getLocale();
        int flag = config.getConfigFlags();

        if (flag == 15) {
            isWakeupCommandChanged = true;      //when we want to re-generate models all, we want to also regenerate wake-up commands
        }

        int ret = -1;
        Log.d(TAG, "Lang is " + locale);
        Context c = getLanguagePackContext(locale);
        if (c != null) {
            BuildCmd cmd = new BuildCmd(locale, EmbeddedEngineType.POCKETSPHINX);
            cmd.setModelType(config.getModelType());
            cmd.setOWCModelGenerationAlongWithSVoice(config.isOWCModelsGenerationEnabledAlongWithSVoice());

            /**
             * Set the extras according to model generation type
             * For example : If you are not using Open word Action model, then skip calling cmd.setAppInfo(mAppInfo)
             */

            switch (config.getModelType()) {

                case LIST_COMMAND:
                    cmd.setCommandsList(commands);
                    break;

                case OWA:
                    cmd.setAppInfo(mAppInfo);
                    break;

                case OWC:
                    cmd.setContactInfo(mContactInfo);
                    break;

                // Any model type other than the three named cases gets both contact and app
                // information.
                default:
                    cmd.setContactInfo(mContactInfo);
                    cmd.setAppInfo(mAppInfo);
                    break;
            }
            // Passes the pending wake-up state, so the generator knows whether wake-up commands
            // must be rebuilt.
            cmd.setIsWakeUpCommandChanged(isWakeupCommandChanged);
            cmd.setFlag(flag);
            PLMGenManager plmManager = new PLMGenManager(c, cmd);
            ret = plmManager.run();
            // The flag is cleared only after a run that did not return -1, so a failed run
            // rebuilds wake-up commands on the next call.
            if (ret != -1)
                isWakeupCommandChanged = false;
        }

        return ret;
    }

    // sets the wakeup phrase to be written into file for scribe to generate PLM models
    public void setWakeUpPhrase(String wakeup, String locale) {
        SVoiceLog.info(TAG, "Set wakeup phrase to " + wakeup);
        Context c = getLanguagePackContext(locale);
        if (c != null) {
            File plmDir = new File(c.getFilesDir(), "plm");
            // mkdirs makes sure plm exists before writing. The FileWriter truncates wakeup.txt, so
            // a null phrase leaves the file empty without raising the wake-up flag.
            plmDir.mkdirs();
            File wakeupFile = new File(plmDir,"wakeup.txt");
            try (FileWriter fw = new FileWriter(wakeupFile)) {
                if (wakeup != null) {
                    fw.write(wakeup);
                    isWakeupCommandChanged = true;      // set flag to true when new wake up command is set
                }
            } catch (IOException e) {
                SVoiceLog.error(TAG, e.getMessage());
            }
        }
    }

    public void clearWakeUpPhrase(String locale) {
        SVoiceLog.info(TAG, "Clear wakeup phrase");
        Context c = getLanguagePackContext(locale);
        if (c != null) {
            // This is the same path setWakeUpPhrase writes to. Deleting the file does not change
            // the wake-up flag.
            File file = new File( c.getFilesDir() + File.separator + "plm" + File.separator + "wakeup.txt" );
            if (file.exists())
                file.delete();
        }
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public ContactInfo getContactInfo() {
        return mContactInfo;
    }

    public PlayTagInfo getPLayTagInfo() {
        return mPlayTagInfo;
    }

    /**
     * Returns the default 0.8 until makeConfig has read a -conf_thresh value.
     */
    public float getConfidenceThreshold() {
        return mConfidenceThreshold;
    }

    /**
     * Strips slot markers and turns underscores into spaces. Order matters: the wake-up tag goes
     * first, or the generic patterns would leave "WAKEUP(2)" behind, and end markers go before
     * start markers, which would otherwise match from inside an end marker. Example: "call
     * slot_contact_start__john_smith__slot_contact_end" becomes "call john smith".
     */
    public String removeTags(String taggedText) {
        return taggedText.replaceAll(WAKEUP_WORD, "")
                .replaceAll("__slot_.*?_end", "")
                .replaceAll("slot_.*?_start__", "")
                .replaceAll(" _","")
                .replace('_',' ')
                .trim(); // Be cautious about whitespaces!
    }

    /**
     * Generate config to create the pocketsphinx decoder
     * @param locale
     * @param type
     * @return
     */
    public Config makeConfig(String locale, BuildCmd.ModelType type) {
        // Returns null when the locale's model directory or the config file for the model type is
        // missing. Otherwise it returns the Config filled by the lines read before any IOException
        // or NumberFormatException ended the loop.
        Config c = null;
        String configFileName = C.Config.getConfigFile(type);
        File modelDir = getModelDir(locale);
        if (modelDir.isDirectory()) {
            File configFile = new File(modelDir, configFileName);
            if (configFile.exists()) {
                c = new Config();
                try (BufferedReader in = new BufferedReader(new FileReader(configFile))) {
                    String s;
                    while ((s = in.readLine()) != null) {
                        // Each line holds a key and a value separated by a tab, and the key
                        // decides how the value is stored.
                        String[] tok = s.split("\t");
                        switch (tok[0]) {
                            case "-fsg":
                            case "-fsg2":
                            case "-hmm":
                            case "-dict":
                            case "-prior":
                            case "-rawlogdir":
                            case "-reject_list":
                            case "-feat_transform":
                            case "-qdnn":
                            case "-qlstm":
                                // Path-valued keys are resolved against the model directory: a
                                // -dict line with value lex.dict becomes <modelDir>/lex.dict.
                                c.setString(tok[0],modelDir.getPath() + "/" + tok[1].trim());
                                break;
                            case "-conf_use_ci":
                            case "-conf_mapscore_params":
                            case "-conf_use_sigmoid":
                            case "-conf_logscore_norm":
                            case "-non_speech_tied_states":
                            case "-transform":
                            case "-active_function_type":
                            case "-low_rank_use":
                                c.setString(tok[0], tok[1].trim());
                                break;
                            case "-prior_ratio":
                            case "-pip":
                            case "-lw":
                            case "-wip":
                            case "-fillprob":
                            case "-silprob":
                            case "-wbeam":
                            case "-pbeam":
                            case "-ascale":
                            case "-fwdflatlw":
                            case "-conf_max_llr_th":
                            case "-conf_disagreement_percent":
                            case "-dnn_ascale":
                            case "-dnn_pscale":
                                // Float-valued keys are parsed as double. A malformed number
                                // throws NumberFormatException, which is caught below and stops
                                // reading the rest of the file.
                                c.setFloat(tok[0], Double.parseDouble(tok[1].trim()));
                                break;
                            case "-beam":
                                c.setFloat("-beam", Double.valueOf(tok[1].trim()));
                                break;
                            case "-rnlu":
                                // The NLU setting is passed as a path under the model directory,
                                // like the path keys above.
                                c.setNLUCfg(modelDir.getPath() + "/" + tok[1].trim());
                                break;
                            case "-ceplen":
                            case "-mfcc":
                            case "-lifter":
                            case "-maxhmmpf":
                            case "-maxhummpf":
                            case "-frmskip":
                            case "-maxwpf": // 2: maxwpf -- total number of words reserved every frame
                            case "-no_silence":
                            case "-pl_window":
                            case "-bestpath":
                            case "-conf_use_ll":
                            case "-conf_use_senone":
                            case "-conf_use_pls":
                            case "-multi_thread_enable":
                            case "-kaldi_mdef_wpos":
                            case "-functionality":
                            case "-wake-up-cmd":
                            case "-sphinx_mdef":
                            case "-context":
                            case "-time_delay":
                            case "-QRange":
                                c.setInt(tok[0], Integer.parseInt(tok[1].trim()));
                                break;
                            // This value is not passed to the Config. It is kept in the helper and
                            // read through getConfidenceThreshold.
                            case "-conf_thresh":
                                mConfidenceThreshold = Float.parseFloat(tok[1].trim());
                                break;
                            default:
                                // Unknown keys are logged and skipped, so the lines after them are
                                // still read.
                                SVoiceLog.warn(TAG, "Entered to default case....i.e. a miss happened for : " + tok[0] );
                                break;
                        }
                        SVoiceLog.info(TAG, s);
                    }

                } catch (IOException e) {
                    SVoiceLog.error(TAG, e.toString());
                } catch (NumberFormatException e){
                    SVoiceLog.error(TAG, e.toString());
                }
            } else {
                SVoiceLog.error(TAG, configFileName + " does not exist!");
            }
        } else {
            SVoiceLog.error(TAG, MODELS_DIR + " does not exist!");
        }
        return c;
    }

    /**
     * Returns null when no package of that name is installed, and each caller then skips its work.
     */
    private Context getLanguagePackContext(String locale) {
        Context c = null;
        try {
            c = mContext.createPackageContext("com.sec.svoice.lang." + locale, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    private File getModelDir(String locale) {

        // Starts with the app's own context. When the language pack is not installed, the path
        // falls back to <app files dir>/<locale> instead of failing.
        Context plmContext = mContext;
        try {
            plmContext = mContext.createPackageContext("com.sec.svoice.lang." + locale, Context.CONTEXT_IGNORE_SECURITY);

        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new File(plmContext.getFilesDir().getAbsolutePath() + File.separator + locale);
    }

}

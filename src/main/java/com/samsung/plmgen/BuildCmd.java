/*
 * Collects the FSG and dictionary file paths that a PLM build needs for one model type, by reading
 * that type's tab-separated config file inside the model directory. The caller sets the model type
 * and related data such as contacts, apps, play tags, commands and flags, then calls run with the
 * model folder and reads the resulting paths. When the OWC option is on, run also builds a nested
 * OWCBuildCmd that reads the OWC config from the same folder. Locale and engine type are fixed at
 * construction.
 */
package com.samsung.plmgen;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildCmd {
    /**
     * Selects which config file run reads; a new instance starts as SVOICE.
     */
    public static enum ModelType {
        SVOICE, OWC, LIST_COMMAND, CARMODE, OWA
    };

    /**
     * Log tag made of a fixed prefix and the runtime simple class name.
     */
    private final String TAG = "etickcount:" + getClass().getSimpleName();

    /**
     * Absolute FSG paths in config-file order; run only appends, so paths from an earlier run stay
     * in the list.
     */
    private final List<String> mFsgFilesToGenerate;
    private OWCBuildCmd mOWCBuildCmd;
    /**
     * Holds the last -dict path read, or null if no config supplied one.
     */
    private String mDicFileToGenerate;
    private File mModelDir;
    private final String mLocale;
    private final EmbeddedEngineType mEngineType;
    private boolean isWakeUpCommandChanged = false;
    private boolean isOWCModelGenerationEnabledAlongWithSVoice = false;
    private ModelType mModelType;
    private boolean isUpdateAvailable = false;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private int mFlag = 0;
    private Collection<String> mCommandsList;
    private ContactInfo mContactInfo;
    private AppInfo mAppInfo;
    private PlayTagInfo mPlayTagInfo;

    public BuildCmd(String locale, EmbeddedEngineType engineType) {
        this.mModelType = ModelType.SVOICE;
        this.mLocale = locale;
        this.mEngineType = engineType;
        this.mFsgFilesToGenerate = new ArrayList<String>();
    }

    public void setModelType(ModelType modelType) {
        this.mModelType = modelType;
    }

    public ModelType getModelType() {
        return this.mModelType;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.mContactInfo = contactInfo;
    }

    public ContactInfo getContactInfo() {
        return this.mContactInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return this.mAppInfo;
    }

    public void setPlayTagInfo(PlayTagInfo playTagInfo) {
        this.mPlayTagInfo = playTagInfo;
    }

    public PlayTagInfo getPlayTagInfo() {
        return this.mPlayTagInfo;
    }

    public void setIsWakeUpCommandChanged(boolean val) {
        this.isWakeUpCommandChanged = val;
    }

    public boolean getIsWakeUpCommandChanged() {
        return this.isWakeUpCommandChanged;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return this.mFlag;
    }

    public void setIsUpdateAvailable(boolean val) {
        this.isUpdateAvailable = val;
    }

    public boolean isUpdateAvailable() {
        return this.isUpdateAvailable;
    }

    public String getLocale() {
        return mLocale;
    }

    public EmbeddedEngineType getEngineType() {
        return mEngineType;
    }

    /**
     * A null collection leaves any earlier list in place. Otherwise the list is replaced by a copy
     * whose spaces are underscores, so "set alarm" is stored as "set_alarm".
     */
    public void setCommandsList(Collection<String> collection) {
        if (collection != null) {
            this.mCommandsList = new ArrayList<String>(collection.size() + 2);
            for (String s : collection) {
                this.mCommandsList.add(s.replace(" ", "_"));
            }
        }
    }

    /**
     * Creates an empty list on first use and returns the stored list itself, so callers that add
     * to it change this object's state.
     */
    public Collection<String> getCommandsList() {
        if (mCommandsList == null) {
            mCommandsList = new ArrayList<String>();
        }
        return mCommandsList;
    }

    public void setOWCModelGenerationAlongWithSVoice(boolean val) {
        Log.i(TAG, "disabled OWC Model Generation along with SVoice");
        isOWCModelGenerationEnabledAlongWithSVoice = val;
    }

    public boolean isOWCModelGenerationEnabled() {
        return isOWCModelGenerationEnabledAlongWithSVoice;
    }

    /**
     * Must be called before the path getters, which otherwise return an empty list and null. A
     * missing config or an IOException is only logged, leaving whatever was collected.
     */
    public void run(File modelDir) {
        mModelDir = modelDir;
        //parse config file for the current model type and read fsg and Dic file
        File configfile = new File(modelDir,
                PLMGenConstants.Config.getConfigFile(mModelType));

        if (configfile.exists()) {
            // Get FSG file names
            try (BufferedReader br = new BufferedReader(new FileReader(configfile));) {
                String tok[];
                for (String s = br.readLine(); s != null; s = br.readLine()) {
                    // Each config line is a key, a tab and a file name. The key fields must carry
                    // that second field. For example, "-fsg\tcmd.fsg" with model folder /m adds
                    // "/m/cmd.fsg"; lines with other keys are ignored.
                    tok = s.split("\t");
                    switch (tok[0]) {
                    case "-fsg":
                    // Both FSG keys feed the same list.
                    case "-fsg2":
                        mFsgFilesToGenerate.add(modelDir.getPath() + File.separator + tok[1]);
                        break;

                    case "-dict":
                        // A later -dict line replaces an earlier one.
                        mDicFileToGenerate = modelDir.getPath() + File.separator + tok[1];
                        Log.d(TAG, "Dictionary name : " + mDicFileToGenerate);
                        break;

                    default:
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            Log.e(TAG, "Config file - " + configfile.getName() + ", does not exists");
        }

        // Without this option, getOWCBuildCmd returns null, because the nested object is created
        // nowhere else.
        if (isOWCModelGenerationEnabledAlongWithSVoice) {
            mOWCBuildCmd = new OWCBuildCmd();
            mOWCBuildCmd.run(modelDir);
        }
    }

    /**
     * 
     * @return returns the fsg Files of the current model type
     */
    public List<String> getFsgFilesToGenerate() {
        return mFsgFilesToGenerate;
    }

    /**
     * 
     * @return returns the Dictionary file of the current model type
     */
    public String getDicFileToGenerate() {
        return mDicFileToGenerate;
    }

    /**
     * Null unless run was called while OWC generation was enabled.
     */
    public OWCBuildCmd getOWCBuildCmd() {
        return mOWCBuildCmd;
    }

    public File getModelDir() {
        return mModelDir;
    }

    /**
     * Holds the OWC model's FSG and dictionary paths. Its private constructor and run mean only
     * the outer run creates and fills it, using the same line format as the outer config parser.
     */
    public static class OWCBuildCmd {
        private final List<String> fsgFilesToGenerate = new ArrayList<String>();
        private String dicFileToGenerate;
        private final String TAG = "etickcount:" + getClass().getSimpleName();

        private OWCBuildCmd() {
        }

        /**
         * Always reads the OWC config, whatever the outer model type is.
         */
        private void run(File modelDir) {
            // parse config file for owc user commands and read fsg and Dic file
            File configfile = new File(modelDir,
                    PLMGenConstants.Config.getConfigFile(ModelType.OWC));

            if (configfile.exists()) {
                try (BufferedReader br = new BufferedReader(new FileReader(configfile));) {
                    String tok[];
                    for (String s = br.readLine(); s != null; s = br.readLine()) {
                        tok = s.split("\t");
                        switch (tok[0]) {
                        case "-fsg":
                        case "-fsg2":
                            fsgFilesToGenerate.add(modelDir.getPath() + File.separator + tok[1]);
                            break;

                        case "-dict":
                            dicFileToGenerate = modelDir.getPath() + File.separator + tok[1];
                            break;

                        default:
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                Log.e(TAG, "Config file - " + configfile.getName() + ", does not exists");
            }
        }

        /**
         * 
         * @return returns the owc Files
         */
        public List<String> getOWCFsgFilesToGenerate() {
            return fsgFilesToGenerate;
        }

        /**
         * 
         * @return returns the owc Dictionary file
         */
        public String getOWCDicFileToGenerate() {
            return dicFileToGenerate;
        }
    }
}

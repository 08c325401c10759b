package com.sec.vsf.hybrid.cmd;

import com.samsung.plmgen.BuildCmd;

/**
 * Asks the engines to (re)build their models for a locale ("en_US" form). The flags are those of
 * com.samsung.plmgen.PLMGenConstants.Flags: 0 at init, 1 for a PLM sync, 15 to clear all data.
 */
public class ConfigureCmd extends Cmd {

    private final String mLocale;
    private final int mConfigFlags;
    private final BuildCmd.ModelType mModelType;
    private final boolean mOWCModelsAlongWithSVoice;

    public ConfigureCmd(String locale, int configFlags, BuildCmd.ModelType modelType,
            boolean owcModelsAlongWithSVoice) {
        mLocale = locale;
        mConfigFlags = configFlags;
        mModelType = modelType;
        mOWCModelsAlongWithSVoice = owcModelsAlongWithSVoice;
    }

    public String getLocale() {
        return mLocale;
    }

    public int getConfigFlags() {
        return mConfigFlags;
    }

    public BuildCmd.ModelType getModelType() {
        return mModelType;
    }

    public boolean isOWCModelsGenerationEnabledAlongWithSVoice() {
        return mOWCModelsAlongWithSVoice;
    }

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).configure(this);
        }
    }

    public interface Executor {
        void configure(ConfigureCmd cmd);
    }
}

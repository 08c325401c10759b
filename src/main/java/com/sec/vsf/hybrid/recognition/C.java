package com.sec.vsf.hybrid.recognition;

import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.PLMGenConstants;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Constants of SHL.
 */
public class C {

    public static class Locale {

        /**
         * The locales PLM generation serves (Latin and non-Latin), in "en_US" form.
         */
        private static final String[] SUPPORTED = { "en_US", "en_GB", "en_IN", "fr_FR", "es_US",
                "pt_BR", "ru_RU", "it_IT", "de_DE", "es_ES", "ko_KR", "zh_CN", "zh_TW", "ja_JP",
                "zh_HK", "zh_SG" };

        public static HashSet<String> getSupportedLocaleSet() {
            return new HashSet<String>(Arrays.asList(SUPPORTED));
        }

        /**
         * "en_US" becomes "en-US".
         */
        public static String toSVoiceLocale(String locale) {
            return locale.replace('_', '-');
        }
    }

    public static class Config {

        /**
         * The engine config file of a model type, e.g. "config_list.txt"; the names are kept in
         * PLMGenConstants, which PLM generation reads too.
         */
        public static String getConfigFile(BuildCmd.ModelType type) {
            return PLMGenConstants.Config.getConfigFile(type);
        }
    }
}

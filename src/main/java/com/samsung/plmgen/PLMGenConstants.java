/*
 * Holds shared constants: a lookup from each BuildCmd.ModelType to its config file name, filled by
 * a static block, plus plain int flag values grouped into nested classes.
 */
package com.samsung.plmgen;

import android.util.SparseArray;

public class PLMGenConstants {
    public static class Config {
        /**
         * Keyed by ModelType ordinal, with capacity set to the number of enum values.
         */
        private static final SparseArray<String> mConfigFileMap = new SparseArray<>(BuildCmd.ModelType.values().length);
        private static final String CONFIG_FILE_PREFIX = "config";
        private static boolean isMapCreated = false;

        static {
            createMap();
        }

        private static void createMap() {
            // Each name is the prefix, an optional suffix and ".txt", e.g. SVOICE gives
            // "config.txt" and OWC gives "config_owc.txt".
            mConfigFileMap.put(BuildCmd.ModelType.SVOICE.ordinal(), CONFIG_FILE_PREFIX + ".txt");
            mConfigFileMap.put(BuildCmd.ModelType.OWC.ordinal(), CONFIG_FILE_PREFIX + "_owc" + ".txt");
            mConfigFileMap.put(BuildCmd.ModelType.LIST_COMMAND.ordinal(), CONFIG_FILE_PREFIX + "_list" + ".txt");
            mConfigFileMap.put(BuildCmd.ModelType.CARMODE.ordinal(), CONFIG_FILE_PREFIX + "_carmode" + ".txt");
            mConfigFileMap.put(BuildCmd.ModelType.OWA.ordinal(), CONFIG_FILE_PREFIX + "_owa" + ".txt");
            isMapCreated = true;
        }

        public static String getConfigFile(BuildCmd.ModelType type) {
            if (!isMapCreated)
                createMap();
            // A ModelType with no entry returns null from SparseArray.get, and a null type throws
            // NullPointerException at ordinal().
            return mConfigFileMap.get(type.ordinal());
        }
    }

    public static class Flags {
        public static final int CLEAR_DATA = 15;

        public static class Trigger {
            public static final int SHL_INIT_CONFIG = 0;
            public static final int PLM_SYNC_CONFIG = 1;
        }

        public static class State {
            public static final int ERROR = -1;
            public static final int SUCCESS_N_KEEP_OLD_MODELS = 0;
            public static final int SUCCESS_N_LOAD_MODELS = 1;
        }
    }
}

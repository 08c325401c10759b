/*
 * Loads the ko_KR language pack's native tool library when the class is initialized and forwards
 * the NLUPLMGenTool calls to its static native methods. It makes a single attempt at
 * libs/libNLUPLMGenToolkoKR.so under the pack path, with no arm64-v8a fallback and no separate G2P
 * library.
 */
package com.samsung.plmgen;

import android.util.Log;

import java.io.File;
import java.util.Locale;

class NLUPLMGenToolkoKR implements NLUPLMGenTool {
    private static final String TAG = "NLUPLMGenToolkoKR";
    private static final String LIBS = "libs";
    private static final String LIB_NLU_koKR = "libNLUPLMGenToolkoKR.so";

    /**
     * Holds the last code from init, run or exit, and 0xFF (255) until one of them runs.
     */
    private int ret = 0xFF;                        //Return value for the methods below

    static {
        // Locale.KOREA.toString() yields "ko_KR", the key passed to getLangPackPath.
        String lang = Locale.KOREA.toString();
        String space = PLMGenManager.getLangPackPath(lang);        //Language pack path
        String libNlu = space + File.separator + LIBS + File.separator + LIB_NLU_koKR;

        try {
            Log.i(TAG, "PocketSphinxEngine:Trying to load " + LIB_NLU_koKR);
            System.load(libNlu);
            Log.i(TAG, "PocketSphinxEngine:loading " + LIB_NLU_koKR + " done");
        } catch (UnsatisfiedLinkError ule) {
            // The failure is only logged, together with the pack path, so the class still
            // initializes; any later native call then throws UnsatisfiedLinkError because nothing
            // is bound.
            Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load " + LIB_NLU_koKR + " : " + ule.getMessage());
            Log.e(TAG, "Language Pack Path : " + space);
        }
    }

    @Override
    public int initNLUPLMGenTool(String cfgPath) {
        // Stores and returns native init's code; ret keeps it until the next wrapper call
        // overwrites it.
        ret = init(cfgPath);
        return ret;
    }

    @Override
    public int runNLUPLMGenTool(String json, String plmGenMode, String plmDBFile) {
        ret = run(json, plmGenMode, plmDBFile);
        return ret;
    }

    @Override
    public int exitNLUPLMGenTool() {
        ret = exit();
        return ret;
    }

    @Override
    public String getVersionNLUPLMGenTool() {
        return getVersion();
    }

    /* Call this method once to initialize the engines */
    public static final native int init(String confPath);

    public static final native int run(String json, String plmGenMode, String plmDBFile);

    /* Call this method to exit the engine */
    public static final native int exit();

    /* Call this method to get the Version of the engines */
    public static final native String getVersion();
}

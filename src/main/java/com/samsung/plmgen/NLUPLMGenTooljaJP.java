/*
 * Binds the ja_JP language pack's native libraries to Java and exposes them through the
 * NLUPLMGenTool interface. When the class is first initialized, a static block asks
 * PLMGenManager.getLangPackPath for the pack directory and loads two shared libraries from its
 * libs folder, the NLU tool first and then the G2P library. Each load falls back to a
 * libs/arm64-v8a subfolder. The interface methods only forward to static native methods of this
 * class, so every instance reaches the same native entry points.
 */
package com.samsung.plmgen;

import android.util.Log;

import java.io.File;
import java.util.Locale;

class NLUPLMGenTooljaJP implements NLUPLMGenTool {
    private static final String TAG = "NLUPLMGenTooljaJP";
    private static final String LIBS = "libs";
    private static final String LIB_NLU_JaJP = "libNLUPLMGenTooljaJP.so";

    /**
     * Records the code returned by the last init, run or exit wrapper call and reads 0xFF (255)
     * before any of them runs; since the natives are static, this per-instance copy is all an
     * instance keeps.
     */
    private int ret = 0xFF;                        //Return value for the methods below

    static {
        // Locale.JAPAN.toString() gives "ja_JP", the key for getLangPackPath; with a pack path P,
        // the first try is P/libs/libNLUPLMGenTooljaJP.so.
        String lang = Locale.JAPAN.toString();
        String space = PLMGenManager.getLangPackPath(lang);        //Language pack path
        String libNlu = space + File.separator + LIBS + File.separator + LIB_NLU_JaJP;

        // System.load takes an absolute file path. The UnsatisfiedLinkError is caught so that
        // class initialization still completes when a library is missing; the first call to a
        // native method left unbound then throws UnsatisfiedLinkError instead.
        try {
            Log.i(TAG, "PocketSphinxEngine:Trying to load : " + libNlu);
            System.load(libNlu);
            Log.i(TAG, "PocketSphinxEngine:loading " + libNlu + " done");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for NLUPLMGenTooljaJP : " + libNlu);
            // Second try is the same file one level deeper, e.g.
            // P/libs/arm64-v8a/libNLUPLMGenTooljaJP.so; if this also fails it is only logged.
            libNlu = space + File.separator + LIBS + File.separator + "arm64-v8a" + File.separator + LIB_NLU_JaJP;

            try {
                Log.i(TAG, "PocketSphinxEngine:Trying to load : " + libNlu);
                System.load(libNlu);
                Log.i(TAG, "PocketSphinxEngine:loading " + libNlu + " done");
            } catch (UnsatisfiedLinkError ule32) {
                Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for NLUPLMGenTooljaJP : " + libNlu);
            }
        }

        // The G2P library is attempted whatever happened to the NLU load above, in the same libs
        // then libs/arm64-v8a order.
        String libG2p = space + File.separator + LIBS + File.separator + "libG2PjaJP.so";
        try {
            Log.i(TAG, "PocketSphinxEngine:Trying to load : " + libG2p);
            System.load(libG2p);
            Log.i(TAG, "PocketSphinxEngine:loading " + libG2p + " done");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for G2PjaJP : " + libG2p);
            libG2p = space + File.separator + LIBS + File.separator + "arm64-v8a" + File.separator + "libG2PjaJP.so";

            try {
                Log.i(TAG, "PocketSphinxEngine:Trying to load : " + libG2p);
                System.load(libG2p);
                Log.i(TAG, "PocketSphinxEngine:loading " + libG2p + " done");
            } catch (UnsatisfiedLinkError ule32) {
                Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for G2PjaJP : " + libG2p);
            }
        }
    }

    @Override
    public int initNLUPLMGenTool(String cfgPath) {
        ret = init(cfgPath);
        return ret;
    }

    /**
     * The three strings go to native run unchanged, with no null or empty checks on the Java side,
     * and its return code is kept in ret.
     */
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

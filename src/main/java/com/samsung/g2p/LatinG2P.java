/*
 * Base for the per-locale converters. Each subclass loads its own native library through loadLib
 * in a static initializer and implements getG2P. getInstance maps a locale tag to the matching
 * subclass. Because loading happens when a subclass is first initialized, only libraries for the
 * languages actually requested are loaded, once each, and a failed load is not retried.
 */
package com.samsung.g2p;

import android.util.Log;

import com.samsung.plmgen.PLMGenManager;

import java.io.File;
import java.util.ArrayList;

public abstract class LatinG2P {

    /**
     * Returned by subclass getG2P implementations when their library did not load.
     */
    protected final int ERROR = 255;
    protected static String TAG = "G2P";


    protected static boolean loadLib(String lang) {
        String libname;
        String dir;
        String assetDir;
        String libG2P;
        boolean result = true;
        libname = "G2P";
        assetDir = "libs";
        // Underscores are removed from the tag, so "pt_BR" gives libG2PptBR.so, looked up under
        // the language-pack path in a libs folder.
        libG2P = "lib" + libname + lang.replace("_", "") + ".so";

        dir = PLMGenManager.getLangPackPath(lang) + File.separator + assetDir + File.separator + libG2P;
        try {
            Log.i(TAG, "PocketSphinxEngine:Trying to load : " + dir);
            System.load(dir);
            Log.i(TAG, "PocketSphinxEngine:loading " + dir + " done");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for g2p : " + dir);
            result = false;

            //try another
            dir = PLMGenManager.getLangPackPath(lang) + File.separator + assetDir + File.separator + "arm64-v8a" + File.separator + libG2P;
            try {
                Log.i(TAG, "PocketSphinxEngine:Trying to load : " + dir);
                System.load(dir);
                result = true;
                Log.i(TAG, "PocketSphinxEngine:loading " + dir + " done");
            } catch (UnsatisfiedLinkError ule2) {
                Log.e(TAG, "PocketSphinxEngine:WARNING: Could not load library for g2p : " + dir);
                result = false;
            }
        }
        return result;
    }



    public abstract int getG2P(ArrayList<String> wordList, ArrayList<String> outputList, String configStr);

    /**
     * Each call builds a new object. Any tag not listed, including one with different case, falls
     * back to USAG2P, and a null tag throws NullPointerException from the string switch.
     */
    public static synchronized LatinG2P getInstance(String lang) {
        LatinG2P latinG2P;
        switch (lang) {
            case "en_US":
                latinG2P = new G2PenUS();
                break;
            case "en_GB":
                latinG2P = new G2PenGB();
                break;
            case "de_DE":
                latinG2P = new G2PdeDE();
                break;
            case "es_ES":
                latinG2P = new G2PesES();
                break;
            case "es_US":
                latinG2P = new G2PesUS();
                break;
            case "fr_FR":
                latinG2P = new G2PfrFR();
                break;
            case "it_IT":
                latinG2P = new G2PitIT();
                break;
            case "pt_BR":
                latinG2P = new G2PptBR();
                break;
            case "ru_RU":
                latinG2P = new G2PruRU();
                break;
            case "en_IN":
                latinG2P = new G2PenIN();
                break;
            default:
                latinG2P = new USAG2P();
                break;
        }
        return latinG2P;
    }
}

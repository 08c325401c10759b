/*
 * Binds the en_GB native library to getG2P and forwards word lists to the native method only if
 * loading worked.
 */
package com.samsung.g2p;

import java.util.ArrayList;
import java.util.Locale;

public class G2PenGB extends LatinG2P {

    /**
     * Locale.UK.toString() is "en_GB", so loadLib looks for libG2PenGB.so. This runs once per
     * class initialization.
     */
    private static boolean isLibLoaded = LatinG2P.loadLib(Locale.UK.toString());

    public final native int makeDictWithoutFileReading(ArrayList<String> wordList, ArrayList<String> outputList, String configStr);

    @Override
    public int getG2P(ArrayList<String> wordList, ArrayList<String> outputList, String configStr) {
        int result = ERROR;
        if (isLibLoaded) {
            result = makeDictWithoutFileReading(wordList, outputList, configStr);
        }

        return result;
    }
}

/*
 * Binds the it_IT native library to getG2P and calls the native method only after a successful
 * load.
 */
package com.samsung.g2p;

import java.util.ArrayList;
import java.util.Locale;

public class G2PitIT extends LatinG2P {

    /**
     * Locale.ITALY.toString() is "it_IT", so loadLib looks for libG2PitIT.so. This happens once
     * per class initialization.
     */
    private static boolean isLibLoaded = LatinG2P.loadLib(Locale.ITALY.toString());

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

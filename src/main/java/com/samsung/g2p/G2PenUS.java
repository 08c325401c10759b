/*
 * Binds the en_US native library to getG2P and calls the native method only if that library
 * loaded.
 */
package com.samsung.g2p;

import java.util.ArrayList;
import java.util.Locale;

public class G2PenUS extends LatinG2P {
    /**
     * Locale.US.toString() is "en_US", which loadLib turns into libG2PenUS.so. It is evaluated
     * once, at class initialization.
     */
    private static boolean isLibLoaded = LatinG2P.loadLib(Locale.US.toString());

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

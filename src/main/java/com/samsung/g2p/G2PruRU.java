/*
 * Binds the ru_RU native library to getG2P and calls the native method only when that library
 * loaded.
 */
package com.samsung.g2p;

import java.util.ArrayList;

public class G2PruRU extends LatinG2P {

    /**
     * loadLib looks for libG2PruRU.so. The flag is set once, at class initialization, and never
     * retried.
     */
    private static boolean isLibLoaded = LatinG2P.loadLib("ru_RU");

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

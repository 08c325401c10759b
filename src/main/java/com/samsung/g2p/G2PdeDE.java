/*
 * Binds the de_DE native library to LatinG2P's getG2P and forwards word lists to this class's
 * native method only when the load succeeded.
 */
package com.samsung.g2p;

import java.util.ArrayList;

public class G2PdeDE extends LatinG2P {

    /**
     * Set once, when the class is first initialized, and never retried.
     */
    private static boolean isLibLoaded = LatinG2P.loadLib("de_DE");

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

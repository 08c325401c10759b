package com.samsung.g2p;

import java.util.ArrayList;

/**
 * Fallback for locales without their own G2P: uses the US English library.
 */
public class USAG2P extends LatinG2P {

    @Override
    public int getG2P(ArrayList<String> wordList, ArrayList<String> outputList, String configStr) {
        return new G2PenUS().getG2P(wordList, outputList, configStr);
    }
}

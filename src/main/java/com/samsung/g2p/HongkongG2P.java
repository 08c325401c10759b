/*
 * Wraps static native conversion calls and unpacks results that hold several alternatives joined
 * by "#!#". getPronunciation converts one line and rejoins the alternatives with
 * "__COMBINATION__". makeDict and makeDictWithoutFileReading call g2pInitByconfig, convert each
 * word, call g2pFiniAll, and add every alternative as its own list entry. All members are static,
 * so callers share any native state.
 */
package com.samsung.g2p;

import java.util.ArrayList;
import java.util.Arrays;

public class HongkongG2P {

    public static final native int initg2p(String model);
    public static final native int finiG2PModel();
    public static final native int g2pprocess(String instr, String outfile);
    public static final native void deleteFlag(String flagfile, String flagstr);

    public static final native int g2pInitByconfig(String bpl);
    public static final native int g2pFiniAll();
    public static final native String g2pBystring(String in);


    public static final String getPronunciation(String inputLine, String configStr) {
        String result = "";
        String COMBINATION_DELIM = "__COMBINATION__";


        // Nothing here calls g2pInitByconfig or g2pFiniAll, in contrast with the list methods. A
        // null result fails at contains.
        String tmpResult = g2pBystring(inputLine);

        if (tmpResult.contains("#!#")) {
            String delim = "#!#";
            // The split is literal because "#!#" holds no regex metacharacters. Trailing empty
            // strings are discarded, so "p#!#q#!#" yields "p__COMBINATION__q".
            String[] tokens = tmpResult.split(delim);
            int i = 0;
            for (String tok : tokens) {
                if (i == 0) {
                    result = tok;
                } else {
                    result = result + COMBINATION_DELIM + tok;
                }
                i++;
            }
        } else {
            result = tmpResult;
        }

        return result;
    }

    public static final ArrayList<String> makeDict(ArrayList<String> wordList, String configStr) {
        ArrayList<String> outputList = new ArrayList<>();



        g2pInitByconfig(configStr);
        for (String word : wordList) {
            String tmpResult = g2pBystring(word);
            if (tmpResult.contains("#!#")) {
                String delim = "#!#";
                String[] tokens = tmpResult.split(delim);
                // Splitting flattens alternatives into separate entries, so "p#!#q" adds two items
                // and the output no longer matches wordList position by position.
                outputList.addAll(Arrays.asList(tokens));
            } else {
                outputList.add(tmpResult);
            }
        }
        g2pFiniAll();

        return outputList;
    }

    /**
     * Appends to the caller's outputList without clearing it and returns 1.
     */
    public static final int makeDictWithoutFileReading(ArrayList<String> wordList, ArrayList<String> outputList, String configStr) {
        int result = 1;


        g2pInitByconfig(configStr);
        for (String word : wordList) {
            String tmpResult = g2pBystring(word);
            if (tmpResult.contains("#!#")) {
                String delim = "#!#";
                String[] tokens = tmpResult.split(delim);
                outputList.addAll(Arrays.asList(tokens));
            } else {
                outputList.add(tmpResult);
            }
        }
        g2pFiniAll();
        return result;
    }

}

/*
 * Checks that a recognizer configuration's grammar and dictionary files agree before the
 * configuration is used. validate takes the "-fsg" and "-dict" paths from the Config and loads the
 * dictionary into a word-to-pronunciation map. It then scans the grammar's TRANSITION lines and
 * looks up each transition's word. It returns the same Config object when everything matches, and
 * null on a missing file, read error, short TRANSITION line or unknown word.
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

import android.util.Log;

import com.asr.pocketsphinx.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ModelSanityCheck {
    static final String TAG = "ModelSanityCheck";
    static final int INDEX_DICT_GRAPHEME = 0;
    static final int INDEX_DICT_PHONEME = 1;
    static final int INDEX_FSG_GRAPHEME = 4;

    // Returns the config if every word in the FSG transitions has a dictionary entry, otherwise null
    public static Config validate(final Config c) {
        if (c == null)
        {
            Log.d(TAG, "config(c) is null");
            return null;
        }
        long timeStart = System.nanoTime();

        // Both paths must name existing files; if either is missing, null is returned before any
        // reading.
        File fsgFile = new File(c.getString("-fsg"));
        File dictFile = new File(c.getString("-dict"));
        if (!fsgFile.exists() || !dictFile.exists()) {
            Log.d(TAG, "fsg/dict doesnot exist!");
            return null;
        }
        String line;
        HashMap<String, String> g2p = new HashMap<String, String>();
        String[] tok;
        boolean dictionaryUpdated = false;
        try {

            BufferedReader dictReader = new BufferedReader(new FileReader(dictFile));
            try {
            while ((line = dictReader.readLine()) != null) {
                tok = line.split("\t");// differs from fsg file
                // sanity
                if (tok == null || tok.length < 2 || tok[1].trim().isEmpty()) {
                    Log.w(TAG, "Bad dict entry: " + line);
                    continue;
                }

                // A later entry for the same word replaces the earlier one in the map.
                g2p.put(tok[0], tok[1]); // words may be duplicated
            }

            } finally {
                dictReader.close();
            }
            // Set only when the whole dictionary was read; after a read error it stays false and
            // the method returns null.
            dictionaryUpdated = true;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dictionaryUpdated) {
            boolean fsgSane = true;
            try {
                BufferedReader fsgReader = new BufferedReader(new FileReader(fsgFile));
                try {
                while ((line = fsgReader.readLine()) != null) {
                    tok = line.split(" "); // delimiter diff from dict file
                    // sanity
                    if (tok != null && tok.length > 0) {
                        // Only TRANSITION lines, matched in any case, are checked; all other lines
                        // are ignored.
                        if (tok[0].equalsIgnoreCase("TRANSITION")) {
                            // "TRANSITION 0 1" has three tokens and fails. A four-token line
                            // passes without a lookup. With five or more tokens, the fifth must be
                            // a dictionary word, as "hello" must be in "TRANSITION 0 1 1 hello".
                            if (tok.length < 4) {
                                Log.e(TAG, "FSG Length mismatch in " + line);
                                fsgSane = false;
                                break;
                            }
                            if (tok.length >= 5) {
                                if (g2p.get(tok[4]) == null) {
                                    Log.e(TAG, "No phoneme found for " + tok[4]);
                                    fsgSane = false;
                                    break;
                                }
                            }

                        }
                    }
                }
                } finally {
                    fsgReader.close();
                }
                if (fsgSane) {
                    // Nanoseconds divided by 1,000,000 give whole milliseconds, so 3,500,000 ns is
                    // logged as 3 ms.
                    long timeTakenForSanity = (System.nanoTime() - timeStart) / 1000000;
                    Log.d(TAG,
                            "dict & fsg files are matched, time taken for sanity : " + timeTakenForSanity + "ms");
                    return c;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}

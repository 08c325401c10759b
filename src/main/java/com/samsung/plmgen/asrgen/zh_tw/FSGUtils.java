/*
 * Rewrites and scans line-based grammar files as UTF-8 text. The changeSlot variants copy an input
 * file to an output file line by line. Each line that contains a slot marker is replaced by one
 * line per replacement word, and each new line keeps the text that came before the marker. The
 * deprecated variant uses contains to pick which marker in a list matches. extractWord and
 * extractWordWithFile collect the distinct fifth space-separated tokens of TRANSITION lines that
 * are not slot references. The methods share no state, and each call opens and closes its own
 * streams.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FSGUtils {

    /**
     * Returns the index of the first entry in slot, in list order, that occurs as a substring of
     * line, or -1 when none does, which includes an empty slot list.
     */
    public static int contains(String line, ArrayList<String> slot) {
        int pos = -1;
        for (int i = 0; i < slot.size() ; i++) {
            if (line.contains(slot.get(i))) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns 0 after the whole file is copied. Returns 5 when either marker is null, in which
     * case nothing is read or written, or when any read, write or close fails. Only map keys are
     * written and values are ignored; key order follows HashMap iteration, which is unspecified.
     */
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String, String> appWord, String slotApp,
                                 HashMap<String, String> contactWord, String slotContact) {
        int flag = 5;
        if (slotApp != null && slotContact != null) {
            // The writer is opened inside the reader's try, so a missing input file leaves the
            // output file untouched, while a readable input truncates any existing output.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile),
                                                                                  StandardCharsets.UTF_8))) {
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile),
                                                                                   StandardCharsets.UTF_8))) {
                    String tmpLine;
                    while ((tmpLine = reader.readLine()) != null) {
                        // The app marker is tested first, so a line holding both markers expands
                        // only app names. When the app map is empty, the line falls through to the
                        // contact test or is copied unchanged.
                        if (tmpLine.contains(slotApp) && appWord.size() > 0) {
                            // Write app names
                            String containSlot = slotApp;
                            // split treats the marker as a regular expression, whereas contains
                            // matched it literally. Example: "TRANSITION 0 1 1 slot_app" with
                            // marker "slot_app" and keys "a" and "b" becomes "TRANSITION 0 1 1 a"
                            // and "TRANSITION 0 1 1 b"; any text after the marker is dropped.
                            String front = tmpLine.split(containSlot)[0];
                            for (String line : appWord.keySet()) {
                                writer.write(front + line + "\n");
                            }
                        } else if (tmpLine.contains(slotContact) && contactWord.size() > 0) {
                            // Write contacts
                            String containSlot = slotContact;
                            String front = tmpLine.split(containSlot)[0];
                            for (String line : contactWord.keySet()) {
                                writer.write(front + line + "\n");
                            }
                        } else {
                            // readLine strips line terminators, so every output line ends with
                            // "\n" whatever the input's line endings were.
                            writer.write(tmpLine + "\n");
                        }
                    }
                    // This is set before the writer's try closes the writer, so a failure while
                    // flushing on close still reaches the catch, which resets the result to 5.
                    flag = 0;
                }
            }  catch (IOException e) {
                e.printStackTrace();
                flag = 5;
            }
        }
        return flag;
    }


    /**
     * Performs the same copy as the six-argument overload with only the contact marker and map:
     * returns 5 when the marker is null or I/O fails, and 0 otherwise.
     */
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String, String> contactWord, String slotContact) {
        int flag = 5;
        if (slotContact != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile),
                                                                                  StandardCharsets.UTF_8))) {
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile),
                                                                                   StandardCharsets.UTF_8))) {
                    String tmpLine;
                    while ((tmpLine = reader.readLine()) != null) {
                        if (tmpLine.contains(slotContact) && contactWord.size() > 0) {
                            // Write contacts
                            String containSlot = slotContact;
                            String front = tmpLine.split(containSlot)[0];
                            for (String line : contactWord.keySet()) {
                                writer.write(front + line + "\n");
                            }
                        } else {
                            writer.write(tmpLine + "\n");
                        }
                    }
                    flag = 0;
                }
            }  catch (IOException e) {
                e.printStackTrace();
                flag = 5;
            }
        }
        return flag;
    }

    /**
     * Failures are only printed and the caller gets no result. slot.get(i) is the marker whose
     * replacements are list.get(i).
     */
    @Deprecated
    public static void changeSlot(String fsgFile, String outFsgFile,
                                        ArrayList<String> slot,
                                        ArrayList<ArrayList<String>> list) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile),
                                                                              StandardCharsets.UTF_8))) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile),
                                                                               StandardCharsets.UTF_8))) {
                String tmpLine;
                while ((tmpLine = reader.readLine()) != null) {
                    // Only the first matching marker in slot order is expanded on a line.
                    int idx = contains(tmpLine, slot);
                    // A marker without a matching replacement list leaves the line copied
                    // unchanged, and an empty replacement list removes the line.
                    if (idx != -1 && idx <= list.size() - 1) {
                        String front = tmpLine.split(slot.get(idx))[0];
                        for (int i = 0; i < list.get(idx).size(); i++) {
                            writer.write(front + list.get(idx).get(i) + "\n");
                        }
                    } else {
                        writer.write(tmpLine + "\n");
                    }
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the distinct words in unspecified order. An I/O failure is printed and the words
     * gathered before it are still returned, so a missing file yields an empty list.
     */
    public static ArrayList<String> extractWord(String fsgFile) {
        ArrayList<String> finalWordList = new ArrayList<String>();
        List<String> wordList = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile),
                                                                              StandardCharsets.UTF_8))) {
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                // Extract original word from fsg file
                if (tmpLine.contains("TRANSITION")) {
                    // Splitting on a single space means consecutive spaces produce empty tokens
                    // that move the word away from index 4. "TRANSITION" may appear anywhere on
                    // the line.
                    String[] transNode = tmpLine.split(" ");
                    // Lines with fewer than five tokens, and tokens naming a slot, are skipped, so
                    // only literal words are collected.
                    if (transNode.length < 5 || transNode[4].contains("slot_")) {
                        continue;
                    } else {
                        wordList.add(transNode[4]);
                    }
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }
        // The HashSet drops duplicates but loses the order of the file.
        Set<String> uniqWordList = new HashSet<>(wordList);

        finalWordList.addAll(new ArrayList<String>(uniqWordList));

        return finalWordList;
    }

    /**
     * Writes the same unique words as extractWord, one per line. Returns 0 on success and 5 after
     * an I/O failure.
     */
    @Deprecated
    public static int extractWordWithFile(String fsgFile, String output) {
        // The old output is deleted before the input is opened, so a missing input leaves no
        // output file and the method returns 5.
        if ((new File(output)).exists()) {
            (new File(output)).delete();
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile),
                                                                              StandardCharsets.UTF_8))) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output),
                                                                               StandardCharsets.UTF_8))) {
                String tmpLine;
                List<String> wordList = new ArrayList<String>();
                while ((tmpLine = reader.readLine()) != null) {
                    // Extract original word from fsg file
                    if (tmpLine.contains("TRANSITION")) {
                        String[] transNode = tmpLine.split(" ");
                        if (transNode.length < 5 || transNode[4].contains("slot_")) {
                            continue;
                        } else {
                            wordList.add(transNode[4]);
                        }
                    }
                }

                // Words are written only after the whole input has been read; because the writer
                // was already opened, a read failure leaves an empty output file.
                Set<String> uniqWordList = new HashSet<String>(wordList);
                // Write original word to file
                for (int i = 0; i < uniqWordList.size(); i++) {
                    writer.write((String) uniqWordList.toArray()[i] + "\n");
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();
            return 5;
        }
        return 0;

    }

}

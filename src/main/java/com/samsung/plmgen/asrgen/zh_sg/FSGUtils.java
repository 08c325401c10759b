/*
 * Rewrites FSG grammar text files by expanding slot lines into one line per vocabulary word, and
 * collects the fifth space-separated field of TRANSITION lines as a deduplicated word list. Each
 * expansion method reads the input line by line in UTF-8 and writes to an output file that it
 * truncates. On a slot line it keeps the text before the first slot occurrence and writes a word
 * in place of the slot and everything after it. Lines without a slot are copied unchanged. The
 * int-returning methods report 0 for success and 5 for a null slot or an I/O failure, after which
 * the output may be partly written.
 */
package com.samsung.plmgen.asrgen.zh_sg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"StringConcatenationInLoop", "UnusedAssignment"})
class FSGUtils {
    // Returns the index of the first slot entry that occurs anywhere in the line as a substring,
    // or -1 when none does, so the list order decides which slot wins when a line holds several.
    public static int contains(String line, ArrayList<String> slot) {
        int index = -1;
        for (int i = 0; i < slot.size(); i++) {
            if (line.contains(slot.get(i))) {
                return i;
            }
        }
        return index;
    }

    // slot是插槽词语
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String, String> appWord, String slotApp, HashMap<String, String> contactWord, String slotContact) {
        String tmpLine;
        int ret = 0;
        // Returns before any file is opened, so no output file is created or truncated.
        if (slotApp == null || slotContact == null) {
            return 5;
        }
        try (BufferedReader fsg = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
                BufferedWriter outFsg = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            while ((tmpLine = fsg.readLine()) != null) {
                // The app slot is tested first, so a line containing both slots is expanded only
                // with app words. An empty map makes the line fall through to the contact test or
                // be copied. For example, "TRANSITION 0 1 0.5 slot_app" with slotApp "slot_app"
                // and keys alpha and beta yields "TRANSITION 0 1 0.5 alpha" and "TRANSITION 0 1
                // 0.5 beta".
                if (tmpLine.contains(slotApp) && appWord.size() > 0) {
                    String containSlot = slotApp;
                    String front = tmpLine.split(containSlot)[0];
                    // Only the keys are written and the map values are ignored; the lines come out
                    // in HashMap iteration order, not insertion order.
                    for (String line : appWord.keySet()) {
                        outFsg.write(front + line + "\n");
                    }
                } else if (tmpLine.contains(slotContact) && contactWord.size() > 0) {
                    String containSlot = slotContact;
                    String front = tmpLine.split(containSlot)[0];
                    for (String line : contactWord.keySet()) {
                        outFsg.write(front + line + "\n");
                    }
                } else {
                    outFsg.write(tmpLine + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = 5;
        }
        return ret;
    }

    // slot是插槽词语
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String, String> contactWord, String slotContact) {
        String tmpLine;
        int ret = 0;
        if (slotContact == null) {
            return 5;
        }
        try (BufferedReader fsg = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
                BufferedWriter outFsg = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            while ((tmpLine = fsg.readLine()) != null) {
                // Same expansion as the two-slot version, limited to the contact slot; an empty
                // map leaves the slot line as it is.
                if (tmpLine.contains(slotContact) && contactWord.size() > 0) {
                    String containSlot = slotContact;
                    String front = tmpLine.split(containSlot)[0];
                    for (String line : contactWord.keySet()) {
                        outFsg.write(front + line + "\n");
                    }
                } else {
                    outFsg.write(tmpLine + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = 5;
        }
        return ret;
    }

    // slot是插槽词语
    @Deprecated
    public static void changeSlot(String fsgFile, String outFsgFile, ArrayList<String> slot, ArrayList<ArrayList<String>> list) {
        String tmpLine;
        try (BufferedReader fsg = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
                BufferedWriter outFsg = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            while ((tmpLine = fsg.readLine()) != null) {
                int idx = contains(tmpLine, slot);
                // Slot i is paired with word list i. A matching slot with no list at its index
                // leaves the line unchanged, while an empty list at that index drops the line from
                // the output.
                if (idx != -1 && idx <= list.size() - 1) {
                    String containSlot = slot.get(idx);
                    String front = tmpLine.split(containSlot)[0];
                    for (int i = 0; i < list.get(idx).size(); i++) {
                        outFsg.write(front + list.get(idx).get(i) + "\n");
                    }
                } else {
                    outFsg.write(tmpLine + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 捞出fsg上TRANSITION行中除slot_外的所有目标词汇（去重）
    public static ArrayList<String> extractWord(String fsgFile) {
        String tmpLine;
        ArrayList<String> finalWordList = new ArrayList<>();
        List<String> wordList = new ArrayList<>();
        try (BufferedReader fsg = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"))) {
            while ((tmpLine = fsg.readLine()) != null) {
                if (tmpLine.contains("TRANSITION")) {
                    String[] transNode = tmpLine.split(" ");
                    // Fields are split on single spaces, so "TRANSITION 0 1 0.5 hello" gives
                    // "hello". Lines with fewer than five fields are skipped, and TRANSITION may
                    // appear anywhere in the line.
                    if (transNode.length >= 5) {
                        if (!transNode[4].contains("slot_")) {
                            wordList.add(transNode[4]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // On a read failure the words gathered before it are still returned.
            e.printStackTrace();
        }
        // Deduplication through a HashSet leaves the result in no particular order.
        finalWordList.addAll(new ArrayList<>(new HashSet<>(wordList)));
        return finalWordList;
    }

    // 捞出fsg上TRANSITION行中除slot_外的所有目标词汇，去重后每行一个写入output
    @Deprecated
    public static int extractWordWithFile(String fsgFile, String output) {
        String tmpLine;
        if (new File(output).exists()) {
            new File(output).delete();
        }
        try (BufferedReader fsg = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
             BufferedWriter foutFsg = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"))) {
            List<String> wordList = new ArrayList<>();
            while ((tmpLine = fsg.readLine()) != null) {
                if (tmpLine.contains("TRANSITION")) {
                    String[] transNode = tmpLine.split(" ");
                    if (transNode.length >= 5) {
                        if (!transNode[4].contains("slot_")) {
                            wordList.add(transNode[4]);
                        }
                    }
                }
            }
            Set<String> uniqWordList = new HashSet<>(wordList);
            // Each distinct word is written once on its own line, in the set's iteration order.
            for (int i = 0; i < uniqWordList.size(); i++) {
                foutFsg.write((String) uniqWordList.toArray()[i] + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 5;
        }
        // Returns 0 on success and 5 when reading or writing failed.
        return 0;
    }
}

/*
 * Copies and scans text FSG files line by line, reading and writing UTF-8. The changeSlot variants
 * copy the input to the output file, but a line containing a slot marker becomes one line per
 * replacement word, each prefixed with the text before the marker. extractWord collects the
 * distinct fifth fields of TRANSITION lines that are not slot names. The int-returning methods
 * give 0 on success and 5 on a null marker or an I/O failure.
 */
package com.samsung.plmgen.asrgen.ko_kr;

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

class FSGUtils {
    /**
     * Returns the index of the first slot string that occurs anywhere in line, or -1 if none does;
     * for example, line "x slot_app" with slot ["slot_contact","slot_app"] gives 1, and an empty
     * slot list gives -1.
     */
    public static int contains(String line, ArrayList<String> slot) {
        int i = 0;
        do {
            if (i >= slot.size())
                return -1;
            if (line.contains(slot.get(i)))
                return i;
            i++;
        } while (true);
    }
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String,String> appWord, String slotApp, HashMap<String,String> contactWord, String slotContact) {
        // Null markers are rejected before any file is opened, with the same code 5 used for I/O
        // failure.
        if(slotApp == null || slotContact == null)
            return 5;
        try (  BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
               BufferedWriter wfile =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            String tmpLine;
            while ((tmpLine = rfile.readLine()) != null) {
                // The app marker is tested first, so a line holding both markers is expanded with
                // app words only; an empty map leaves the line copied unchanged.
                if (tmpLine.contains(slotApp) && appWord.size()>0) {

                    String containSlot = slotApp;
                    // split treats the marker as a regular expression while contains matches it
                    // literally; for "TRANSITION 0 1 1.0 slot_app" the prefix is "TRANSITION 0 1
                    // 1.0 " and each map key is appended to it, values being ignored and key order
                    // following HashMap iteration.
                    String front = tmpLine.split(containSlot)[0];
                    for (String line : appWord.keySet()) {
                        wfile.write(front + line + "\n");
                    }
                } else if (tmpLine.contains(slotContact) && contactWord.size()>0) {
                    String containSlot = slotContact;
                    String front = tmpLine.split(containSlot)[0];
                    for (String line : contactWord.keySet()) {
                        wfile.write(front + line + "\n");
                    }
                } else {
                    wfile.write(tmpLine + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 5;
        }
        return 0;
    }

    /**
     * Same expansion as the two-slot overload, restricted to the contact marker.
     */
    public static int changeSlot(String fsgFile, String outFsgFile, HashMap<String,String> contactWord, String slotContact) {
        if(slotContact == null)
            return 5;
        try (  BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
               BufferedWriter wfile =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            String tmpLine;
            while ((tmpLine = rfile.readLine()) != null) {
                if (tmpLine.contains(slotContact) && contactWord.size()>0) {
                    String containSlot = slotContact;
                    String front = tmpLine.split(containSlot)[0];
                    for (String line : contactWord.keySet()) {
                        wfile.write(front + line + "\n");
                    }
                } else {
                    wfile.write(tmpLine + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 5;
        }
        return 0;
    }


    @Deprecated
    public static void changeSlot(String fsgFile, String outFsgFile,ArrayList<String> slot, ArrayList<ArrayList<String>> list) {

        try (  BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
               BufferedWriter wfile =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))) {
            String tmpLine;
            while ((tmpLine = rfile.readLine()) != null) {
                int idx = contains(tmpLine,slot);
                // Slot i is paired with list i, so a matched slot with no corresponding list entry
                // leaves the line copied as it is.
                if (idx == -1 || idx > list.size()-1){
                    wfile.write(tmpLine+"\n");
                } else {
                    String containSlot = slot.get(idx);
                    String front = tmpLine.split(containSlot)[0];
                    for (int i=0; i<list.get(idx).size(); ++i) {
                        wfile.write(front + list.get(idx).get(i) + "\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the fifth space-separated field of a TRANSITION line is taken, for example "hello" from
     * "TRANSITION 0 1 0.5 hello". If reading fails, the words gathered so far are still returned.
     */
    public static ArrayList<String> extractWord(String fsgFile) {
        ArrayList<String> finalWordList = new ArrayList<>();
        List<String> wordList = new ArrayList<>();

        try (  BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"))  ) {
            String tmpLine;
            while ((tmpLine = rfile.readLine()) != null) {
                if (tmpLine.contains("TRANSITION")) {
                    String[] transNode = tmpLine.split(" ");
                    if (transNode.length >= 5 && !transNode[4].contains("slot_")) {
                        wordList.add(transNode[4]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Passing through a HashSet drops duplicates, so the returned order is unspecified.
        finalWordList.addAll(new ArrayList<String>(new HashSet<String>(wordList)));
        return finalWordList;


    }

    @Deprecated
    public static int extractWordWithFile(String fsgFile, String output) {
        // Any existing output is deleted before being rewritten, and the method returns 0 even
        // when reading or writing fails.
        if(new File(output).exists())
            new File(output).delete();
        List<String> wordList = new ArrayList<>();


        try (  BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"));
               BufferedWriter wfile =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"))  ) {
            String tmpLine;
            while ((tmpLine = rfile.readLine()) != null) {
                if (tmpLine.contains("TRANSITION")) {
                    String[] transNode = tmpLine.split(" ");
                    if (transNode.length >= 5 && !transNode[4].contains("slot_")) {
                        wordList.add(transNode[4]);
                    }
                }
            }
            Set<String> uniqWordList = new HashSet<>(wordList);
            for (int i =0; i<uniqWordList.size(); ++i) {
                wfile.write((String)uniqWordList.toArray()[i]+"\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

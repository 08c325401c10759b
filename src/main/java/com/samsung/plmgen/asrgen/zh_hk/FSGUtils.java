/*
 * Rewrites grammar text files line by line and gathers words from them. Each changeSlot variant
 * streams a UTF-8 input file to a UTF-8 output file, replacing each line that contains a slot
 * marker with one line per replacement word, each prefixed by the text before the marker; the
 * deprecated variant finds the marker through contains. extractWord and extractWordWithFile read
 * the TRANSITION lines and keep the distinct fifth tokens that do not contain "slot_". The methods
 * share no state: each opens and closes its own files, and each call creates or truncates its
 * output file.
 */
package com.samsung.plmgen.asrgen.zh_hk;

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

class FSGUtils
{

    // Expands each line holding a slot into one line per word, keeping the text before the slot.
    // Returns 0 on success and 5 on a missing slot or an I/O error.
    public static int changeSlot(String fsgFile , String outFsgFile , HashMap<String,String> appWord,String slotApp ,
                                 HashMap<String,String>contactWord,String slotContact) {


        // Both slots are checked before any file is opened, so a null slot leaves the output file
        // untouched.
        if (slotApp == null || slotContact == null) {
            return 5;
        }


        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"))){

            try(BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))){

                String tmpLine;

                while ((tmpLine = reader.readLine()) != null) {

                    // The app slot is tested first, so a line holding both slots is expanded with
                    // app words only; with an empty map the line falls through and is copied
                    // unchanged.
                    if (tmpLine.contains(slotApp) && appWord.size() > 0){
                        String containSlot = slotApp;
                        // split takes the slot as a regular expression and index 0 is the text
                        // before its first match, so for "call <s> now" with slot "<s>" the prefix
                        // is "call " and " now" is dropped.
                        String front = tmpLine.split(containSlot)[0];

                        // Only the map keys are written, in HashMap iteration order, which is
                        // unspecified; the values are ignored.
                        for (String line : appWord.keySet()){
                            writer.write(front + line + "\n");
                        }

                        continue;
                    } else if (tmpLine.contains(slotContact) && contactWord.size()>0) {
                        String containSlot = slotContact;
                        String front = tmpLine.split(containSlot)[0];

                        for (String line : contactWord.keySet()){
                            writer.write(front + line + "\n");
                        }
                        continue;
                    }

                    // Lines without an expandable slot are copied as they are; every output line
                    // ends in \n whatever the input line ending was.
                    writer.write(tmpLine + "\n");

                }

            }
        } catch (IOException e){
            e.printStackTrace();
            return 5;
        }

        return 0;

    }

    // Index of the first slot found in the line, or -1.
    public static int contains(String line , ArrayList<String> slot){

        // Matching is by substring in list order, so with slots ["$a", "$ab"] a line holding "$ab"
        // returns 0.
        for (int i = 0 ; i < slot.size() ; i++){
            if (line.contains(slot.get(i))){
                return i;
            }
        }
        return -1;
    }

    /**
     * Contact-only form of the method above: the same expansion and return codes, with no app slot
     * to test first.
     */
    public static int changeSlot(String fsgFile  , String outFsgFile , HashMap<String,String> contactWord,
                                 String slotContact) {

        if (slotContact == null) {
            return 5;
        }

        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"))){

            try(BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))){

                String tmpLine;

                while ((tmpLine = reader.readLine()) != null) {

                    if (tmpLine.contains(slotContact) && contactWord.size()>0) {
                        String containSlot = slotContact;
                        String front = tmpLine.split(containSlot)[0];

                        for (String line : contactWord.keySet()){
                            writer.write(front + line + "\n");
                        }
                        continue;
                    }

                    writer.write(tmpLine + "\n");

                }

            }
        } catch (IOException e){
            e.printStackTrace();
            return 5;
        }

        return 0;

    }


    /**
     * Pairs slot i with word list i through contains; it returns nothing, so an I/O failure shows
     * only as a printed stack trace and a possibly partial output file.
     */
    @Deprecated
    public static void changeSlot(String fsgFile , String outFsgFile , ArrayList<String> slot,
                                  ArrayList<ArrayList<String>> list){

        String tmpLine;

        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fsgFile), "UTF-8"))){

            try(BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outFsgFile), "UTF-8"))){

                while ((tmpLine = reader.readLine()) != null){

                    int idx = contains(tmpLine , slot);

                    // A matched slot with no list at its index is copied unchanged: with two slots
                    // and one list, a line matching slot 1 is kept because 1 > 0.
                    if (idx != -1 && idx <= list.size()-1){

                        String front = tmpLine.split(slot.get(idx))[0];

                        // Unlike the map-based forms, an empty word list writes nothing here, so
                        // the slot line disappears from the output.
                        for (int i =0 ; i < list.get(idx).size() ; i++){
                            writer.write(front + list.get(idx).get(i) + "\n");
                        }

                    } else {
                        writer.write(tmpLine + "\n");
                    }


                }

            }
        } catch (IOException e){
            e.printStackTrace();
        }


    }


    // Collects the distinct non-slot words of the TRANSITION lines.
    public static ArrayList<String> extractWord(String fsgFile){

        ArrayList<String> finalWordList = new ArrayList<>();

        String tmpLine;
        List<String> wordList = new ArrayList<>();
        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fsgFile),
                        "UTF-8"));){

            while ((tmpLine = reader.readLine()) != null){
                if (tmpLine.contains("TRANSITION")){

                    // Tokens are split on single spaces, so repeated spaces yield empty tokens and
                    // shift positions; for "TRANSITION 0 1 0.5 hello" the word at index 4 is
                    // "hello".
                    String[] transNode = tmpLine.split(" ");

                    if (transNode.length >= 5){
                        // Tokens containing slot_ anywhere are skipped, and lines with fewer than
                        // five tokens add nothing.
                        if (!transNode[4].contains("slot_")){
                            wordList.add(transNode[4]);
                        }
                    }
                }

            }

        } catch (IOException e){
            // After a read error the words gathered so far are still deduplicated and returned, so
            // a failure yields a partial or empty list rather than null.
            e.printStackTrace();
        }

        // HashSet removes duplicates but loses the file order, so the returned order is
        // unspecified.
        Set<String> uniqWordList = new HashSet<>(wordList);
        finalWordList.addAll(new ArrayList<>(uniqWordList));

        return finalWordList;

    }


    /**
     * Collects words the same way as extractWord but writes them one per line to a file instead of
     * returning them.
     */
    @Deprecated
    public static int extractWordWithFile(String fsgFile , String output){

        if (new File(output).exists()){
            new File(output).delete();
        }

        String tmpLine;

        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(fsgFile),
                        "UTF-8"));){

            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(output), "UTF-8"));){

                List<String> wordList = new ArrayList<>();

                while ((tmpLine = reader.readLine()) != null){
                    if (tmpLine.contains("TRANSITION")){

                        String[] transNode = tmpLine.split(" ");

                        if (transNode.length >= 5){
                            if (!transNode[4].contains("slot_")){
                                wordList.add(transNode[4]);
                            }
                        }
                    }

                }

                Set<String> uniqWordList = new HashSet<>(wordList);
                // toArray is rebuilt on each pass; because the set is not changed inside the loop,
                // index i follows the same order every time and each word is written once.
                for (int i = 0; i < uniqWordList.size(); i++) {
                    writer.write(uniqWordList.toArray()[i] + "\n");
                }

            }

        } catch (IOException e){
            e.printStackTrace();
            return 5;
        }

        // Returns 0 on success and 5 when reading or writing fails.
        return 0;
    }

}

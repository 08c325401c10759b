package com.samsung.plmgen.asrgen.zh_sg;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *	Sphinx config utility class.
 */
class SphinxCfgUtils {

    /**
     * Reads the FSG file name from a configuration file.
     *
     * @param fileName The file name to be read.
     * @return The FSG file name.
     */
    public String getFSG(String fileName) {
        // Stays empty when the key is absent or the file cannot be read.
        String res = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
            String tmpLine;

            while ((tmpLine = reader.readLine()) != null) {
                // The tab after the key keeps -fsg2 lines from matching, since their next
                // character is 2.
                if (tmpLine.contains("-fsg\t")) {
                    String[] transNode = tmpLine.split("-fsg\t");
                    if (transNode.length >= 2) {
                        // A # before the key marks the line as commented out. Later matching lines
                        // override earlier ones, so the last one wins.
                        if (!transNode[0].contains("#"))
                            res = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the second FSG file name from a configuration file.
     *
     * @param fileName The file name to be read.
     * @return The FSG file name.
     */
    public String getFSG2(String fileName) {
        // Same rules as getFSG, for the -fsg2 key followed by a tab.
        String res = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
            String tmpLine;

            while ((tmpLine = reader.readLine()) != null) {
                if (tmpLine.contains("-fsg2\t")) {
                    String[] transNode = tmpLine.split("-fsg2\t");
                    if (transNode.length >= 2) {
                        if (!transNode[0].contains("#"))
                            res = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the dictionary file name from a configuration file.
     *
     * @param fileName The file name to be read.
     * @return The dictionary file name.
     */
    public String getDict(String fileName) {
        String res = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
            String tmpLine;

            while ((tmpLine = reader.readLine()) != null) {
                // The key must be followed by whitespace, so the value is whatever follows the first
                // such -dict on the line, trimmed. The last uncommented match wins.
                if (tmpLine.contains("-dict")) {
                    String[] transNode = tmpLine.split("-dict\\s", 2);
                    if (transNode.length >= 2) {
                        if (!transNode[0].contains("#"))
                            res = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

}

/*
 * Scans a whitespace-separated configuration file, read line by line as UTF-8, for one flag and
 * returns the value after it: a grammar path after -fsg, a second one after -fsg2, and a
 * dictionary path after -dict. The last matching line that is not commented out wins. "" is
 * returned when the flag never appears or the file cannot be opened. Each call opens and closes
 * the file itself.
 */
package com.samsung.plmgen.asrgen.zh_cn;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class SphinxCfgUtils {
    public String getFSG(String cfgDir) {
        String fsgName = "";
        try {
            try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(cfgDir), "UTF-8"))) {
                String tmpLine;
                String transNode[];
                while ((tmpLine = bufReader.readLine()) != null) {
                    // The tab after the flag keeps lines with "-fsg2" from matching here, because
                    // a "2" follows the flag there rather than a tab.
                    if (tmpLine.contains("-fsg\t")) {
                        transNode = tmpLine.split("-fsg\t");
                        // A # anywhere before the flag marks the line as commented out. For
                        // example, "#-fsg\tgrammar.fsg" is ignored, while "-fsg\tgrammar.fsg"
                        // yields "grammar.fsg".
                        if (transNode.length >= 2 && !transNode[0].contains("#")) {
                            fsgName = transNode[1].trim();
                        }
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable file is printed, and the result is "" unless a match was
                // read before the failure.
                e.printStackTrace();
            }
            return fsgName;
        }
        catch (Throwable ex)
        {
            throw ex;
        }
    }

    public String getFSG2(String cfgDir) {
        String fsgName = "";
        try {
            try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(cfgDir), "UTF-8"))) {
                String tmpLine;
                String transNode[];
                while ((tmpLine = bufReader.readLine()) != null) {
                    if (tmpLine.contains("-fsg2\t")) {
                        transNode = tmpLine.split("-fsg2\t");
                        // Same comment rule as for -fsg: a # before the flag drops the line.
                        if (transNode.length >= 2 && !transNode[0].contains("#")) {
                            fsgName = transNode[1].trim();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fsgName;
        }
        catch (Throwable ex)
        {
            throw ex;
        }
    }

    public String getDict(String cfgDir) {
        String dictName = "";
        try {
            try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(cfgDir), "UTF-8"))) {
                String tmpLine;
                String transNode[];
                while ((tmpLine = bufReader.readLine()) != null) {
                    // Matched on any whitespace after the flag, so a longer token such as
                    // "-dictcase" does not match, and trim removes the whitespace separator.
                    if (tmpLine.contains("-dict")) {
                        // The lookahead leaves the whitespace in transNode[1], and trim strips it.
                        // A line with "-dictcase" still passes the contains check, but split
                        // returns one element, so the length check rejects it.
                        transNode = tmpLine.split("-dict(?=\\s)");
                        if (transNode.length >= 2 && !transNode[0].contains("#")) {
                            dictName = transNode[1].trim();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return dictName;
        }
        catch (Throwable ex)
        {
            throw ex;
        }
    }
}

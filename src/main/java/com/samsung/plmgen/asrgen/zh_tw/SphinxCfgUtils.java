/*
 * Pulls file names out of a tab-separated decoder configuration file by scanning each line for an
 * option key followed by a tab and returning the trimmed text after it. Each getter opens and
 * reads the whole file on its own, so every call rereads it. The last matching line wins, and a
 * line with # anywhere before the key is ignored. An empty string is returned when nothing matches
 * or reading fails.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SphinxCfgUtils {

    /**
     * For example, "-fsg\tgrammar.fsg " yields "grammar.fsg", while "#-fsg\told.fsg" is skipped.
     * Lines holding "-fsg2\t" do not match because the tab must follow "fsg" directly.
     */
    public String getFSG(String fileName) {
        String fsgFileName = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"))) {
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                if (tmpLine.contains("-fsg\t")) {
                    // Without a split limit, any text after a second "-fsg\t" on the same line is
                    // left out of transNode[1].
                    String[] transNode = tmpLine.split("-fsg\t");
                    if ((transNode.length >= 2) && !transNode[0].contains("#")) {
                        fsgFileName = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fsgFileName;
    }

    /**
     * Scans for the "-fsg2\t" key with the same rules as getFSG.
     */
    public String getFSG2(String fileName) {
        String fsgFileName = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"))) {
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                if (tmpLine.contains("-fsg2\t")) {
                    String[] transNode = tmpLine.split("-fsg2\t");
                    if ((transNode.length >= 2) && !transNode[0].contains("#")) {
                        fsgFileName = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fsgFileName;
    }

    public String getDict(String fileName) {
        String dictFileName = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"))) {
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                // "-dict\t" never matches "-dictcase" lines because the tab must follow "dict" directly.
                if (tmpLine.contains("-dict\t")) {
                    // The limit of 2 keeps everything after the first "-dict\t" as the value, even
                    // if the key appears again later on the line.
                    String[] transNode = tmpLine.split("-dict\t", 2);
                    if ((transNode.length >= 2) && !transNode[0].contains("#")) {
                        dictFileName = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dictFileName;
    }
}

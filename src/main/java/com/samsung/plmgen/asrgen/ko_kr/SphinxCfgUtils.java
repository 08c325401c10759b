package com.samsung.plmgen.asrgen.ko_kr;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class SphinxCfgUtils {
    // Returns the value after the keyword on the last uncommented line that contains it
    public String Pasring(String strFileName, String strKeyWord) {
        String fsgFileName = "";
        // Returns "" when no line matches or reading fails.
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName), "UTF-8"));) {
            String tmpLine = null;
            while((tmpLine = rfile.readLine()) != null) {
                if (tmpLine.contains(strKeyWord)) {
                    // split treats the keyword as a regex. A '#' before it marks the line as
                    // commented out, and a keyword with nothing after it yields one element and is
                    // skipped.
                    String[] transNode = tmpLine.split(strKeyWord);
                    if (transNode.length >= 2 && !transNode[0].contains("#")) {
                        fsgFileName = transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fsgFileName;
    }

    public String getFSG(String strFileName) {
        // The trailing tab keeps "-fsg" from matching "-fsg2" lines.
        return Pasring(strFileName, "-fsg\t");
    }

    public String getFSG2(String strFileName) {
        return Pasring(strFileName, "-fsg2\t");
    }

    public String getDict(String strFileName) {
        // The trailing tab keeps "-dict" from matching longer options that start with it.
        return Pasring(strFileName, "-dict\t");
    }
}

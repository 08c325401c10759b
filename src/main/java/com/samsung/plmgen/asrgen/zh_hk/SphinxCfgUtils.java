/*
 * Reads a configuration file line by line and returns the value given for one key: -fsg or -fsg2
 * followed by a tab, or -dict followed by any whitespace. For each key the last matching line
 * wins, and a line is ignored when a # appears before the key. A missing file or a read error is
 * printed and yields an empty string.
 */
package com.samsung.plmgen.asrgen.zh_hk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class SphinxCfgUtils {
    public String getFSG(String file){
        String tmpLine;
        String fsgFile="";
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"))){
            while((tmpLine=rfile.readLine())!=null){
                // A -fsg2 line does not contain -fsg followed by a tab, because the character
                // after -fsg is 2, so getFSG and getFSG2 never pick up each other's lines.
                if (tmpLine.contains("-fsg\t")){
                    String[] transNode = tmpLine.split("-fsg\t");
                    // A # anywhere before the key, as in #-fsg followed by a tab, marks the line
                    // as commented out; only the text between the first and any second occurrence
                    // of the key becomes the value.
                    if(transNode.length >= 2 && !transNode[0].contains("#")){
                        fsgFile=transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fsgFile;
    }
    public String getFSG2(String file){
        String tmpLine;
        String fsgFile="";
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"))){
            while((tmpLine=rfile.readLine())!=null){
                if (tmpLine.contains("-fsg2\t")){
                    String[] transNode = tmpLine.split("-fsg2\t");
                    if(transNode.length >= 2 && !transNode[0].contains("#")){
                        fsgFile=transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fsgFile;
    }
    /**
     * The key is matched without a tab, so any whitespace separator may follow it, and trim removes it.
     */
    public String getDict(String file){
        String tmpLine;
        String dictFile="";
        try (BufferedReader rfile = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"))){
            while((tmpLine=rfile.readLine())!=null){
                // matches requires the whole line to fit the pattern, and the split limit of 2
                // keeps any later -dict text inside the value; for example, -dict, a tab and
                // model/x.dic returns model/x.dic.
                if (tmpLine.matches(".*-dict\\s.*")){
                    String[] transNode = tmpLine.split("-dict\\s", 2);
                    if(transNode.length >= 2 && !transNode[0].contains("#")){
                        dictFile=transNode[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dictFile;

    }
}

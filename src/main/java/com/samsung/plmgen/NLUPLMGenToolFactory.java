/*
 * Picks an NLUPLMGenTool implementation by comparing the locale string, ignoring case, with the
 * Java Locale forms of China, Korea, Japan and Taiwan (such as zh_CN) and with zh_HK and zh_SG.
 * Any other string, including null or a hyphenated form like zh-CN, gives null.
 */
package com.samsung.plmgen;

import java.util.Locale;

class NLUPLMGenToolFactory {
    public NLUPLMGenTool getNLUPLMGenTool(String locale) {
        if (Locale.CHINA.toString().equalsIgnoreCase(locale)) {
            return new NLUPLMGenToolzhCN();
        } else if (Locale.KOREA.toString().equalsIgnoreCase(locale)) {
            return new NLUPLMGenToolkoKR();
        } else if (Locale.JAPAN.toString().equalsIgnoreCase(locale)) {
            return new NLUPLMGenTooljaJP();
        } else if (Locale.TAIWAN.toString().equalsIgnoreCase(locale)) {
            return new NLUPLMGenToolzhTW();
        } else if ("zh_HK".equalsIgnoreCase(locale)) {
            return new NLUPLMGenToolzhHK();
        } else if ("zh_SG".equalsIgnoreCase(locale)) {
            return new NLUPLMGenToolzhSG();
        }
        return null;
    }
}

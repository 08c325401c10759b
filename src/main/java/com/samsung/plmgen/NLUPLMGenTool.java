/*
 * Declares the init, run, exit and version calls that every NLU PLM generation tool implements.
 */
package com.samsung.plmgen;

public interface NLUPLMGenTool {
    int initNLUPLMGenTool(String configPath);

    int runNLUPLMGenTool(String inputPath, String userDictPath, String outputPath);

    int exitNLUPLMGenTool();

    String getVersionNLUPLMGenTool();
}

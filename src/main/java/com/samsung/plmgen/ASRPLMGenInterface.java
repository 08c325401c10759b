package com.samsung.plmgen;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Generation methods report success as 0 and failure as any non-zero value, so callers should test
 * for 0 rather than for a particular code. The contact getters map a name to a list of strings.
 * The app getter maps one string to one string.
 */
public interface ASRPLMGenInterface {
    /*
     * Input: modelPath - model folder path locale - locale name outputPath -
     * output path Processing: Run the PLMGEN tool based on the user given input
     * parameters Output: success as 0 and else any non-zero value
     */
    int genASRPLM(String modelPath, String locale, String outputPath);

    /*
     * Input: getterClass - contains all the info required to generate the PLM
     * model locale - contains the locale outputPath - contains the location
     * where the PLM model will be generated Processing: Run the PLMGEN tool
     * based on the user given input parameters Output: success a 0 and else any
     * non-zero value
     */
    int genASRPLMforListCommand(BuildCmd getterClass, String locale, String outputPath);

    /*
     * Input: modelPath - model folder path locale - locale name outputPath -
     * output path Processing: Run the PLMGEN tool based on the user given input
     * parameters. This method will generate LM based on FREQ list. Output:
     * success as 0 and else any non-zero value
     */
    int genASRPLMforFrqList(String modelPath, String locale, String outputPath);

    /*
     * Input: modelPath - model folder path locale - locale name outputPath -
     * output path Processing: Run the PLMGEN tool based on the user given input
     * parameters. This method will generate LM based on FULL list ( MKUP, POI,
     * Dictionary, Contact) Output: success as 0 and else any non-zero value
     */
    int genASRPLMforFullList(String modelPath, String locale, String outputPath);

    /**
     * @return : returns the list of all installed Contacts
     */
    public HashMap<String, LinkedList<String>> getFullContactPlm();

    /**
     * @return : returns the list of Frequently used Contacts
     */
    public HashMap<String, LinkedList<String>> getContactPlm();

    /**
     * @return: returns the list of all the installed Apps
     */
    public HashMap<String, String> getAppPlm();
}

/*
 * Wraps three static calls on brasalio.Pronunciation so that callers never see the checked
 * IOException. On that exception the stack trace is printed and a fallback is returned instead: -1
 * from initialization, an empty string from the single-string call, and an empty list from the
 * list call. No state is kept between calls.
 */
package com.samsung.plmgen.asrgen.ko_kr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brasalio.Pronunciation;

class BrasaLio
{
    public int initG2P(String config)
    {
        int res;
        try {
            res = Pronunciation.makeDict_init(config);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return res;
    }

    public String getPronunciation(String input)
    {
        String res = "";
        try {
            res = Pronunciation.makeDict_str_sphinx(input);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return res;
    }

    public ArrayList<String> makeDict(ArrayList<String> input)
    {
        List<String> res = new ArrayList<>();
        try {
            res = Pronunciation.makeDict_strList(input);
        } catch (IOException e) {
            e.printStackTrace();
            return (ArrayList<String>) res;
        }

        return (ArrayList<String>) res;
    }

}

/*
 * Parses a JSON object from a file once at construction and answers lookups from it: a string
 * value by key, and a list of PLM records built from the "PLM" array. clear empties the loaded
 * object in place, so lookups made afterwards find no keys.
 */
package com.samsung.plmgen.asrgen.ko_kr;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class JSONUtils {

    /**
     * Throws IllegalStateException on a missing or unparsable file.
     */
    public JSONUtils(String fileName)
    {
        jsonObject = getJson(fileName);
        if(jsonObject == null)
            throw new IllegalStateException("Cannot load JSON config: " + fileName);
    }
    private JSONObject jsonObject;

    public void clear()
    {
        if(jsonObject != null)
            jsonObject.clear();
    }

    /**
     * Returns null after printing the trace when the file is missing, unreadable or not valid
     * JSON; a top-level array fails the cast with an uncaught ClassCastException.
     */
    private JSONObject getJson(String fileName)
    {
        JSONParser parser = new JSONParser();

        try( FileReader file = new FileReader(fileName)){
            return (JSONObject) parser.parse(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStringKey(String key)
    {
        // A null or empty key yields ""; a key absent from the object yields null, and a
        // non-string value fails the cast.
        String tmp = "";
        if(key!= null && !key.isEmpty()) {
            tmp = (String) jsonObject.get(key);
        }
        return tmp;
    }
    /**
     * Each element of the "PLM" array becomes one PLM; a missing key in an element sets that field
     * to null, replacing the PLM default, and a missing "PLM" array throws NullPointerException at
     * the iterator.
     */
    public ArrayList<PLM> getPLM()
    {
        ArrayList<PLM> plm = new ArrayList<>();
        PLM tmpPLM;
        JSONArray jsonArray = (JSONArray)jsonObject.get("PLM");
        Iterator<JSONObject> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            tmpPLM = new PLM();
            JSONObject elements = iterator.next();
            tmpPLM.table = (String)elements.get("Table");
            tmpPLM.column = (ArrayList<String>)elements.get("Column");
            tmpPLM.combination = (ArrayList<String>)elements.get("Combination");
            tmpPLM.slot = (String)elements.get("Slot");
            tmpPLM.slotInFSG = (String)elements.get("SlotInFSG");
            tmpPLM.id = (String)elements.get("ID");
            tmpPLM.uniqId = (String)elements.get("UniqID");
            plm.add(tmpPLM);
        }
        return plm;
    }
}

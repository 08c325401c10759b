/*
 * Loads a JSON configuration file once, in the constructor, with json-simple, and then answers
 * lookups from the parsed root object: single string values by key, and the "PLM" array turned
 * into a list of PLM records. Read and parse failures are printed, and the constructor then
 * throws, so a constructed instance always starts with a parsed object. clear() empties that
 * object, and later lookups then find nothing.
 */
package com.samsung.plmgen.asrgen.zh_cn;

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
    private JSONObject jsonObject;

    /**
     * getJson returns null on any read or parse failure, and the check turns that null into an
     * exception that names the path.
     */
    public JSONUtils(String configPath) {
        jsonObject = getJson(configPath);
        if (jsonObject == null)
            throw new IllegalStateException("Cannot load JSON config: " + configPath);
    }

    public void clear() {
        if (jsonObject != null) {
            jsonObject.clear();
        }
    }

    /**
     * Try-with-resources closes the reader on every path, and each of the three caught failure
     * kinds is printed and ends in null. If the top-level JSON value is not an object, the cast
     * throws ClassCastException, which is not caught here.
     */
    private JSONObject getJson(String configPath) {
        JSONParser parser = new JSONParser();

        try (FileReader file = new FileReader(configPath)) {

            return (JSONObject)parser.parse(file);

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null key gives "". Any other key gives the value stored under it, cast to String, and a
     * key that is absent gives null.
     */
    public String getStringKey(String key) {
        String tmp = "";
        if (key != null && key != "")
            tmp = (String)jsonObject.get(key);
        return tmp;
    }

    /**
     * Walks the "PLM" array in order and copies each element into a new PLM. A json-simple
     * JSONArray is an ArrayList, so Column and Combination cast directly. Keys an element lacks
     * leave null in place of the PLM defaults, and num is not set here.
     */
    public ArrayList<PLM> getPLM() {
        ArrayList<PLM> plm = new ArrayList<>();
        JSONArray jsonArray = (JSONArray)jsonObject.get("PLM");

        Iterator<JSONObject> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            PLM tmpPLM = new PLM();

            JSONObject element = iterator.next();
            tmpPLM.table = (String)element.get("Table");
            tmpPLM.column = (ArrayList<String>)element.get("Column");
            tmpPLM.combination = (ArrayList<String>)element.get("Combination");
            tmpPLM.slot = (String)element.get("Slot");
            tmpPLM.slotInFSG = (String)element.get("SlotInFSG");
            tmpPLM.id = (String)element.get("ID");
            tmpPLM.uniqId = (String)element.get("UniqID");

            plm.add(tmpPLM);
        }

        return plm;
    }
}

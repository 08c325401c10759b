/*
 * Loads a UTF-8 JSON file with json-simple once, at construction, and answers lookups against its
 * root object. getStringKey reads a top-level string, and getPLM turns each element of the
 * top-level "PLM" array into a PLM. clear empties the held object, after which lookups find
 * nothing.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONUtils {
    /**
     * Never null once the constructor returns.
     */
    private JSONObject jsonObject;

    public JSONUtils(String fileName) {
        // Throws IllegalArgumentException if the file is missing, unreadable or not valid JSON.
        // A root that is not an object throws ClassCastException.
        this.jsonObject = getJson(fileName);
        if (this.jsonObject == null) {
            throw new IllegalArgumentException("Cannot load JSON object from file: " + fileName);
        }
    }

    public void clear() {
        // Clear the JSON object
        if (jsonObject != null) {
            jsonObject.clear();
        }
    }

    /**
     * Prints the stack trace and returns null on a missing file, an I/O error or a parse error. A
     * root that is not an object throws ClassCastException from the cast, which is not caught
     * here.
     */
    private JSONObject getJson(String fileName) {
        JSONParser parser = new JSONParser();
        JSONObject obj = null;

        try (InputStreamReader file = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            obj = (JSONObject)parser.parse(file);
        
        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
            obj = null;

        } catch (ParseException e) {

            e.printStackTrace();

        }
        return obj;
        
    }

    /**
     * Returns "" for a null or empty key and null when the key is absent, and throws
     * ClassCastException when the value is not a string.
     */
    public String getStringKey(String key) {
        String tmp = "";
        if (key != null && !key.isEmpty()) {
            tmp = (String)jsonObject.get(key);
        }
        return tmp;
    }

    public ArrayList<PLM> getPLM() {
        ArrayList<PLM> plm = new ArrayList<PLM>();
        // The "PLM" key must hold an array of objects; if the key is absent, jsonArray is null and
        // iterator() throws NullPointerException.
        JSONArray jsonArray = (JSONArray)jsonObject.get("PLM");
        Iterator<JSONObject> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            PLM tmpPLM = new PLM();
            JSONObject array = iterator.next();
            tmpPLM.table = (String)array.get("Table");
            // json-simple's JSONArray extends ArrayList, so these casts hold for arrays. A missing
            // key stores null over the PLM's empty default, and num is never set here.
            tmpPLM.column = (ArrayList<String>)array.get("Column");
            tmpPLM.combination = (ArrayList<String>)array.get("Combination");
            tmpPLM.slot = (String)array.get("Slot");
            tmpPLM.slotInFSG = (String)array.get("SlotInFSG");
            tmpPLM.id = (String)array.get("ID");
            tmpPLM.uniqId = (String)array.get("UniqID");
            plm.add(tmpPLM);

        }
        return plm;
    }
}

/*
 * Loads one JSON object from a UTF-8 file through json-simple at construction, then answers string
 * lookups and turns its "PLM" array into PLM records. getJson prints read and parse errors and
 * returns null, which the constructor turns into an exception.
 */
package com.samsung.plmgen.asrgen.zh_sg;

import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings({"UnnecessaryLocalVariable", "CanBeFinal"})
class JSONUtils {

    // Never null: the constructor throws when the file could not be read or parsed.
    private JSONObject jsonObject;

    public JSONUtils(String fileName) {
        // Throws IllegalArgumentException if the file is missing, unreadable or not valid JSON.
        this.jsonObject = getJson(fileName);
        if (this.jsonObject == null) {
            throw new IllegalArgumentException("Cannot load JSON object from file: " + fileName);
        }
    }

    public void clear() {
        if (jsonObject != null) {
            jsonObject.clear();
        }
    }

    // Reads the file as UTF-8, like the readers in FSGUtils.
    private JSONObject getJson(String fileName) {
        JSONParser parser = new JSONParser();

        try (InputStreamReader file = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            // A top-level value that is not an object raises ClassCastException here; no catch
            // block handles it, so it escapes the constructor.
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

    // 空返回是 ""
    public String getStringKey(String key) {
        String tmp = "";
        if (key != null && !key.isEmpty()) {
            // A key absent from the object yields null rather than "", and a non-string value
            // throws ClassCastException.
            tmp = (String) this.jsonObject.get(key);
        }
        return tmp;
    }

    public ArrayList<PLM> getPLM() {
        ArrayList<PLM> plm = new ArrayList<>();
        // The "PLM" key must hold an array whose elements are objects.
        JSONArray jsonArray = (JSONArray) this.jsonObject.get("PLM");
        PLM tmpPLM;

        @SuppressWarnings("unchecked")
        Iterator<JSONObject> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            tmpPLM = new PLM();
            JSONObject element = iterator.next();
            // Absent fields become null, replacing the PLM defaults; num is never set here and
            // stays 0.
            tmpPLM.table = (String) element.get("Table");
            // json-simple arrays are ArrayList subclasses, so the cast succeeds, but the element
            // types are not checked.
            tmpPLM.column = (ArrayList<String>) element.get("Column");
            tmpPLM.combination = (ArrayList<String>) element.get("Combination");
            tmpPLM.slot = (String) element.get("Slot");
            tmpPLM.slotInFSG = (String) element.get("SlotInFSG");
            tmpPLM.id = (String) element.get("ID");
            tmpPLM.uniqId = (String) element.get("UniqID");
            plm.add(tmpPLM);
        }

        return plm;
    }
}

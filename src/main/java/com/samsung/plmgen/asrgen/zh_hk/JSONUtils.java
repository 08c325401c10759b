/*
 * Loads one UTF-8 JSON file with json-simple into a root object when constructed, then answers
 * lookups on it: a string value by key, or the "PLM" array turned into PLM records. getJson
 * reports read and parse errors by printing them and returning null, and the constructor turns
 * that null into an exception. clear empties the loaded object in place, so later lookups see no
 * keys.
 */
package com.samsung.plmgen.asrgen.zh_hk;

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

class JSONUtils
{

    /**
     * Never null: the constructor throws IllegalArgumentException when the file cannot be read or
     * parsed.
     */
    private JSONObject jsonObject;

    public JSONUtils(String fileName){

        this.jsonObject = getJson(fileName);
        if (this.jsonObject == null){
            throw new IllegalArgumentException("Cannot load JSON object from file: " + fileName);
        }

    }

    public void clear(){
        if (this.jsonObject != null){
            this.jsonObject.clear();
        }
    }

    private JSONObject getJson(String fileName){

        JSONParser parser = new JSONParser();

        try(InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)){

            // The cast assumes the top-level value is an object; a top-level array throws
            // ClassCastException, which is not caught here.
            return (JSONObject)parser.parse(reader);

        } catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(ParseException e){
            e.printStackTrace();
        }

        return null;
    }

    public String getStringKey(String key){

        // A null or empty key gives an empty string, but a key absent from the object gives null.
        String tmp = "";

        if (key != null && !key.isEmpty()){
            tmp =  (String) this.jsonObject.get(key);
        }

        return tmp;

    }

    public ArrayList<PLM> getPLM(){

        ArrayList<PLM> plm = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) this.jsonObject.get("PLM");
        Iterator<JSONObject> iterator = jsonArray.iterator();

        while (iterator.hasNext()){
            PLM tmpPLM = new PLM();
            JSONObject element = iterator.next();

            tmpPLM.table = (String) element.get("Table");
            // json-simple parses arrays as JSONArray, a subclass of ArrayList, so these casts
            // hold; an absent key leaves the field null rather than the constructor's empty list.
            tmpPLM.column = (ArrayList<String>)element.get("Column");
            tmpPLM.combination = (ArrayList<String>) element.get("Combination");
            tmpPLM.slot = (String) element.get("Slot");
            tmpPLM.slotInFSG = (String) element.get("SlotInFSG");
            tmpPLM.id = (String) element.get("ID") ;
            tmpPLM.uniqId = (String) element.get("UniqID");

            plm.add(tmpPLM);

        }

        return plm;
    }


}

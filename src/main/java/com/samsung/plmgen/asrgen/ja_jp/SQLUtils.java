/*
 * Fills in missing pronunciations in one SQLite table and returns each stored one with its row id.
 * Rows whose G2P column is empty have their id, selected columns and unique id read, get a
 * pronunciation built from the column combinations, and have it written back by unique id. Every
 * row with a non-empty G2P is then read back as a pair {pronunciation, id}. JapaneseG2P is set up
 * from g2pCfg before the rows are read and shut down after, and the writes and the read-back run
 * in one transaction.
 */
package com.samsung.plmgen.asrgen.ja_jp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.g2p.JapaneseG2P;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The zh_tw SQLite helpers with JapaneseG2P as the G2P: the table readers come from zh_tw, the
 * pronunciation writer is this locale's.
 */
class SQLUtils extends com.samsung.plmgen.asrgen.zh_tw.SQLUtils {
    private static final String TAG = "SQLUtils";

    public static ArrayList<String[]> readWritePLM(SQLiteDatabase db, String g2pCfg, String table, ArrayList<String> select, String slot,
                                                   ArrayList<String> combination, String id, String uniqId, String delim) {
        ArrayList<String[]> res = new ArrayList<>();
        HashMap<String, String> id2g2p = new HashMap<String, String>();
        ArrayList<String> idAndSelect = new ArrayList<>();
        boolean g2pColFlag = false;
        int combinationStart = 1;

        if (id == null || id.isEmpty()) {
            Log.e(TAG, "ID is empty in plm.config.json");
            return res;
        } else {
            idAndSelect.add(id);
        }

        for (int i = 0; i < select.size(); i++) {
            idAndSelect.add(select.get(i));
        }

        if (uniqId == null || uniqId.isEmpty()) {
            Log.e(TAG, "Uniq ID is empty in plm.config.json");
            return res;
        } else {
            idAndSelect.add(uniqId);
        }

        // The column order fixes the indexes that combination uses: 0 is id, 1 to n are the select
        // columns, and the last is the unique id.
        String[] columns = new String[idAndSelect.size()];
        columns = idAndSelect.toArray(columns);

        if (db != null) {
            Cursor columnCheck = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            String[] colNames = columnCheck.getColumnNames();
            columnCheck.close();
            for (int i= 0; i<colNames.length; i++) {
                if (colNames[i].equals("G2P"))
                    g2pColFlag = true;
            }

            if (!g2pColFlag) {
                Log.e(TAG, "There is no G2P column in SQLite DB");
                return res;
            }

            JapaneseG2P.g2pInitByconfig(g2pCfg);

            /**
             * Generate PLM and write g2p column to db file
             */
            if (g2pColFlag == true) {
                // Only rows whose G2P is still empty are read, so rows filled by an earlier run
                // keep their pronunciation.
                Cursor c = db.query(table, columns, "G2P=\"\"", null, null, null, null);
                db.beginTransaction();
                try {
                if (c != null) {
                    while (c.moveToNext()) {
                        String values[] = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) {
                                values[i] = s;
                            }
                        }
                        if (values.length > combinationStart) {
                            String s = values[0];
                            String tableUniqId = values[values.length - 1];
                            // An empty result means some word got no pronunciation; that row is
                            // not written and keeps its empty G2P.
                            String g2pOut = getCombination(values, combination, g2pCfg, slot, delim);
                            if (!g2pOut.isEmpty() && tableUniqId != null && !tableUniqId.isEmpty()) {
                                // Keyed by unique id, so rows sharing one keep the later result,
                                // and the update below sets it on all of them.
                                id2g2p.put(tableUniqId, g2pOut);
                            }
                        }
                    }
                    c.close();
                }

                for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("G2P", entry.getValue());
                    db.update(table, values, uniqId + "=?", new String[] { entry.getKey() });
                }

                /**
                 * Read PLM result back from db file
                 */
                c = db.query(table, new String[]{"G2P", id}, "G2P<>\"\"", null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String s = c.getString(c.getColumnIndexOrThrow("G2P"));
                        String key = c.getString(c.getColumnIndexOrThrow(id));
                        res.add(new String[]{s, key});
                    }
                    c.close();
                }

                // Without this mark, endTransaction in the finally block rolls the updates back,
                // as it does on any exception thrown before here.
                db.setTransactionSuccessful();
                } finally {
                    if (c != null && !c.isClosed()) c.close();
                    db.endTransaction();
                }
            }

            JapaneseG2P.g2pFiniAll();
        }

        return res;
    }

    /**
     * Turns each combination case into one slot-wrapped word, asks JapaneseG2P for its
     * pronunciation, and joins the results after a leading blank, each one followed by delim.
     */
    private static String getCombination(String[] values, ArrayList<String> combination,
                                         String g2pCfg, String slot, String delim) {
        String g2pOut = " ";
        String prev_word = "";
        String cur_word = "";
        for (int i = 0; i < combination.size(); i++) {		//Every case


            ArrayList<String> idx = new ArrayList<String>();			// idx means all the index/column int the case
            if (combination.get(i).contains("_and_")) {
                // A case such as "1_and_2" joins the values of several columns with blanks. Each
                // index must be a number inside values, or Integer.valueOf or the array access
                // throws.
                String[] combinationCase = combination.get(i).split("_and_");
                int len = combinationCase.length;
                for (int k = 0; k < len; k++) {
                    idx.add(combinationCase[k]);
                }
            } else {
                idx.add(String.valueOf(combination.get(i)));
            }

            if (idx.size() == 0) {
                continue;
            }

            String word = "";
            for (int j = 0; j < idx.size(); j++) {						//  0_and_1_and_2
                // A null, empty or blank column voids the whole case instead of leaving a shorter
                // word.
                if (values[Integer.valueOf(idx.get(j))] == null) {
                    word = "";
                    break;
                }

                if (values[Integer.valueOf(idx.get(j))].isEmpty()) {
                    word = "";
                    break;
                }

                String value = values[Integer.valueOf(idx.get(j))].trim();
                if (value.length() == 0) {
                    word = "";
                    break;
                }

                word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
            }

            word = word.trim();
            // Words of one character, or of 30 or more, are skipped.
            if (word.length() <= 1 || word.length() >= 30) {
                prev_word = cur_word;
                continue;
            }

            cur_word = word.trim();
            // Only the word taken just before is compared, ignoring case: if columns 1 and 2 both
            // hold "Taro", case "2" is dropped after case "1".
            if (cur_word.equalsIgnoreCase(prev_word)) {		//remove duplicated entry
                continue;
            }

            word = word.trim().replaceAll(" ", "_");
            // With slot "name" and the word "Taro Yamada", this gives
            // "slot_name_start__Taro_Yamada__slot_name_end".
            word = "slot_" + slot + "_start__" + word + "__slot_" + slot + "_end";
            String pron = JapaneseG2P.getPronunciation(word, g2pCfg);

            if (pron.length() == 0 || pron.isEmpty()) {
                // One word without a pronunciation empties the whole row's result.
                return "";	// EMPTY return
            } else {
                g2pOut += pron+ delim;
            }
            prev_word = cur_word;
        }

        // When every case is skipped, the result is the single blank it started with, which the
        // caller still writes.
        return g2pOut;
    }
}

/*
 * Database helpers for building pronunciation entries: a JDBC path reads distinct column values,
 * and Android SQLiteDatabase helpers open, check and read tables. readWritePLM is the main flow.
 * It selects rows whose G2P column is empty, builds a pronunciation string for each row by passing
 * combined column values through ChineseG2P, and writes the results back by unique ID inside one
 * transaction. It then returns every (G2P, ID) pair that has a non-empty G2P. Callers get a handle
 * from initDB, pass it to the readers and readWritePLM, and release it with closeDB, while the
 * readRows family opens and closes its own connection on each call.
 */
package com.samsung.plmgen.asrgen.zh_cn;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.samsung.g2p.ChineseG2P;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SQLUtils {
    private static final String TAG = "SQLUtils";

    /**
     * Reads one column through the SQLite JDBC driver and keeps each value only the first time it
     * appears, so the result keeps first-seen order. The table and column names are pasted into
     * the statement text and must be plain identifiers. Any failure, including a missing driver
     * class, is printed, and whatever was collected up to that point is returned.
     */
    public static ArrayList<String> readColumn(String sqlPath, String table, String columnName) {
        ArrayList<String> 	  resultArray = new ArrayList<String>();
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + sqlPath);

            Statement stat  = conn.createStatement();//创建语句对象 
            String sql = "SELECT "
                    + columnName
                    + " FROM "
                    + table;

            ResultSet rs = stat.executeQuery(sql);//执行查询并获得结果集 
            while (rs.next()) {
                String getColumn = rs.getString(columnName);
                if (!resultArray.contains(getColumn)){
                    resultArray.add(getColumn);
                }
            }

            rs.close();//关闭 
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the connection is also released when the query throws.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultArray;
    }

    /**
     * Opens an existing database file read-write. A null or empty path, or a failed open, gives
     * null, so callers must check the result. The caller owns the handle and releases it with
     * closeDB.
     */
    public static SQLiteDatabase initDB(String dbPath) {
        SQLiteDatabase writableDB = null;
        if (dbPath != null && !dbPath.isEmpty()) {

            try {
                writableDB = SQLiteDatabase.openDatabase(
                        dbPath,
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return writableDB;
    }

    public static void closeDB(SQLiteDatabase writableDB) {
        if (writableDB != null) {
            writableDB.close();
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name, so the result is true only
     * when that table exists. Every exception is swallowed and reported as false, including the
     * NullPointerException from a null database.
     */
    public static boolean tabbleIsExist(String tableName,SQLiteDatabase writableDB){
        boolean result = false;
        if(tableName == null){
            return false;
        }
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ? ";

            // The name is bound as a parameter rather than pasted into the SQL text.
            Cursor cursor = writableDB.rawQuery(sql, new String[]{tableName.trim()});

            if(cursor.moveToNext()){
                int count = cursor.getInt(0);

                if(count>0){
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns each UpdateCheck row as {TableName, IsUpdated}. A null database or an absent table
     * (which is logged) gives an empty list.
     */
    public static ArrayList<String[]> readUpdateCheckTable(SQLiteDatabase writableDB) {
        String table = "UpdateCheck";
        ArrayList<String[]> res = new ArrayList<String[]>();
        String[] columnArray = new String[]{"TableName", "IsUpdated"};

        if (writableDB != null) {
            // check table
            if(!tabbleIsExist(table,writableDB)) {
                Log.e(TAG, "There is no UpdateCheck in the DB file!");
            } else {
                // table exists
                Cursor c = writableDB.query(
                        table,
                        columnArray,
                        null,
                        null,
                        null, null, null);

                if(c != null) {
                    while (c.moveToNext()) {
                        // Array slots start as null, so a NULL cell stays null in the row rather
                        // than becoming "".
                        String[] values = new String[columnArray.length];
                        for (int i = 0; i < columnArray.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                            if (s != null) {
                                values[i] = s;
                            }
                        }
                        res.add(values);
                    }
                    c.close();
                }
            }
        }
        return res;
    }

    /**
     * Same row shape as readUpdateCheckTable, but for the single formal column of WakeupWords, and
     * without the existence check first.
     */
    public static ArrayList<String[]> readWakeupWord(SQLiteDatabase writableDB) {
        String table = "WakeupWords";
        ArrayList<String[]> res = new ArrayList<String[]>();
        String[] columnArray = new String[]{"formal"};

        if (writableDB != null) {
            Cursor c = writableDB.query(
                    table,
                    columnArray,
                    null,
                    null,
                    null, null, null);

            if(c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columnArray.length];
                    for (int i = 0; i < columnArray.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                        if (s != null) {
                            values[i] = s;
                        }
                    }
                    res.add(values);
                }
                c.close();
            }
        }

        return res;
    }

    public static ArrayList<String[]> readWritePLM(
            SQLiteDatabase writableDB, String g2p_cfg_path, String table,
            ArrayList<String> select, String slot, ArrayList<String> combination,
            String id, String uniqid, String delim) {

        ArrayList<String[]> res = new ArrayList<String[]>();

        // unique id -> G2P output
        HashMap<String, String> id2g2p = new HashMap<String, String>();
        // Column order is fixed: the ID first, then the select columns, then the unique ID last.
        // getCombination indexes into this order, so combination index 1 means the first select
        // column.
        ArrayList<String> idAndSelect = new ArrayList<String>();

        // ChineseG2P init
        ChineseG2P.g2pInitByconfig(g2p_cfg_path);
        // A missing ID or unique ID column name only logs, and the call then returns an empty list
        // without touching the table.
        if ( id == null || id.isEmpty()) {
            Log.e(TAG, "ID is empty in plm.config.json");
        } else {
            idAndSelect.add(id);
            for (int i = 0; i < select.size(); i++) {
                idAndSelect.add(select.get(i));
            }

            if (uniqid == null || uniqid.isEmpty()) {
                Log.e(TAG, "Uniq ID is empty in plm.config.json");
            } else {
                idAndSelect.add(uniqid);
                String[] columnArray  = new String[idAndSelect.size()];
                columnArray = idAndSelect.toArray(columnArray);

                // start writable
                if (writableDB != null) {
                    // check column
                    Boolean g2pColFlag = false;
                    // Only the column names are needed, and a one-row query is enough to get them.
                    Cursor columnCheck = writableDB.rawQuery("SELECT * FROM " + table +" LIMIT 1", null);
                    String[] colNames = columnCheck.getColumnNames();
                    columnCheck.close();

                    // Exact, case-sensitive match on the column name "G2P".
                    for (int i = 0; i < colNames.length; i++) {
                        if (colNames[i].equals("G2P")) {
                            g2pColFlag = true;
                        }
                    }

                    if (g2pColFlag == false) {
                        Log.e(TAG, "There is no G2P column in SQLite DB");
                    } else {
                        // G2P column exists in the SQLite DB
                        if (g2pColFlag == true) {

                            // Selects only rows whose G2P is empty, so rows filled by an earlier
                            // call are not computed again.
                            Cursor c = writableDB.query(
                                    table,
                                    columnArray,
                                    "G2P=\"\"",
                                    null,
                                    null, null, null);
                            // The updates and the read-back run in one transaction.
                            // setTransactionSuccessful is reached only when nothing threw;
                            // otherwise endTransaction rolls all updates back.
                            writableDB.beginTransaction();
                            try {

                            if(c != null) {
                                while (c.moveToNext()) {
                                    String[] values = new String[columnArray.length];
                                    for (int i = 0; i < columnArray.length; i++) {
                                        String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                                        if (s != null) {
                                            values[i] = s;
                                        }
                                    }
                                    // combine values
                                    if (values.length > 1) {
                                        // values[0] is the ID and the last slot is the unique ID,
                                        // as set by the column order built above.
                                        String id_info = values[0];
                                        String uniqid_info = values[values.length - 1];
                                        String g2p_out = getCombination(values, combination, g2p_cfg_path, slot, delim);

                                        // Rows that produce "" or have no unique ID are left
                                        // unchanged and stay selectable next time. Because the map
                                        // is keyed by unique ID, duplicate unique IDs keep only
                                        // the last row's string. A row whose words were all
                                        // dropped produces a single space, which passes this check
                                        // and is written.
                                        if (!g2p_out.isEmpty() && uniqid_info != null && !uniqid_info.isEmpty()) {
                                            id2g2p.put(uniqid_info, g2p_out);
                                        }
                                    }
                                }
                                c.close();

                                // update table with non empty G2P
                                for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                                    ContentValues values = new ContentValues();
                                    values.put("G2P", entry.getValue());
                                    writableDB.update(table, values, uniqid + "=?", new String[]{entry.getKey()});
                                }
                            }

                            // generate ArrayList<String[]> to print G2P
                            c = writableDB.query(
                                    table,
                                    new String[]{"G2P", id},
                                    "G2P<>\"\"",
                                    null,
                                    null, null, null);
                            if (c != null) {
                                while (c.moveToNext()) {
                                    String g2pValue = c.getString(c.getColumnIndexOrThrow("G2P"));
                                    String idValue = c.getString(c.getColumnIndexOrThrow(id));
                                    res.add(new String[]{g2pValue, idValue});
                                }
                                c.close();
                            }
                            writableDB.setTransactionSuccessful();
                            } finally {
                                // Also covers a cursor left open when an exception interrupted
                                // either loop.
                                if (c != null) {
                                    c.close();
                                }
                                writableDB.endTransaction();
                            }
                        }
                    }
                }
            }
        }

        ChineseG2P.g2pFiniAll();
        return res;
    }

    /**
     * Builds one row's pronunciation string. Each combination entry is either one index into
     * values or several indices joined by "_and_", whose values are joined with spaces into one
     * word. For example, "1_and_2" with values {"7","Main","Street","u7"} gives "Main Street".
     * With slot "poi", that word becomes slot_poi_start__Main_Street__slot_poi_end, and its
     * pronunciation plus delim is appended. Entries must be decimal indices within values;
     * otherwise NumberFormatException or ArrayIndexOutOfBoundsException escapes.
     */
    private static String getCombination(
            String[] values, ArrayList<String> combination,
            String g2p_cfg_path, String slot,
            String delim) {

        // Starts as a single space, so a finished result always begins with a space, and it stays
        // " " when every word is dropped.
        String g2p_out = " ";
        String pron;
        String prev_word = "";
        String cur_word = "";

        for (int i = 0; i < combination.size(); i++) {
            // 1. get word
            String[] combinationCase;
            ArrayList<String> idx = new ArrayList<String>();
            String word;

            if (combination.get(i).contains("_and_")) {
                combinationCase = combination.get(i).split("_and_");
                int len = combinationCase.length;
                for (int k = 0; k < len; k++)
                    idx.add(combinationCase[k]);
            } else
                idx.add(String.valueOf(combination.get(i)));

            if (idx.size() != 0) {
                // drop the word if any of its parts is null or blank
                word = "";
                // Any part that is null, empty or only whitespace empties the whole word. A kept
                // part is appended untrimmed, so its inner spaces later become underscores.
                for (int j = 0; j < idx.size(); j++) {
                    if (values[Integer.valueOf(idx.get(j))] == null) {
                        word = "";
                        break;
                    } else {
                        if (values[Integer.valueOf(idx.get(j))].isEmpty()) {
                            word = "";
                            break;
                        } else {
                            String value = values[Integer.valueOf(idx.get(j))].trim();
                            if (value.length() == 0) {
                                word = "";
                                break;
                            } else {
                                word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
                            }
                        }
                    }
                }
                word = word.trim();

                // skip words that repeat the previous one
                if (word.length() > 1 && word.length() < 30) {
                    // Only words of 2 to 29 characters get this far, and cur_word changes only
                    // here. prev_word therefore tracks the last word that passed the length check,
                    // even when later words were rejected.
                    cur_word = word.trim();
                    if (!cur_word.equalsIgnoreCase(prev_word)) {
                        word = word.trim().replaceAll(" ", "_");
                        word = "slot_" + slot + "_start_" + "_" + word + "_" + "_slot_" + slot + "_end";

                        pron = ChineseG2P.getPronunciation(word, g2p_cfg_path);
                        // fatal error for g2p
                        if (pron.length() == 0 || pron.isEmpty()) {
                            // return empty string
                            g2p_out = "";
                            // Stops at the first failed lookup, so the whole row returns "" and
                            // stays selectable on the next run.
                            break;
                        } else {
                            g2p_out += pron + delim;
                        }
                    }
                }

                // reset prev_word
                prev_word = cur_word;
            }
        }
        return g2p_out;
    }

    /**
     * Opens its own read-only connection and returns every row of the listed columns in query
     * order, with NULL cells as null. A null argument or an empty column list gives an empty list.
     * An SQLiteException is printed, and the rows read before it are returned.
     */
    public static ArrayList<String[]> readRows(String sqlPath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<String[]>();

        if (sqlPath != null && table != null && columnList != null) {
            if (!columnList.isEmpty()) {
                SQLiteDatabase writableDB = null;
                try {
                    writableDB = SQLiteDatabase.openDatabase(
                            sqlPath,
                            null,
                            SQLiteDatabase.OPEN_READONLY);

                    String[] columnArray  = new String[columnList.size()];
                    columnArray = columnList.toArray(columnArray);

                    Cursor c = writableDB.query(
                            table,
                            columnArray,
                            null,
                            null,
                            null, null, null);

                    if(c != null) {
                        while (c.moveToNext()) {
                            String[] values = new String[columnArray.length];
                            for (int i = 0; i < columnArray.length; i++) {
                                String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                                if (s != null) {
                                    values[i] = s;
                                }
                            }
                            resultArray.add(values);
                        }
                        c.close();
                    }
                    writableDB.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    // isOpen skips the close already done on the normal path, so this close only
                    // runs when an exception left the connection open.
                    if (writableDB != null && writableDB.isOpen()) {
                        writableDB.close();
                    }
                }
            }
        }

        return resultArray;
    }

    /**
     * Does the same read as readRows, but with the connection opened read-write instead of
     * read-only.
     */
    public static ArrayList<String[]> setRows(String sqlPath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<String[]>();

        if (sqlPath != null && table != null && columnList != null) {
            if (!columnList.isEmpty()) {
                SQLiteDatabase writableDB = null;
                try {
                    writableDB = SQLiteDatabase.openDatabase(
                            sqlPath,
                            null,
                            SQLiteDatabase.OPEN_READWRITE);

                    String[] columnArray  = new String[columnList.size()];
                    columnArray = columnList.toArray(columnArray);

                    Cursor c = writableDB.query(
                            table,
                            columnArray,
                            null,
                            null,
                            null, null, null);

                    if(c != null) {
                        while (c.moveToNext()) {
                            String[] values = new String[columnArray.length];
                            for (int i = 0; i < columnArray.length; i++) {
                                String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                                if (s != null) {
                                    values[i] = s;
                                }
                            }
                            resultArray.add(values);
                        }
                        c.close();
                    }
                    writableDB.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (writableDB != null && writableDB.isOpen()) {
                        writableDB.close();
                    }
                }
            }
        }

        return resultArray;
    }

    /**
     * Behaves as readRows does: a read-only connection of its own, every row of the listed
     * columns, and an empty list for null arguments or no columns.
     */
    public static ArrayList<String[]> readRows4Update(String sqlPath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<String[]>();

        if (sqlPath != null && table != null && columnList != null) {
            if (!columnList.isEmpty()) {
                SQLiteDatabase writableDB = null;
                try {
                    writableDB = SQLiteDatabase.openDatabase(
                            sqlPath,
                            null,
                            SQLiteDatabase.OPEN_READONLY);

                    String[] columnArray  = new String[columnList.size()];
                    columnArray = columnList.toArray(columnArray);

                    Cursor c = writableDB.query(
                            table,
                            columnArray,
                            null,
                            null,
                            null, null, null);

                    if(c != null) {
                        while (c.moveToNext()) {
                            String[] values = new String[columnArray.length];
                            for (int i = 0; i < columnArray.length; i++) {
                                String s = c.getString(c.getColumnIndexOrThrow(columnArray[i]));
                                if (s != null) {
                                    values[i] = s;
                                }
                            }
                            resultArray.add(values);
                        }
                        c.close();
                    }
                    writableDB.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (writableDB != null && writableDB.isOpen()) {
                        writableDB.close();
                    }
                }
            }
        }

        return resultArray;
    }

}

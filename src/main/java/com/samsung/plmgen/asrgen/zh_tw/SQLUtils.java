/*
 * Reads and writes SQLite databases for grammar generation. It offers plain column and row
 * readers, open and close helpers, a table-existence check, and readWritePLM, which builds
 * pronunciation strings for rows and stores them back. Most methods use the Android SQLiteDatabase
 * API, while readColumn goes through a JDBC SQLite driver instead. readWritePLM runs between
 * TaiwaneseG2P.g2pInitByconfig and g2pFiniAll. It selects rows whose G2P column is empty and
 * passes each to getCombination to build a delimited pronunciation list. It then writes the
 * results by unique ID and reads every filled G2P with its ID back inside one transaction. Callers
 * of initDB own the returned handle and release it with closeDB.
 */
package com.samsung.plmgen.asrgen.zh_tw;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.samsung.g2p.TaiwaneseG2P;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SQLUtils {
    private static final String TAG = "SQLUtils";

    /**
     * Loads the JDBC driver by class name, runs SELECT column FROM table and returns the distinct
     * values in first-seen order. Any exception, such as a missing driver, table or column, is
     * printed, and the values gathered so far are returned, possibly none.
     */
    public static ArrayList<String> readColumn(String dbFile, String table, String column) {
        ArrayList<String> resultArray = new ArrayList<>();

        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
            Statement stat = conn.createStatement();
            String sql = "SELECT " + column + " FROM " + table;
            ResultSet rs = stat.executeQuery(sql);

            while (rs.next()) {
                String item = rs.getString(column);
                // contains scans the whole list, so de-duplication costs time proportional to the
                // number of distinct values for each row read.
                if(!resultArray.contains(item))
                    resultArray.add(item);
            }
            rs.close();
            conn.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
     * Opens read-write and returns null when the path is null or empty or when opening throws
     * SQLiteException, so callers must check for null before use.
     */
    public static SQLiteDatabase initDB(String dbFile) {
        SQLiteDatabase db = null;

        if (dbFile != null && !dbFile.isEmpty()) {
            try {
                db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return db;
    }

    public static void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name and returns true only when
     * the count is above zero. A null name returns false without querying, and any exception,
     * including one from a null db, also leaves false.
     */
    public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
        boolean result = false;

        if (tableName != null) {
            try {
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
                Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});

                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }

                cursor.close();
            } catch (Exception e) {
                // lookup failed; keep the result found so far
            }
        }

        return result;
    }

    /**
     * Returns one [TableName, IsUpdated] array per row, and a NULL cell stays null in its array. A
     * null db or a missing UpdateCheck table gives an empty list; the missing table is also
     * logged.
     */
    public static ArrayList<String[]> readUpdateCheckTable(SQLiteDatabase db) {
        String table = "UpdateCheck";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columns = {"TableName", "IsUpdated"};

        if (db != null) {
            if (!tabbleIsExist(table, db)) {
                Log.e(TAG, "There is no UpdateCheck in the DB file!");
            } else {
                Cursor c = db.query(table, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String values[] = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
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
     * Returns one single-element array per WakeupWords row holding its formal value. Unlike
     * readUpdateCheckTable it does not check that the table exists first, so a missing table makes
     * query throw.
     */
    public static ArrayList<String[]> readWakeupWord(SQLiteDatabase db) {
        String table = "WakeupWords";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columns = {"formal"};

        if (db != null) {
            Cursor c = db.query(table, columns, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String values[] = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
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

    public static ArrayList<String[]> readWritePLM(SQLiteDatabase db, String g2pCfg, String table, ArrayList<String> select, String slot,
                                                   ArrayList<String> combination, String id, String uniqId, String delim) {
        ArrayList<String[]> res = new ArrayList<>();
        HashMap<String, String> id2g2p = new HashMap<String, String>();
        ArrayList<String> idAndSelect = new ArrayList<>();
        boolean g2pColFlag = false;
        int combinationStart = 1;

        // G2P is initialised before any validation, so every return below calls g2pFiniAll to keep
        // init and fini paired.
        TaiwaneseG2P.g2pInitByconfig(g2pCfg);

        if (id == null || id.isEmpty()) {
            Log.e(TAG, "ID is empty in plm.config.json");
            TaiwaneseG2P.g2pFiniAll();
            return res;
        } else {
            idAndSelect.add(id);
        }

        for (int i = 0; i < select.size(); i++) {
            idAndSelect.add(select.get(i));
        }

        if (uniqId == null || uniqId.isEmpty()) {
            Log.e(TAG, "Uniq ID is empty in plm.config.json");
            TaiwaneseG2P.g2pFiniAll();
            return res;
        } else {
            idAndSelect.add(uniqId);
        }

        // Row arrays follow this order: index 0 is id, indexes 1 to select.size() are the select
        // columns, and the last index is uniqId. The numbers in combination refer to these
        // positions.
        String[] columns = new String[idAndSelect.size()];
        columns = idAndSelect.toArray(columns);

        if (db != null) {
            // Only the column names are needed. They come from the shape of the result, so they
            // are available even when the table has no rows.
            Cursor columnCheck = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            String[] colNames = columnCheck.getColumnNames();
            columnCheck.close();
            for (int i= 0; i<colNames.length; i++) {
                if (colNames[i].equals("G2P"))
                    g2pColFlag = true;
            }

            if (!g2pColFlag) {
                Log.e(TAG, "There is no G2P column in SQLite DB");
                TaiwaneseG2P.g2pFiniAll();
                return res;
            }

            /**
             * Generate PLM and write g2p column to db file
             */
            if (g2pColFlag == true) {
                // Only rows whose G2P equals the empty string are processed; rows already filled
                // or holding NULL are left alone.
                Cursor c = db.query(table, columns, "G2P=\"\"", null, null, null, null);
                // The transaction covers both the updates and the read-back, and
                // setTransactionSuccessful runs only after both. Any exception, such as a
                // non-numeric combination index, ends the transaction unmarked and rolls back
                // every G2P write.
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
                        // values always holds at least id and uniqId, so its length is at least 2
                        // and this test passes for every row.
                        if (values.length > combinationStart) {
                            String s = values[0];
                            String tableUniqId = values[values.length - 1];
                            String g2pOut = getCombination(values, combination, g2pCfg, slot, delim);
                            // A row is not written when g2pOut is empty, which happens when any
                            // word had no pronunciation, or when it has no unique ID. A repeated
                            // unique ID keeps the output of the last such row.
                            if (!g2pOut.isEmpty() && tableUniqId != null && !tableUniqId.isEmpty()) {
                                id2g2p.put(tableUniqId, g2pOut);
                            }
                        }
                    }
                    c.close();
                }

                for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("G2P", entry.getValue());
                    // Updates every row whose unique-ID column matches, not just the row that
                    // produced the output.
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

                db.setTransactionSuccessful();
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.endTransaction();
                }
            }
        }

        TaiwaneseG2P.g2pFiniAll();
        return res;
    }

    /**
     * Builds one pronunciation list for a row. Each combination entry names one cell index, or
     * several joined by _and_. The referenced cells are joined with spaces to form a word, and the
     * word is filtered by length and by repetition. It is then wrapped in slot markers and sent to
     * TaiwaneseG2P.getPronunciation, and each pronunciation is appended followed by delim.
     */
    private static String getCombination(String[] values, ArrayList<String> combination,
                                         String g2pCfg, String slot, String delim) {
        String g2pOut = " ";
        String prev_word = "";
        String cur_word = "";
        for (int i = 0; i < combination.size(); i++) {		//Every case


            ArrayList<String> idx = new ArrayList<String>();			// idx means all the index/column int the case
            // For example, "1_and_3" gives idx ["1","3"], while a plain "2" gives ["2"].
            if (combination.get(i).contains("_and_")) {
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
                // If any referenced cell is null, empty or whitespace-only, the whole word for
                // this case is discarded.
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

                // Appends the untrimmed cell after a space. With values[1]="台北" and
                // values[3]="車站", the word becomes " 台北 車站", which is trimmed below to "台北 車站".
                word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
            }

            word = word.trim();
            // After trimming, the word must be 2 to 29 characters long. A skipped word leaves the
            // last kept word unchanged for the repeat check.
            if (word.length() <= 1 || word.length() >= 30) {
                prev_word = cur_word;
                continue;
            }

            cur_word = word.trim();
            // Only a word equal, ignoring case, to the last word kept is dropped; a repeat further
            // back is still used.
            if (cur_word.equalsIgnoreCase(prev_word)) {		//remove duplicated entry
                continue;
            }

            // For example, "台北 車站" with slot "city" becomes
            // "slot_city_start__台北_車站__slot_city_end".
            word = word.trim().replaceAll(" ", "_");
            word = "slot_" + slot + "_start__" + word + "__slot_" + slot + "_end";
            String pron = TaiwaneseG2P.getPronunciation(word, g2pCfg);

            // One empty pronunciation aborts the whole row with "", which readWritePLM treats as
            // no output.
            if (pron.length() == 0 || pron.isEmpty()) {
                return "";	// EMPTY return
            } else {
                // The result keeps the initial single space, and each pronunciation is followed by
                // delim. Two pronunciations p1 and p2 with delim ";" give " p1;p2;". If no word is
                // accepted, just " " is returned.
                g2pOut += pron+ delim;
            }
            prev_word = cur_word;
        }

        return g2pOut;
    }

    /**
     * Opens read-only and returns one array per row in columnList order, with a NULL cell left
     * null. Null or empty arguments give an empty list. A SQLiteException is printed and the rows
     * read so far are returned, and the database is closed in finally on every path.
     */
    public static ArrayList<String[]> readRows(String dbFile, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (dbFile != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                String[] columnArray = new String[columnList.size()];
                String[] columns = columnList.toArray(columnArray);
                Cursor c = db.query(table, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String values[] = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) {
                                values[i] = s;
                            }
                        }

                        resultArray.add(values);
                    }
                    c.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return resultArray;
    }

    /**
     * Reads exactly as readRows does but opens read-write; it only queries and writes nothing.
     */
    public static ArrayList<String[]> setRows(String dbFile, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (dbFile != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READWRITE);
                String[] columnArray = new String[columnList.size()];
                String[] columns = columnList.toArray(columnArray);
                Cursor c = db.query(table, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String values[] = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) {
                                values[i] = s;
                            }
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return resultArray;
    }

    /**
     * Its body is identical to readRows: a read-only open, one array per row, and the same
     * handling of null and errors.
     */
    public static ArrayList<String[]> readRows4Update(String dbFile, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (dbFile != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                String[] columnArray = new String[columnList.size()];
                String[] columns = columnList.toArray(columnArray);
                Cursor c = db.query(table, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String values[] = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) {
                                values[i] = s;
                            }
                        }

                        resultArray.add(values);
                    }
                    c.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return resultArray;
    }
}

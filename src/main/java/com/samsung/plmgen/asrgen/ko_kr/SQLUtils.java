/*
 * Static helpers that read and update SQLite databases, either through a JDBC connection or
 * through Android's SQLiteDatabase. Callers either open a database once with initDB, pass it to
 * the table readers and readWritePLM, and release it with closeDB, or use the readRows family,
 * which opens and closes its own connection for each call. readWritePLM is the one writer: for
 * rows whose G2P cell is empty it builds slot-wrapped words from configured column combinations,
 * asks the BrasaLio instance for pronunciations, and writes them back inside one transaction. It
 * then returns every (G2P, id) pair that has a non-empty G2P. Most failures are printed or logged
 * and produce an empty or partial list rather than an exception.
 */
package com.samsung.plmgen.asrgen.ko_kr;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SQLUtils {
    /**
     * Log tag for the error messages readWritePLM writes when its configuration or the G2P column
     * is missing.
     */
    private static final String TAG = "SQLUtils";

    /**
     * Returns the distinct values of one column in the order they are first seen, read through the
     * SQLite JDBC driver rather than the Android API; a missing driver, file, table or column
     * leaves the list empty or partial.
     */
    public static ArrayList<String> readColumn(String strDBFilePath, String strTableName, String strColumnName) {
        ArrayList<String> resultArray = new ArrayList<>();

        Connection conn = null;
        try{
            // Loads the org.sqlite.JDBC driver class before DriverManager is asked for a
            // "jdbc:sqlite:" URL; without it on the classpath a ClassNotFoundException is caught
            // below and the empty list is returned.
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:"+strDBFilePath);
            Statement stat = conn.createStatement();

            // Names are spliced in as given, so the table and column arguments must already be
            // valid SQL identifiers.
            String strQuery = "SELECT " + strColumnName + " FROM " + strTableName;
            ResultSet rs = stat.executeQuery(strQuery);

            while (rs.next()){
                String item = rs.getString(strColumnName);
                // The linear contains check keeps the first occurrence only, so the values "a",
                // "b", "a" yield [a, b], and repeated NULLs collapse into a single null entry.
                if(!resultArray.contains(item))
                    resultArray.add(item);
            }
            rs.close();
        }catch(Exception e){
            // Every failure, including one in the middle of the row loop, is printed and
            // swallowed, so the caller receives whatever rows were collected before it.
            e.printStackTrace();
        }finally{
            try{
                if (conn != null) conn.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return resultArray;
    }

    /**
     * Opens the file read-write and returns null for a null or empty path or when SQLite fails to
     * open it; the caller owns the returned handle and must pass it to closeDB.
     */
    public static SQLiteDatabase initDB(String strDBFilePath) {
        SQLiteDatabase db = null;

        if (strDBFilePath != null && !strDBFilePath.isEmpty()) {
            try {
                db = SQLiteDatabase.openDatabase(strDBFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return db;
    }

    /**
     * Accepts null, so the result of a failed initDB can be passed straight in.
     */
    public static void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns one [TableName, IsUpdated] pair per row of UpdateCheck, with both values read as
     * strings, or an empty list when db is null; a missing table raises a SQLiteException from
     * query, which is not caught here.
     */
    public static ArrayList<String[]> readUpdateCheckTable(SQLiteDatabase db) {
        String table = "UpdateCheck";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columns = new String[]{"TableName", "IsUpdated"};

        if (db != null) {
            Cursor c = db.query(table, columns, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        // A NULL cell is left as null in the array rather than turned into an
                        // empty string.
                        if (s != null) values[i] = s;
                    }
                    res.add(values);
                }
                c.close();
            }
        }

        return res;
    }

    /**
     * Returns each row's formal value from WakeupWords as a one-element array, in the same way
     * readUpdateCheckTable reads its rows.
     */
    public static ArrayList<String[]> readWakeupWord(SQLiteDatabase db) {
        String table = "WakeupWords";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columns = new String[]{"formal"};

        if (db != null) {
            Cursor c = db.query(table, columns, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        if (s != null) values[i] = s;
                    }
                    res.add(values);
                }
                c.close();
            }
        }

        return res;
    }

    /**
     * Fills empty G2P cells of the given table and then returns [G2P, id] for every row whose G2P
     * is non-empty, including rows filled by earlier calls; it returns an empty list when id or
     * uniqId is empty, when db is null, or when the table has no G2P column.
     */
    public static ArrayList<String[]> readWritePLM(BrasaLio g2p, SQLiteDatabase db, String table, ArrayList<String> select, String slot, ArrayList<String> combination, String id, String uniqId, String delim) {
        ArrayList<String[]> res = new ArrayList<>();
        HashMap<String, String> id2g2p = new HashMap<>();

        // The column order is fixed as id, the select columns, then uniqId, so values[0] is the
        // id, the last element is the unique key, and the indexes used in combination count from
        // this layout.
        ArrayList<String> idAndSelect = new ArrayList<>();
        if (id != null && !id.isEmpty()) {
            idAndSelect.add(id);
        } else {
            Log.e(TAG, "ID is empty in plm.config.json");
            return res;
        }
        // select must not be null, because its size is read before any check.
        for (int i = 0; i < select.size(); i++) {
            idAndSelect.add(select.get(i));
        }
        if (uniqId != null && !uniqId.isEmpty()) {
            idAndSelect.add(uniqId);
        } else {
            Log.e(TAG, "Uniq ID is empty in plm.config.json");
            return res;
        }

        String[] columns = new String[idAndSelect.size()];
        columns = idAndSelect.toArray(columns);

        if (db != null) {
            Boolean g2pColFlag = false;
            // Reads only the column names through a one-row query, so the existence check works
            // even on an empty table.
            Cursor columnCheck = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            String[] colNames = columnCheck.getColumnNames();
            columnCheck.close();

            for (int i = 0; i < colNames.length; i++) {
                // The match is exact and case-sensitive, so a column named g2p is not detected.
                if (colNames[i].equals("G2P")) {
                    g2pColFlag = true;
                }
            }
            if (!g2pColFlag) {
                Log.e(TAG, "There is no G2P column in SQLite DB");
            } else {
                if (g2pColFlag) {
                    // The selection picks rows whose G2P equals the empty string; rows where G2P
                    // is NULL fail both this comparison and the later G2P<> one, so they are
                    // neither filled nor returned.
                    Cursor c = db.query(table, columns, "G2P=\"\"", null, null, null, null);
                    // The updates and the final read run inside one transaction, so a failure
                    // partway rolls back every G2P write made by this call.
                    db.beginTransaction();
                    try {
                    if (c != null) {
                        while (c.moveToNext()) {
                            String[] values = new String[columns.length];
                            for (int i = 0; i < columns.length; i++) {
                                String s= c.getString(c.getColumnIndexOrThrow(columns[i]));
                                if (s != null) values[i] = s;
                            }
                            if (values.length > 1) {
                                String s = values[0];
                                String tableUniqId = values[values.length-1];
                                String g2pOut = getCombination(g2p, values, combination, slot, delim);
                                // A row whose combination produced nothing keeps its empty G2P;
                                // rows sharing one unique key keep only the last pronunciation
                                // computed for that key.
                                if (!g2pOut.isEmpty() && tableUniqId != null && !tableUniqId.isEmpty()) id2g2p.put(tableUniqId, g2pOut);
                            }
                        }

                        c.close();

                        for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                            ContentValues values = new ContentValues();

                            values.put("G2P", entry.getValue());
                            // Each update matches on uniqId, so every row holding that key
                            // receives the same G2P string.
                            db.update(table, values, uniqId + "=?", new String[]{entry.getKey()});
                        }
                    }

                    // Reuses the variable c so that the finally block closes whichever cursor is
                    // still open.
                    c = db.query(table, new String[] {"G2P", id}, "G2P<>\"\"", null, null, null, null);
                    if (c != null) {
                        String pron = null;
                        String key = null;
                        while (c.moveToNext()) {
                            pron = c.getString(c.getColumnIndexOrThrow("G2P"));
                            key = c.getString(c.getColumnIndexOrThrow(id));
                            res.add(new String[]{pron, key});
                        }

                        c.close();
                    }
                    // Reached only if no exception was thrown; without this mark, endTransaction
                    // rolls the transaction back.
                    db.setTransactionSuccessful();
                    } finally {
                        if (c != null && !c.isClosed()) c.close();
                        // Runs on every path, so the transaction is always finished and either
                        // commits or rolls back.
                        db.endTransaction();
                    }
                }
            }
        }

        return res;
    }

    /**
     * Concatenates pronunciations for each combination entry, each followed by delim; for example,
     * with values ["7", "red", "apple", "u7"], combination ["1_and_2", "1"], slot "name" and delim
     * "|", it looks up "slot_name_start__red_apple__slot_name_end" and then
     * "slot_name_start__red__slot_name_end", giving "p1|p2|".
     */
    private static String getCombination(BrasaLio g2p, String[] values, ArrayList<String> combination, String slot, String delim) {
        String g2pOut = "";
        String prev_word = "";
        String cur_word = "";

        for (int i = 0; i < combination.size(); i++) {
            ArrayList<String> idx = new ArrayList<>();
            // Each part must be a numeric index into values; a non-numeric part throws
            // NumberFormatException and an index beyond the column count throws
            // ArrayIndexOutOfBoundsException.
            if (combination.get(i).contains("_and_")) {
                String[] combinationCase = combination.get(i).split("_and_");
                for (int k = 0; k < combinationCase.length; k++) {
                    idx.add(combinationCase[k]);
                }
            } else {
                idx.add(String.valueOf(combination.get(i)));
            }

            if (idx.size() != 0) {
                String word = "";
                for (int j = 0; j < idx.size(); j++) {
                    // A null, empty or blank value in any part drops the whole entry, because word
                    // is reset before the loop breaks.
                    if (values[Integer.valueOf(idx.get(j))] == null) {
                        word = "";
                        break;
                    } else if (values[Integer.valueOf(idx.get(j))].isEmpty()) {
                        word = "";
                        break;
                    }
                    else
                    {
                        String value=values[Integer.valueOf(idx.get(j))].trim();
                        if(value.length()==0)
                        {
                            word = "";
                            break;
                        }
                        // Parts are joined with single spaces, and trim later removes the leading
                        // one.
                        word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
                    }
                }

                word = word.trim();
                // Only words of 2 to 29 characters after trimming are looked up; any other length
                // is skipped silently and does not change cur_word.
                if (word.length() > 1 && word.length() < 30) {
                    cur_word = word.trim();
                    // An entry equal to the last accepted word, ignoring case, is skipped, so the
                    // combination ["1", "1"] yields one pronunciation rather than two.
                    if (!cur_word.equalsIgnoreCase(prev_word)) {
                        word = word.trim().replaceAll(" ", "_");
                        // Spaces become underscores and the word is wrapped in slot markers, so
                        // "red apple" in slot "name" becomes
                        // "slot_name_start__red_apple__slot_name_end".
                        word = "slot_" + slot + "_start__" + word + "__slot_" + slot + "_end";
                        String pron = g2p.getPronunciation(word);
                        if(pron.length()==0 || pron.isEmpty()) return "";  // an empty pronunciation discards the whole row
                        g2pOut += pron + delim;
                    }
                }

                // Because cur_word changes only when a word is accepted, prev_word always holds
                // the last accepted word, even after a skipped entry.
                prev_word = cur_word;
            }
        }

        return g2pOut;
    }

    /**
     * Opens the file read-only, returns each row's selected columns as strings with NULL kept as
     * null, and closes the database in all cases; null arguments or an empty column list give an
     * empty list.
     */
    public static ArrayList<String[]> readRows(String strDBFilePath, String strTableName, ArrayList<String> selectedColumns) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (strDBFilePath != null && strTableName != null && selectedColumns != null && !selectedColumns.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(strDBFilePath, null, SQLiteDatabase.OPEN_READONLY);

                String[] columns = new String[selectedColumns.size()];
                columns = selectedColumns.toArray(columns);

                Cursor c = db.query(strTableName, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s= c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // Closing happens here, so the handle is released even when query throws, and the
                // null check in closeDB covers a failed open.
                closeDB(db);
            }
        }

        return resultArray;
    }

    /**
     * Apart from opening the database read-write, it reads and returns rows exactly as readRows
     * does.
     */
    public static ArrayList<String[]> setRows(String strDBFilePath, String strTableName, ArrayList<String> selectedColumns) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (strDBFilePath != null && strTableName != null && selectedColumns != null && !selectedColumns.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(strDBFilePath, null, SQLiteDatabase.OPEN_READWRITE);

                String[] columns = new String[selectedColumns.size()];
                columns = selectedColumns.toArray(columns);

                Cursor c = db.query(strTableName, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s= c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                closeDB(db);
            }
        }

        return resultArray;
    }
    /**
     * Reads rows exactly as readRows does: the file is opened read-only, rows come back in the
     * same shape, and the list is empty under the same conditions.
     */
    public static ArrayList<String[]> readRows4Update(String strDBFilePath, String strTableName, ArrayList<String> selectedColumns) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (strDBFilePath != null && strTableName != null && selectedColumns != null && !selectedColumns.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(strDBFilePath, null, SQLiteDatabase.OPEN_READONLY);

                String[] columns = new String[selectedColumns.size()];
                columns = selectedColumns.toArray(columns);

                Cursor c = db.query(strTableName, columns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s= c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                closeDB(db);
            }
        }
        return resultArray;
    }
}

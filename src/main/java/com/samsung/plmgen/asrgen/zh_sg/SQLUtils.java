/*
 * Reads and updates SQLite databases for pronunciation generation. readColumn goes through a JDBC
 * SQLite driver, and the other methods use Android's SQLiteDatabase. initDB opens a read-write
 * handle that callers pass to readUpdateCheckTable, readWakeupWord and readWritePLM, then release
 * with closeDB; the row readers open and close their own handle on each call. readWritePLM fills
 * empty G2P cells: getCombination builds slot-wrapped words from selected columns and asks
 * GuangdongG2P for their pronunciations, the results are written back keyed by a unique ID, and
 * every row that has a pronunciation is returned. Most failures are logged or printed and give an
 * empty or partial list.
 */
package com.samsung.plmgen.asrgen.zh_sg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.samsung.g2p.GuangdongG2P;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *	SQLite DB-related functions
 */
class SQLUtils {

    /**
     * Log tag for the error messages in readUpdateCheckTable and readWritePLM.
     */
    private static final String TAG = "SQLUtils";
    /**
     * Reads each line from a SQLite table.
     *
     * @param dbName Path to the SQLite file.
     * @param table Table name.
     * @param column Column name.
     * @return List of distinct entries for the selected column.
     */
    public static ArrayList<String> readColumn(String dbName, String table, String column) {
        // Keeps values in first-seen order; the contains check scans the whole list, so
        // deduplication costs grow quadratically with row count.
        ArrayList<String> resultArray = new ArrayList<>();
        Connection conn = null;
        Statement stat = null;
        try {
            // Loads the driver class so DriverManager can resolve the jdbc:sqlite: URL; if it is
            // absent, the exception is caught below and an empty list is returned.
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbName);
            stat = conn.createStatement();
            // Table and column are inserted as-is, so they must be plain SQL identifiers that the
            // query can parse.
            String sql = "SELECT " + column + " FROM " + table;
            ResultSet rs = stat.executeQuery(sql);

            while (rs.next()) {
                String item = rs.getString(column);
                // Rows holding a, b, a yield [a, b]; repeated nulls collapse to a single null
                // entry.
                if (!resultArray.contains(item)) resultArray.add(item);
            }

            rs.close();
            conn.close();
        } catch (Exception e) {
            // Any failure (driver, connection or query) returns whatever values were collected
            // before it.
            e.printStackTrace();
        } finally {
            try { if (stat != null) stat.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        return resultArray;
    }

    /**
     * Returns null when the path is null or empty or the open fails, so the null checks on db in
     * the readers below cover both cases.
     */
    public static SQLiteDatabase initDB(String DBFilePath) {
        SQLiteDatabase db = null;
        if (DBFilePath != null && !DBFilePath.isEmpty()) {
            try {
                db = SQLiteDatabase.openDatabase(DBFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Accepts null so it can be paired directly with a failed initDB.
     */
    public static void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; a count above zero means
     * it exists. A null name returns false, and a null db also ends as false because the exception
     * is swallowed.
     */
    public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // The count query yields exactly one row, so one moveToNext is enough.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // any failure is treated as a missing table
        }
        return result;
    }

    /**
     * Returns each UpdateCheck row as [TableName, IsUpdated]; the existence check runs first so a
     * missing table gives an empty list instead of a query exception.
     */
    public static ArrayList<String[]> readUpdateCheckTable(SQLiteDatabase db) {
        String table = "UpdateCheck";
        ArrayList<String[]> res = new ArrayList<>();

        String[] columns = new String[]{"TableName", "IsUpdated"};
        if (db != null) {
            if (!tabbleIsExist(table, db)) {
                Log.e(TAG, "There is no UpdateCheck in the DB file!");
                return res;
            }

            Cursor c = db.query(table, columns, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        // A NULL cell leaves that slot at its default null.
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
     * Same pattern for WakeupWords.formal, giving one-element arrays; there is no existence check,
     * so a missing table makes the query throw to the caller.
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

    public static ArrayList<String[]> readWritePLM(SQLiteDatabase db, String g2p_cfg_path, String table, ArrayList<String> columnList,
                                                   String plm_src, ArrayList<String> combination, String id, String uniq_ID, String delim) {

        String g2p = "G2P";
        String g2pOut;
        HashMap<String, String> id2g2p = new HashMap<>();
        ArrayList<String[]> res = new ArrayList<>();
        ArrayList<String> idAndSelect = new ArrayList<>();
        int combinationStart = 1;

        // The engine is initialised before any validation, which is why every early return below
        // calls g2pFiniAll first.
        GuangdongG2P.g2pInitByconfig(g2p_cfg_path);

        if (id == null || id.isEmpty()) {
            Log.e(TAG, "ID is empty in plm.config.json");
            GuangdongG2P.g2pFiniAll();
            return res;
        }
        idAndSelect.add(id);
        for (int i = 0; i < columnList.size(); i++) {
            idAndSelect.add(columnList.get(i));
        }

        if (uniq_ID == null || uniq_ID.isEmpty()) {
            Log.e(TAG, "Uniq ID is empty in plm.config.json");
            GuangdongG2P.g2pFiniAll();
            return res;
        }
        idAndSelect.add(uniq_ID);
        // Column order is id, then columnList, then uniq_ID; for example id name, columnList [a,
        // b] and uniq_ID key give [name, a, b, key], and a combination entry 1_and_2 joins a and
        // b.
        String[] columns = new String[idAndSelect.size()];
        columns = idAndSelect.toArray(columns);
        if (db != null) {
            // Reads only the column names of a one-row probe to check that a G2P column exists;
            // the table itself must exist or rawQuery throws.
            Cursor columnCheck = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            String[] colNames = columnCheck.getColumnNames();
            columnCheck.close();
            Boolean g2pColFlag = false;
            for (int i = 0; i < colNames.length; i++) {
                if (colNames[i].equals(g2p)) g2pColFlag = true;
            }

            if (!g2pColFlag) {
                Log.e(TAG, "There is no G2P column in SQLite DB");
                GuangdongG2P.g2pFiniAll();
                return res;
            }
            if (g2pColFlag) {
                // Only rows whose G2P equals the empty string are regenerated; NULL cells do not
                // satisfy this comparison and are skipped.
                Cursor c = db.query(table, columns, g2p + "=\"\"", null, null, null, null);
                // The updates and the final read share one transaction; endTransaction commits
                // only if setTransactionSuccessful was reached, otherwise the updates are rolled
                // back.
                db.beginTransaction();
                try {
                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            if (s != null) values[i] = s;
                        }
                        if (values.length > combinationStart) {
                            String w1 = values[0];
                            // The last selected column is uniq_ID, which becomes the WHERE key for
                            // the update.
                            String plm_key = values[values.length - 1];
                            g2pOut = getCombination(values, combination, g2p_cfg_path, plm_src, delim);

                            // An empty result means a pronunciation lookup failed, so that row is
                            // left unchanged; a repeated key keeps only the last pronunciation in
                            // the map.
                            if (!g2pOut.isEmpty() && plm_key != null && !plm_key.isEmpty()) {
                                id2g2p.put(plm_key, g2pOut);
                            }
                        }
                    }
                    c.close();

                    // Writes happen after the cursor is closed, so the updated rows are not
                    // modified while they are being iterated.
                    for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                        ContentValues values = new ContentValues();
                        values.put(g2p, entry.getValue());
                        db.update(table, values, uniq_ID + "=?", new String[]{entry.getKey()});
                    }
                }

                // Reads back every row with a non-empty G2P, including rows filled in earlier
                // runs, as [pronunciation, id value] pairs.
                c = db.query(table, new String[]{g2p, id}, g2p + "<>\"\"", null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String pron = c.getString(c.getColumnIndexOrThrow(g2p));
                        String item = c.getString(c.getColumnIndexOrThrow(id));
                        res.add(new String[]{pron, item});
                    }
                    c.close();
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        GuangdongG2P.g2pFiniAll();

        return res;
    }

    /**
     * Turns each combination entry into a word by joining the selected column values with spaces.
     * An entry containing _and_ selects several indices into values. A null, empty or blank value
     * discards that word. Accepted words are wrapped in slot markers, looked up, and appended with
     * delim.
     */
    private static String getCombination(String[] values, ArrayList<String> combination, String g2p_cfg_path, String plm_src, String delim) {

        String prev_word = "";
        String cur_word = "";
        // Starts as one space, so a row with no usable word returns a single space rather than an
        // empty string; empty is reserved for a failed lookup.
        String g2pOut = " ";
        for (int i = 0; i < combination.size(); i++) {
            ArrayList<String> idx = new ArrayList<>();
            if (combination.get(i).contains("_and_")) {
                String[] combinationCase = combination.get(i).split("_and_");
                for (int j = 0, len = combinationCase.length; j < len; ++j)
                    idx.add(combinationCase[j]);
            } else
                idx.add(String.valueOf(combination.get(i)));

            if (idx.size() == 0) continue;


            String word = "";
            for (int j = 0; j < idx.size(); j++) {
                // Indices are parsed with Integer.valueOf; a non-numeric entry or an index past
                // the selected columns throws, and the exception propagates out of readWritePLM.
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
                // Appends the untrimmed value with a leading space; the outer trim below removes
                // only the edges of the joined word.
                word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
            }

            word = word.trim();

            // Only words of 2 to 29 characters are used, for example ab passes, while a single
            // letter or a 30-character word is dropped.
            if (word.length() > 1 && word.length() < 30) {
                cur_word = word.trim();
                // Skips a word equal, ignoring case, to the last accepted one; for example
                // combinations 1 and 2 whose columns both hold Red produce one pronunciation.
                // prev_word changes only for words within the length range.
                if (!cur_word.equalsIgnoreCase(prev_word)) {
                    word = word.trim().replaceAll(" ", "_");

                    // For example, red hill with plm_src poi becomes
                    // slot_poi_start__red_hill__slot_poi_end.
                    word = "slot_" + plm_src + "_start__" + word + "__slot_" + plm_src + "_end";

                    String pron = GuangdongG2P.getPronunciation(word, g2p_cfg_path);
                    // One failed lookup discards the whole row by returning an empty string.
                    if (pron.length() == 0 || pron.isEmpty()) //"Pronunciation not found"
                        return "";
                    g2pOut = g2pOut + pron + delim;
                }
                prev_word = cur_word;
            }
        }
        return g2pOut;
    }

    /**
     * Opens a read-only handle for this call only; null arguments or an empty column list return
     * an empty list before any open.
     */
    public static ArrayList<String[]> readRows(String DBFilePath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (DBFilePath == null || table == null || columnList == null || columnList.isEmpty())
            return resultArray;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(DBFilePath, null, SQLiteDatabase.OPEN_READONLY);
            String[] columns = new String[columnList.size()];
            columns = columnList.toArray(columns);
            Cursor c = db.query(table, columns, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // An unknown column makes getColumnIndexOrThrow throw
                        // IllegalArgumentException, which the SQLiteException catch does not
                        // handle, so it propagates after the finally block runs.
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        if (s != null) values[i] = s;
                    }
                    resultArray.add(values);
                }
                c.close();
            }
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Closes the handle only when the normal path did not, for example after the query
            // throws.
            if (db != null && db.isOpen()) db.close();
        }

        return resultArray;
    }

    /**
     * Reads all rows from a table using the specified columns.
     *
     * @param DBFilePath The file path to the table in SQLite format.
     * @param table      The table name in the database.
     * @param columnList The list of columns.
     * @return The records.
     */
    public static ArrayList<String[]> setRows(String DBFilePath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (DBFilePath == null || table == null || columnList == null || columnList.isEmpty())
            return resultArray;

        SQLiteDatabase db = null;
        try {
            // Same steps as readRows, except the handle is opened read-write; only a query runs on
            // it.
            db = SQLiteDatabase.openDatabase(DBFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            String[] columns = new String[columnList.size()];
            columns = columnList.toArray(columns);
            Cursor c = db.query(table, columns, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        if (s != null) values[i] = s;
                    }
                    resultArray.add(values);
                }
                c.close();
            }
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return resultArray;
    }

    /**
     * Reads all rows from a table using the specified columns.
     *
     * @param DBFilePath The file path to the table in SQLite format.
     * @param table      The table name in the database.
     * @param columnList The list of columns.
     * @return The records.
     */
    public static ArrayList<String[]> readRows4Update(String DBFilePath, String table, ArrayList<String> columnList) {
        ArrayList<String[]> resultArray = new ArrayList<>();

        if (DBFilePath == null || table == null || columnList == null || columnList.isEmpty())
            return resultArray;

        SQLiteDatabase db = null;
        try {
            // Same read-only steps as readRows, returning one array per row in column order.
            db = SQLiteDatabase.openDatabase(DBFilePath, null, SQLiteDatabase.OPEN_READONLY);
            String[] columns = new String[columnList.size()];
            columns = columnList.toArray(columns);
            Cursor c = db.query(table, columns, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columns[i]));
                        if (s != null) values[i] = s;
                    }
                    resultArray.add(values);
                }
                c.close();
            }
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return resultArray;
    }

}

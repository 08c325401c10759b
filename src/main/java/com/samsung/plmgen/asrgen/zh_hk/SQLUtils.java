/*
 * Static helpers that read rows from SQLite files and fill in pronunciations for them. readColumn
 * goes through JDBC, while the rest use Android's SQLiteDatabase. readRows, setRows and
 * readRows4Update open and close the file themselves on each call. readUpdateCheckTable,
 * readWakeupWord and readWritePLM instead take a connection that initDB opens and closeDB
 * releases. readWritePLM computes a pronunciation for each row whose G2P column is empty, using
 * getCombination and HongkongG2P, writes it back keyed by the unique ID column, then returns every
 * row that has one. Most failures are printed or logged and turned into empty or partial result
 * lists.
 */
package com.samsung.plmgen.asrgen.zh_hk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.samsung.g2p.HongkongG2P;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SQLUtils {
    private static final String TAG="SQLUtils";

    /**
     * Returns the distinct values of one column in first-seen order; for example, rows a, b, a
     * give [a, b], and the contains check scans the whole list for every row. Any exception,
     * including a missing driver, table or column, is printed and the values collected so far are
     * returned.
     */
    public static ArrayList<String> readColumn(String dbfile, String tabName, String colName) {
        ArrayList<String> resultArray = new ArrayList<String>();
        Connection conn = null;
        try {
            //load JDBC Driver
            Class.forName("org.sqlite.JDBC");
            //Connect to the db file.
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbfile);
            Statement stat = conn.createStatement();
            //Get all values in the table.
            String sql = "SELECT " + colName + " FROM " + tabName;
            ResultSet rs = stat.executeQuery(sql);
            while (rs.next()) {
                String item = rs.getString(colName);
                if (!resultArray.contains(item))
                    resultArray.add(item);
            }
            rs.close();
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the connection when an exception skipped the close in the try block; the
                // isClosed check stops a second close after the success path.
                if (conn != null && !conn.isClosed()) conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultArray;
    }



    /**
     *  open the DB and return the connect.
     */
    public static SQLiteDatabase initDB(String path) {
        SQLiteDatabase mSQLConnect = null;
        // A null or empty path, or an SQLiteException while opening, yields null;
        // readUpdateCheckTable, readWakeupWord and readWritePLM skip their queries when given
        // null.
        if(path != null && !path.isEmpty()){
            try {
                mSQLConnect = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            }
        }
        return mSQLConnect;
    }

    public static void closeDB(SQLiteDatabase dbConn){
        if(dbConn!=null)
            dbConn.close();
    }

    /**
     * Looks up the trimmed name in sqlite_master with a bound parameter and reports true when at
     * least one table row matches. A null name returns false, and any exception, including one
     * from a null connection, is swallowed and also gives false.
     */
    public static boolean tabbleIsExist(String tabname, SQLiteDatabase mDBConn) {
        boolean result = false;
        if (tabname == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
            Cursor cursor = mDBConn.rawQuery(sql, new String[]{tabname.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * get the check list for sphinxcfg updating
     */
    public static ArrayList<String[]> readUpdateCheckTable(SQLiteDatabase dbConn) {
        String tableName = "UpdateCheck";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columnNames = new String[]{"TableName", "IsUpdated"};
        if (dbConn != null) {
            if (!tabbleIsExist(tableName, dbConn)) {
                Log.e(TAG, "There is no UpdateCheck in the DB file!");
                return res;
            }
            Cursor c = dbConn.query(tableName, columnNames, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columnNames.length];
                    for (int i = 0; i < columnNames.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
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
     * get the wakeup word for fsg creating.
     */
    public static ArrayList<String[]> readWakeupWord(SQLiteDatabase dbConn){
        String tableName = "WakeupWords";
        ArrayList<String[]> res = new ArrayList<>();
        String[] columnNames = new String[]{"formal"};
        if (dbConn != null) {
            Cursor c = dbConn.query(tableName, columnNames, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String[] values = new String[columnNames.length];
                    for (int i = 0; i < columnNames.length; i++) {
                        String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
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
     *  write the g2p value into "table" and return the rows that have a g2p value.
     */
    public static ArrayList<String[]> readWritePLM(SQLiteDatabase dbConn, String asrcfgPath, String tablename, ArrayList<String> column, String slotNum, ArrayList<String> combination, String id,
                                                   String uniqID, String splitString) {

        // columnNames is built as [id, column..., uniqID], so in each row array values[0] is the
        // id and the last element is the unique ID, and the indices in combination address this
        // layout. For example, id ID, column [Name, Alias] and uniqID UID give [ID, Name, Alias,
        // UID], where entry 1_and_2 means Name followed by Alias.
        ArrayList<String[]> res = new ArrayList<>();
        HashMap<String, String> id2g2p = new HashMap<>();
        ArrayList<String> idAndColumn = new ArrayList<>();
        int combinationStart = 1;

        // G2P is initialised from the config before any argument check, so every return below,
        // including the early ones, is preceded by g2pFiniAll.
        HongkongG2P.g2pInitByconfig(asrcfgPath);
        if(id == null || id.isEmpty()){
            Log.e(TAG, "ID is empty in plm.config.json");
            HongkongG2P.g2pFiniAll();
            return res;
        }else
            idAndColumn.add(id);
        for (int i = 0; i < column.size(); i++) {
            idAndColumn.add(column.get(i));
        }
        if (uniqID == null || uniqID.isEmpty()) {
            Log.e(TAG, "Uniq ID is empty in plm.config.json");
            HongkongG2P.g2pFiniAll();
            return res;
        } else {
            idAndColumn.add(uniqID);
        }
        String[] buffer = new String[idAndColumn.size()];
        String[] columnNames = idAndColumn.toArray(buffer);
        if (dbConn != null) {
            //Check Existance of G2P
            Cursor columnName = dbConn.rawQuery("SELECT * FROM " + tablename + " LIMIT 1", null);
            String[] dbColumnName = columnName.getColumnNames();
            columnName.close();
            Boolean g2pExisted = false;
            for (int i = 0; i < dbColumnName.length; i++) {
                if (dbColumnName[i].equals("G2P"))
                    g2pExisted = true;
            }
            if (!g2pExisted) {
                Log.e(TAG, "There is no G2P column in SQLite DB");
                HongkongG2P.g2pFiniAll();
                return res;
            } else {
                // Only rows whose G2P equals an empty string are pronounced; a NULL G2P does not
                // satisfy this comparison, and rows that already hold a value are left as they
                // are.
                String seledStr = "G2P=\"\"";
                if (g2pExisted) {
                    Cursor c = dbConn.query(tablename, columnNames, seledStr, null, null, null, null);
                    // The write-back and the final read share one transaction; if anything throws
                    // before setTransactionSuccessful, endTransaction rolls back the G2P updates.
                    dbConn.beginTransaction();
                    try {

                    if (c != null) {
                        // compute the pronunciation of each row without G2P and store it by uniqID
                        while (c.moveToNext()) {
                            String[] values = new String[columnNames.length];
                            for (int i = 0; i < columnNames.length; i++) {
                                String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
                                if (s != null) values[i] = s;
                            }

                            //the row must hold more than the id column
                            if (values.length > combinationStart) {
                                String id_database = values[0];
                                String tableUniqID = values[values.length - 1];
                                // getCombination returns an empty string when any referenced part
                                // gets no pronunciation, so such rows are skipped and keep their
                                // empty G2P.
                                String g2pOut = getCombination(values, combination, asrcfgPath, slotNum, splitString);
                                // Results are keyed by the unique ID, so when two rows share one,
                                // the later pronunciation wins, and the update below writes it to
                                // all of them.
                                if(!g2pOut.isEmpty() && tableUniqID != null && !tableUniqID.isEmpty()) {
                                    //put the g2p value into id2g2p
                                    id2g2p.put(tableUniqID, g2pOut);
                                }
                            }
                        }
                        c.close();
                        // The updates run only after the read cursor is closed, and each one
                        // matches rows by the uniqID column rather than by id.
                        for (Map.Entry<String, String> entry : id2g2p.entrySet()) {
                            ContentValues values = new ContentValues();
                            values.put("G2P", entry.getValue());
                            dbConn.update(tablename, values, uniqID + "=?", new String[]{entry.getKey()});

                        } //put the g2p results into table
                    }
                    String[] select_column_string = new String[2];
                    select_column_string[0] = "G2P";
                    select_column_string[1] = id;
                    // The result covers every row with a non-empty G2P, including rows filled by
                    // earlier runs, as [pronunciation, id] pairs.
                    String seledStr2 = "G2P<>\"\"";
                    // get the results.
                    Cursor c2 = dbConn.query(tablename, select_column_string, seledStr2, null, null, null, null);
                    if (c2 != null) {
                        while (c2.moveToNext()) {
                            String pron = c2.getString(c2.getColumnIndexOrThrow("G2P"));
                            String id_result = c2.getString(c2.getColumnIndexOrThrow(id));
                            res.add(new String[]{pron, id_result});
                        } //write data to res and return.
                        c2.close();
                    }
                    dbConn.setTransactionSuccessful();
                    } finally {
                        dbConn.endTransaction();
                    }
                }
            }
        }
        HongkongG2P.g2pFiniAll();
        return res;
    }

    /**
     * Builds one row's pronunciation string from combination, where each entry is a column index
     * or several indices joined by _and_. On success the result is a single space followed by each
     * pronunciation plus splitString; any empty pronunciation makes the whole result empty. A
     * non-numeric index throws NumberFormatException, and an index outside values throws
     * ArrayIndexOutOfBoundsException; both escape to readWritePLM.
     */
    private static String getCombination(String[] values, ArrayList<String> combination, String asrcfgPath,String slotNum, String splitString) {
        // the pronunciations of all combinations, each followed by splitString.
        String g2pOut = " ";
        String prev_word = "";
        String cur_word = "";
        for (int i = 0;i<combination.size();i++){
            //convert string to int index
            ArrayList<String> idx = new ArrayList<>();
            if(combination.get(i).contains("_and_")){
                String[] combinationCase = combination.get(i).split("_and_");
                int len = combinationCase.length;
                for(int k = 0;k<len;k++){
                    idx.add(combinationCase[k]);
                }
            }else {
                idx.add(String.valueOf(combination.get(i)));
            }
            if( idx.size() !=0 ){
                String word = "";
                for (int j = 0;j< idx.size();j++){
                    // check the validity of words
                    if(values[Integer.valueOf(idx.get(j))] == null){
                        word = "";
                        break;
                    }
                    if(values[Integer.valueOf(idx.get(j))].isEmpty()){
                        word = "";
                        break;
                    }
                    String value = values[Integer.valueOf(idx.get(j))].trim();
                    if(value.length() ==0){
                        word = "";
                        break;
                    }
                    // The untrimmed value is appended; only the trim after the loop removes
                    // leading and trailing spaces from the joined word.
                    word = word.concat(" " + values[Integer.valueOf(idx.get(j))]);
                }
                word = word.trim();
                //check that the word has more than one and less than 30 characters.
                if(word.length()>1 && word.length()<30) {
                    cur_word = word.trim();
                    // An entry that equals the last accepted word, ignoring case, is skipped, so
                    // adjacent duplicate columns produce one pronunciation.
                    if(!cur_word.equalsIgnoreCase(prev_word)) {
                        word = word.trim().replaceAll(" ", "_");
                        //slot_{slotname}_start__{word}__slot_{slotname}_end
                        word = "slot_" + slotNum + "_start__" + word + "__slot_" + slotNum + "_end";
                        String pron = HongkongG2P.getPronunciation(word, asrcfgPath);
                        if (pron.length() == 0 || pron.isEmpty()){
                            return "";
                        }
                        else
                        {
                            g2pOut += pron + splitString;
                        }
                    }
                }
                // cur_word changes only for words of accepted length, so a rejected entry leaves
                // prev_word at the last accepted one; for example, entries A, blank, A still skip
                // the second A.
                prev_word = cur_word;
            }

        }
        return g2pOut;
    }

    /**
     * read several rows continuously from a table and generate a array list of string containing all values in the rows.
     */
    public static ArrayList<String[]> readRows(String dbAbPath, String table, ArrayList<String> columnList) {
        // Opens the file read-only for this call and returns one array per row in columnList
        // order, with null fields left null. Null arguments or an empty column list give an empty
        // list; an SQLiteException, such as one from a missing table or column, is printed, and
        // the rows read so far are returned.
        ArrayList<String[]> resultArray = new ArrayList<String[]>();
        if (dbAbPath != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = SQLiteDatabase.openDatabase(dbAbPath, null, SQLiteDatabase.OPEN_READONLY);
                String[] buffer = new String[columnList.size()];
                String[] columnNames = columnList.toArray(buffer);
                c = db.query(table, columnNames, null, null, null, null, null);

                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columnNames.length];
                        for (int i = 0; i < columnNames.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }
                db.close();
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            } finally {
                // These closes run only when an exception skipped the ones inside the try block.
                if (c != null && !c.isClosed()) c.close();
                if (db != null && db.isOpen()) db.close();
            }
        }
        return resultArray;
    }

    /**
     * open the db read-write, read several rows continuously from a table and generate a array list of string containing all values in the rows.
     */
    public static ArrayList<String[]> setRows(String dbAbPath, String table, ArrayList<String> columnList) {
        // Reads rows exactly like readRows, except that the file is opened with OPEN_READWRITE;
        // nothing in this method writes to it.
        ArrayList<String[]> resultArray = new ArrayList<String[]>();
        if (dbAbPath != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = SQLiteDatabase.openDatabase(dbAbPath, null, SQLiteDatabase.OPEN_READWRITE);
                String[] buffer = new String[columnList.size()];
                String[] columnNames = columnList.toArray(buffer);
                c = db.query(table, columnNames, null, null, null, null, null);

                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columnNames.length];
                        for (int i = 0; i < columnNames.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }
                db.close();
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) c.close();
                if (db != null && db.isOpen()) db.close();
            }
        }
        return resultArray;
    }

    /**
     * read several rows continuously from a table and generate a array list of string containing all values in the rows.
     */
    public static ArrayList<String[]> readRows4Update(String dbAbPath, String table, ArrayList<String> columnList) {
        // Follows the same read-only path as readRows and returns one array per row in columnList
        // order.
        ArrayList<String[]> resultArray = new ArrayList<String[]>();
        if (dbAbPath != null && table != null && columnList != null && !columnList.isEmpty()) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = SQLiteDatabase.openDatabase(dbAbPath, null, SQLiteDatabase.OPEN_READONLY);
                String[] buffer = new String[columnList.size()];
                String[] columnNames = columnList.toArray(buffer);
                c = db.query(table, columnNames, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String[] values = new String[columnNames.length];
                        for (int i = 0; i < columnNames.length; i++) {
                            String s = c.getString(c.getColumnIndexOrThrow(columnNames[i]));
                            if (s != null) values[i] = s;
                        }
                        resultArray.add(values);
                    }
                    c.close();
                }
                db.close();
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) c.close();
                if (db != null && db.isOpen()) db.close();
            }

        }
        return resultArray;
    }
}

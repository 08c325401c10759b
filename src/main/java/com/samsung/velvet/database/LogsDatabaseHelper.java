/*
 * Stores analyzer records in two tables and derives every report from them. addSessionToDb is the
 * only writer of records: a start or stop record also creates or updates its session row, and
 * every record, start and stop included, becomes an events row. The readers rebuild their views
 * from the events rows: milestones from rows tagged MILESTONE, Gantt rows by pairing START and END
 * records, and snapshots by averaging the Gantt rows of finished sessions. A session row with a
 * null stop_time counts as still open; markUnstoppedSessionsCorrupt turns such rows corrupt, and
 * getSessionDetail with finalize turns a stopped row back to good.
 */
package com.samsung.velvet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.velvet.model.GanttChartData;
import com.samsung.velvet.model.LogData;
import com.samsung.velvet.model.MileStoneData;
import com.samsung.velvet.model.SnapshotData;
import com.samsung.velvet.model.TagData;
import com.samsung.velvet.model.UtteranceData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite store of the analyzer: one row per session (start, stop, utterance, total time, corrupt
 * flag, additional info) and one row per record of a session (start and stop records, events and
 * milestones). Used only from the LogReaderWriter thread.
 */
public class LogsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "VelvetAnalyzer.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and so discards every stored session
     * and record.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String SESSIONS = "sessions";
    private static final String EVENTS = "events";
    /**
     * readSession and getLastNUtteranceList read these columns by index 0 to 5, so their order
     * must stay as written.
     */
    private static final String SESSION_COLUMNS = "session_id, package_name, start_time, utterance, total_time, corrupt";
    /**
     * rowid breaks ties between sessions with equal start times, so the row inserted last counts
     * as newest; every latest query and the OFFSET in keepNRecords depend on this order.
     */
    private static final String NEWEST_FIRST = " ORDER BY start_time DESC, rowid DESC";

    public LogsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // session_id is the primary key and stop_time starts as NULL, which is what marks a
        // session as not yet stopped.
        db.execSQL("CREATE TABLE " + SESSIONS + " (session_id TEXT PRIMARY KEY, package_name TEXT, start_time INTEGER,"
                + " stop_time INTEGER, utterance TEXT, total_time INTEGER DEFAULT 0, corrupt INTEGER DEFAULT 0, additional_info TEXT)");
        // The AUTOINCREMENT _id keeps insertion order, which the readers use to order records that
        // share a timestamp.
        db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, package_name TEXT,"
                + " tag TEXT, type TEXT, method TEXT, value TEXT, category TEXT, thread_id TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SESSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS);
        onCreate(db);
    }

    /**
     * Stores a start, stop or event record. A start opens a session row; since a package has only one
     * open session, the package's earlier sessions that never stopped are marked corrupt. A stop
     * records the stop time.
     */
    public void addSessionToDb(LogData logData) {
        SQLiteDatabase db = getWritableDatabase();
        // Parsed before anything is written, so a timestamp that is not a decimal long throws
        // NumberFormatException and stores nothing.
        long timestamp = Long.parseLong(logData.getTimestamp());
        if ("SESSION_START".equals(logData.getType())) {
            if (logData.getPackageName() != null) {
                // Runs before the insert, so the session being opened is not itself marked
                // corrupt.
                markUnstoppedSessionsCorrupt(logData.getPackageName());
            }
            ContentValues session = new ContentValues();
            session.put("session_id", logData.getSessionId());
            session.put("package_name", logData.getPackageName());
            session.put("start_time", timestamp);
            // On a reused session id the old row is replaced, so its stop time, utterance, total
            // time, corrupt flag and additional info go back to their defaults.
            db.insertWithOnConflict(SESSIONS, null, session, SQLiteDatabase.CONFLICT_REPLACE);
        } else if ("SESSION_STOP".equals(logData.getType())) {
            ContentValues session = new ContentValues();
            session.put("stop_time", timestamp);
            // A stop whose session id has no row updates nothing, but the record is still stored
            // below.
            db.update(SESSIONS, session, "session_id = ?", new String[]{logData.getSessionId()});
        }
        // Every record lands in events, so getLogDump shows start and stop records and the
        // MAX(timestamp) used for corrupt sessions counts them.
        ContentValues event = new ContentValues();
        event.put("session_id", logData.getSessionId());
        event.put("package_name", logData.getPackageName());
        event.put("tag", logData.getTag());
        event.put("type", logData.getType());
        event.put("method", logData.getMethod());
        event.put("value", logData.getValue());
        event.put("category", logData.getLogCategory());
        event.put("thread_id", logData.getThreadId());
        event.put("timestamp", timestamp);
        db.insert(EVENTS, null, event);
    }

    /**
     * With finalize (at stop) the total time is computed from start and stop and stored.
     */
    public TagData getSessionDetail(String sessionId, boolean finalize) {
        if (finalize) {
            // Only a session with a stop time is finalized, and this clears a corrupt flag set
            // earlier; for example start 1000 and stop 1450 store 450.
            getWritableDatabase().execSQL("UPDATE " + SESSIONS + " SET total_time = stop_time - start_time, corrupt = 0"
                    + " WHERE session_id = ? AND stop_time IS NOT NULL", new Object[]{sessionId});
        }
        // readSession gives null when no row has this id.
        return readSession("SELECT " + SESSION_COLUMNS + " FROM " + SESSIONS + " WHERE session_id = ?", new String[]{sessionId});
    }

    public TagData getLatestSessionDetail() {
        return readSession("SELECT " + SESSION_COLUMNS + " FROM " + SESSIONS + NEWEST_FIRST + " LIMIT 1", null);
    }

    /**
     * Runs when the analyzer starts: no session is open then, so every session of the package
     * without a stop is corrupt.
     */
    public void processExistingRecords(String packageName) {
        markUnstoppedSessionsCorrupt(packageName);
    }

    /**
     * A corrupt session's total time runs from its start to its last record.
     */
    private void markUnstoppedSessionsCorrupt(String packageName) {
        // Rows already corrupt are skipped, so their total time stays as first computed. With no
        // records COALESCE falls back to start_time, giving 0; start 1000 with a last record at
        // 1300 gives 300.
        getWritableDatabase().execSQL("UPDATE " + SESSIONS + " SET corrupt = 1, total_time = COALESCE((SELECT MAX(timestamp) FROM "
                + EVENTS + " WHERE " + EVENTS + ".session_id = " + SESSIONS + ".session_id), start_time) - start_time"
                + " WHERE package_name = ? AND stop_time IS NULL AND corrupt = 0", new Object[]{packageName});
    }

    /**
     * Keeps the package's newest numberOfRecords sessions and deletes the older ones with their
     * records.
     */
    public void keepNRecords(String packageName, int numberOfRecords) {
        SQLiteDatabase db = getWritableDatabase();
        // In SQLite LIMIT -1 means no limit, so this skips the newest numberOfRecords sessions and
        // selects all older ones; with 5 sessions and 3 kept, the 2 oldest are chosen.
        String older = "SELECT session_id FROM " + SESSIONS + " WHERE package_name = ?" + NEWEST_FIRST + " LIMIT -1 OFFSET ?";
        Object[] args = new Object[]{packageName, numberOfRecords};
        // Both deletes succeed or neither does, so no session loses only half of its data.
        db.beginTransaction();
        try {
            // Records are deleted first because the subquery reads the sessions table; deleting
            // sessions first would leave their records with nothing to match.
            db.execSQL("DELETE FROM " + EVENTS + " WHERE session_id IN (" + older + ")", args);
            db.execSQL("DELETE FROM " + SESSIONS + " WHERE session_id IN (" + older + ")", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAllLogs(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        // Records are matched by their own package_name column, not through the sessions table.
        db.delete(EVENTS, "package_name = ?", new String[]{packageName});
        db.delete(SESSIONS, "package_name = ?", new String[]{packageName});
    }

    /**
     * Milestones in time order, each with its time from the session start and from the milestone
     * before it.
     */
    public List<MileStoneData> getMileStoneData(String sessionId) {
        List<MileStoneData> list = new ArrayList<>();
        TagData tagData = getSessionDetail(sessionId, false);
        if (tagData == null) {
            return list;
        }
        // The first milestone's time taken is measured from the session start; with start 1000 and
        // milestones at 1200 and 1500 the pairs are (200, 200) and (500, 300).
        long previous = tagData.getStartTime();
        Cursor c = getReadableDatabase().rawQuery("SELECT method, value, timestamp FROM " + EVENTS
                + " WHERE session_id = ? AND tag = 'MILESTONE' ORDER BY timestamp, _id", new String[]{sessionId});
        try {
            while (c.moveToNext()) {
                long timestamp = c.getLong(2);
                MileStoneData mileStoneData = new MileStoneData();
                mileStoneData.setAssociatedMethod(c.getString(0));
                mileStoneData.setTitle(c.getString(1));
                mileStoneData.setTimestamp(timestamp);
                mileStoneData.setStartTimeinMs(timestamp - tagData.getStartTime());
                mileStoneData.setTimeTakenInMs(timestamp - previous);
                mileStoneData.setTagData(tagData);
                previous = timestamp;
                list.add(mileStoneData);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<MileStoneData> getLatestSessionMileStoneData() {
        // Passing null picks the newest session across all packages, not only this app's.
        String sessionId = getLatestSessionId(null);
        return sessionId == null ? new ArrayList<MileStoneData>() : getMileStoneData(sessionId);
    }

    /**
     * One row per tag and method, in the order of their first START. Each END closes the latest open
     * START of its row; unmatched records are left out, and so are rows without a closed pair.
     */
    public List<GanttChartData> getGanttChartData(String sessionId) {
        LinkedHashMap<String, GanttChartData> rows = new LinkedHashMap<>();
        TagData tagData = getSessionDetail(sessionId, false);
        if (tagData == null) {
            return new ArrayList<>();
        }
        long sessionStart = tagData.getStartTime();
        // A stack per row pairs nested starts last-in first-out; with session start 0, START 100,
        // START 150, END 200, END 300 give spans (150, 50) then (100, 200).
        HashMap<String, ArrayDeque<Long>> open = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT tag, method, type, timestamp FROM " + EVENTS
                + " WHERE session_id = ? AND type IN ('START', 'END') ORDER BY timestamp, _id", new String[]{sessionId});
        try {
            while (c.moveToNext()) {
                // Rows are keyed by tag and method joined with a colon, so the same method under
                // two tags gives two rows.
                String title = c.getString(0) + ":" + c.getString(1);
                long timestamp = c.getLong(3);
                if (!rows.containsKey(title)) {
                    GanttChartData row = new GanttChartData();
                    row.setTitle(title);
                    rows.put(title, row);
                    open.put(title, new ArrayDeque<Long>());
                }
                if ("START".equals(c.getString(2))) {
                    open.get(title).push(timestamp);
                } else if (!open.get(title).isEmpty()) {
                    long start = open.get(title).pop();
                    rows.get(title).addTime(start - sessionStart, timestamp - start);
                }
            }
        } finally {
            c.close();
        }
        // A row is created by its first START or END, so rows that never got a closed pair are
        // removed here.
        for (Iterator<GanttChartData> it = rows.values().iterator(); it.hasNext(); ) {
            if (it.next().getTimeList().isEmpty()) {
                it.remove();
            }
        }
        return new ArrayList<>(rows.values());
    }

    public List<GanttChartData> getLatestGanttChartData() {
        String sessionId = getLatestSessionId(null);
        return sessionId == null ? new ArrayList<GanttChartData>() : getGanttChartData(sessionId);
    }

    /**
     * Average duration per Gantt row over the package's stopped, non-corrupt sessions.
     */
    public List<SnapshotData> getSnapShotData(String packageName) {
        LinkedHashMap<String, long[]> sums = new LinkedHashMap<>();
        // Sessions are read newest first, so the snapshot rows follow the order in which titles
        // first appear in the newest sessions.
        for (String sessionId : column("SELECT session_id FROM " + SESSIONS
                + " WHERE package_name = ? AND stop_time IS NOT NULL AND corrupt = 0" + NEWEST_FIRST, new String[]{packageName})) {
            // getGanttChartData drops rows whose time list is empty, so every key put in sums has
            // a count of at least one before the division.
            for (GanttChartData row : getGanttChartData(sessionId)) {
                if (!sums.containsKey(row.getTitle())) {
                    sums.put(row.getTitle(), new long[2]);
                }
                for (GanttChartData.Time time : row.getTimeList()) {
                    sums.get(row.getTitle())[0] += time.getTimeTakenInMs();
                    sums.get(row.getTitle())[1]++;
                }
            }
        }
        List<SnapshotData> list = new ArrayList<>();
        for (Map.Entry<String, long[]> entry : sums.entrySet()) {
            long[] sum = entry.getValue();
            // Integer division truncates: three spans totalling 100 ms average to 33.
            list.add(new SnapshotData(entry.getKey(), sum[0] / sum[1], (int) sum[1]));
        }
        return list;
    }

    /**
     * Every record of the session in time order.
     */
    public List<LogData> getLogDump(String sessionId) {
        List<LogData> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT tag, timestamp, package_name, thread_id, method, value, type, category FROM "
                + EVENTS + " WHERE session_id = ? ORDER BY timestamp, _id", new String[]{sessionId});
        try {
            while (c.moveToNext()) {
                LogData logData = new LogData(sessionId, c.getString(0), c.getString(1));
                logData.setPackageName(c.getString(2));
                logData.setThreadId(c.getString(3));
                logData.setMethod(c.getString(4));
                logData.setValue(c.getString(5));
                logData.setType(c.getString(6));
                logData.setLogCategory(c.getString(7));
                list.add(logData);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<LogData> getLatestLogDump() {
        String sessionId = getLatestSessionId(null);
        return sessionId == null ? new ArrayList<LogData>() : getLogDump(sessionId);
    }

    /**
     * The package's newest sessions first, at most numberOfUtterances of them.
     */
    public List<UtteranceData> getLastNUtteranceList(String packageName, int numberOfUtterances) {
        List<UtteranceData> list = new ArrayList<>();
        // The limit is bound as text; SQLite converts it to a number, and a negative value means
        // no limit.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + SESSION_COLUMNS + " FROM " + SESSIONS + " WHERE package_name = ?"
                + NEWEST_FIRST + " LIMIT ?", new String[]{packageName, String.valueOf(numberOfUtterances)});
        try {
            while (c.moveToNext()) {
                UtteranceData utteranceData = new UtteranceData();
                utteranceData.setSessionId(c.getString(0));
                // start_time is stored as an integer and handed on as its decimal string.
                utteranceData.setStartTime(String.valueOf(c.getLong(2)));
                utteranceData.setUtteranceText(c.getString(3));
                utteranceData.setTotalTimeTaken(c.getLong(4));
                utteranceData.setCorrupt(c.getInt(5) != 0);
                list.add(utteranceData);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void setUtteranceForSession(String sessionId, String utterance) {
        ContentValues values = new ContentValues();
        values.put("utterance", utterance);
        // An unknown session id updates no row and reports nothing.
        getWritableDatabase().update(SESSIONS, values, "session_id = ?", new String[]{sessionId});
    }

    public void addAddtionalInfo(String sessionId, String info) {
        ContentValues values = new ContentValues();
        values.put("additional_info", info);
        getWritableDatabase().update(SESSIONS, values, "session_id = ?", new String[]{sessionId});
    }

    public String getAddtionalInfo(String sessionId) {
        return readString("SELECT additional_info FROM " + SESSIONS + " WHERE session_id = ?", new String[]{sessionId});
    }

    public String getLatestAddtionalInfo() {
        return readString("SELECT additional_info FROM " + SESSIONS + NEWEST_FIRST + " LIMIT 1", null);
    }

    /**
     * The newest session of the package, or of all packages when packageName is null; null when
     * there is none.
     */
    public String getLatestSessionId(String packageName) {
        if (packageName == null) {
            // readString returns the first column of the first row, or null when the query matches
            // nothing.
            return readString("SELECT session_id FROM " + SESSIONS + NEWEST_FIRST + " LIMIT 1", null);
        }
        return readString("SELECT session_id FROM " + SESSIONS + " WHERE package_name = ?" + NEWEST_FIRST + " LIMIT 1",
                new String[]{packageName});
    }

    /**
     * Columns are read by position in SESSION_COLUMNS order; the caller's query must select
     * exactly those columns.
     */
    private TagData readSession(String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            TagData tagData = new TagData();
            tagData.setSessionId(c.getString(0));
            tagData.setPackageName(c.getString(1));
            tagData.setStartTime(c.getLong(2));
            tagData.setUtteranceText(c.getString(3));
            tagData.setTotalTimeTaken(c.getLong(4));
            tagData.setCorrupt(c.getInt(5) != 0);
            return tagData;
        } finally {
            c.close();
        }
    }

    private String readString(String sql, String[] args) {
        List<String> values = column(sql, args);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Collects the first column of every row as text, in query order; an empty list means no
     * match.
     */
    private List<String> column(String sql, String[] args) {
        List<String> values = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }
}

/*
 * Tests the analyzer's store directly on a new LogsDatabaseHelper for each test, writing LogData
 * records the way the add helpers shape them and reading back utterance lists, session details,
 * log dumps, milestones and Gantt rows. A session's id is its start time as a string, so the times
 * in the asserts are millisecond differences between record times. One test instead drives two
 * LogReaderWriter objects through their message queue.
 */
package com.samsung.velvet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.samsung.velvet.database.LogReaderWriter;
import com.samsung.velvet.database.LogsDatabaseHelper;
import com.samsung.velvet.listeners.GetSessionIdListener;
import com.samsung.velvet.model.GanttChartData;
import com.samsung.velvet.model.LogData;
import com.samsung.velvet.model.UtteranceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The analyzer store's rules: each writer works on its own database, sessions left without a stop
 * become corrupt, keep-N trims the oldest sessions of one package, and Gantt rows pair each END
 * with the latest open START.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsDatabaseHelperTest {

    private static final String PKG = "com.example.client";

    private LogsDatabaseHelper db;

    @Before
    public void setUp() {
        db = new LogsDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test's helper is closed so the next test opens a new one.
        db.close();
    }

    /**
     * Records as AnalyzerCore makes them: type SESSION_START/SESSION_STOP, START/END, or none for a
     * milestone.
     */
    private void add(String pkg, String sessionId, String tag, String type, String method, long time) {
        LogData logData = new LogData(sessionId, tag, String.valueOf(time));
        logData.setPackageName(pkg);
        logData.setType(type);
        logData.setMethod(method);
        // The method is stored as the value as well.
        logData.setValue(method);
        db.addSessionToDb(logData);
    }

    private void start(String pkg, long time) {
        // The start time is used as the session id, the time and the method.
        add(pkg, String.valueOf(time), "SESSION_START", "SESSION_START", "SESSION_START", time);
    }

    private void stop(String pkg, long sessionStart, long time) {
        // Stop is filed under the session's start time, not its own time.
        add(pkg, String.valueOf(sessionStart), "SESSION_STOP", "SESSION_STOP", "SESSION_STOP", time);
        db.getSessionDetail(String.valueOf(sessionStart), true);
    }

    @Test
    public void closingOneWriterLeavesAnotherWorking() throws Exception {
        LogReaderWriter first = new LogReaderWriter(RuntimeEnvironment.getApplication());
        LogReaderWriter second = new LogReaderWriter(RuntimeEnvironment.getApplication());
        first.close();
        final LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<String>();
        Message msg = Message.obtain();
        // Asks for the latest session id of PKG through the second writer's queue.
        msg.what = LogReaderWriter.GET_SESSION_ID;
        msg.getData().putString("packageName", PKG);
        msg.obj = new GetSessionIdListener() {
            @Override
            public void updateData(String data) {
                // valueOf turns a null answer into "null", so the poll only checks that an answer
                // came back at all.
                ids.add(String.valueOf(data));
            }
        };
        assertTrue(second.addActionToQueue(msg));
        assertNotNull(ids.poll(5, TimeUnit.SECONDS));
        second.close();
    }

    @Test
    public void sessionsWithoutStopAreCorrupt() {
        start(PKG, 1000);
        add(PKG, "1000", "ASR", "START", "rec", 1040);
        start("com.example.other", 1500);
        start(PKG, 2000); // replaces the open session 1000, which can no longer stop
        stop(PKG, 2000, 2300);
        start(PKG, 3000);
        add(PKG, "3000", "ASR", "START", "rec", 3070);

        // Newest first: 3000 is still open and so not yet corrupt, 2000 ran 2300 - 2000 = 300ms,
        // and 1000 is corrupt with 1040 - 1000 = 40ms up to its last record.
        List<UtteranceData> list = db.getLastNUtteranceList(PKG, 10);
        assertEquals("3000", list.get(0).getStartTime());
        assertFalse(list.get(0).isCorrupt());
        assertFalse(list.get(1).isCorrupt());
        assertEquals(300L, (long) list.get(1).getTotalTimeTaken());
        assertTrue(list.get(2).isCorrupt());
        assertEquals(40L, (long) list.get(2).getTotalTimeTaken());

        // at the next analyzer start nothing is open, so session 3000 is corrupt too
        db.processExistingRecords(PKG);
        assertTrue(db.getSessionDetail("3000", false).isCorrupt());
        // 3070 - 3000 = 70ms, measured to the last record, as for session 1000.
        assertEquals(70L, db.getSessionDetail("3000", false).getTotalTimeTaken());
        assertFalse(db.getSessionDetail("2000", false).isCorrupt());
        // The other package's session 1500 stays unmarked, since only PKG's records were
        // processed.
        assertFalse(db.getSessionDetail("1500", false).isCorrupt());
    }

    @Test
    public void keepNRecordsKeepsTheNewestSessionsOfThePackage() {
        // Five sessions, 1000 to 5000, each with three records: start, one METHOD record and stop.
        for (long t = 1000; t <= 5000; t += 1000) {
            start(PKG, t);
            add(PKG, String.valueOf(t), "ASR", "METHOD", "rec", t + 1);
            stop(PKG, t, t + 10);
        }
        // An older session of another package, which must outlive the trim.
        start("com.example.other", 500);

        db.keepNRecords(PKG, 2);

        List<UtteranceData> list = db.getLastNUtteranceList(PKG, 100);
        assertEquals(2, list.size());
        assertEquals("5000", list.get(0).getSessionId());
        assertEquals("4000", list.get(1).getSessionId());
        // Trimmed sessions lose every record, and a kept one keeps all three.
        assertTrue(db.getLogDump("3000").isEmpty());
        assertEquals(3, db.getLogDump("4000").size());
        assertEquals("500", db.getLatestSessionId("com.example.other"));
    }

    @Test
    public void ganttRowsPairEachEndWithTheLatestOpenStart() {
        start(PKG, 1000);
        add(PKG, "1000", "ASR", "START", "rec", 1010);
        add(PKG, "1000", "ASR", "START", "rec", 1020);
        add(PKG, "1000", "NLU", "START", "parse", 1030);
        add(PKG, "1000", "ASR", "END", "rec", 1050);
        add(PKG, "1000", "MILESTONE", null, "EPD", 1060);
        // The END at 1050 pairs with the START at 1020 (offset 20, 30ms); the END at 1100 pairs
        // with the START at 1010 (offset 10, 90ms).
        add(PKG, "1000", "ASR", "END", "rec", 1100);
        add(PKG, "1000", "TTS", "END", "speak", 1110);
        stop(PKG, 1000, 1200);

        List<GanttChartData> rows = db.getGanttChartData("1000");
        assertEquals(1, rows.size()); // NLU never ends, TTS never starts
        assertEquals("ASR:rec", rows.get(0).getTitle());
        List<GanttChartData.Time> times = rows.get(0).getTimeList();
        assertEquals(20L, (long) times.get(0).getStartTimeinMs());
        assertEquals(30L, (long) times.get(0).getTimeTakenInMs());
        assertEquals(10L, (long) times.get(1).getStartTimeinMs());
        assertEquals(90L, (long) times.get(1).getTimeTakenInMs());
        // The milestone at 1060 sits 60ms after the session start of 1000.
        assertEquals(60L, (long) db.getMileStoneData("1000").get(0).getStartTimeinMs());
    }
}

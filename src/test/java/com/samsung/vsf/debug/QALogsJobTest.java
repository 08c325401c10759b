package com.samsung.vsf.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.EditText;

import com.samsung.android.svoice.R;
import com.samsung.android.svoice.host.AppHost;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.util.SVoiceLogWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With the developer options open, service log lines and QA test case lines go to
 * SVoiceLogsDatabase.db; the logging menu exports the QA lines to a file and clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class QALogsJobTest {

    private AppHost host;
    private AppHost.Client client;
    private DebugMenuActivity activity;
    private DebugMenuJobTest.Flags flags;

    @Before
    public void setUp() throws Exception {
        newLogWriter();
        host = AppHost.start();
        client = new AppHost.Client("client");
        host.initialize(client, new Bundle());
        flags = new DebugMenuJobTest.Flags();
        activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        flags.restore();
        host.finish(client);
        host.stop();
    }

    @Test
    public void qaLogsSavedExportedAndCleared() throws Exception {
        // With the developer options open, the service's log lines go to the database too.
        int before = client.all("onResults").size();
        assertEquals(0, host.service.processText("call mom"));
        long end = System.currentTimeMillis() + 10000;
        while (client.all("onResults").size() == before && System.currentTimeMillis() < end) {
            host.idle(0);
        }
        assertTrue("no answer", client.all("onResults").size() > before);
        boolean logged = false;
        for (String line : rows(activity, "SVoiceLogsTable", "_LOGS", -1)) {
            logged |= line.startsWith("SVoice nlu response::") && line.contains("You said: call mom.");
        }
        assertTrue("no service log row with the answer", logged);

        // Test case 7 passed, test case 8 failed: one QA row each.
        SharedPreferences qa = activity.getSharedPreferences("qa_tc_id_pref", Context.MODE_PRIVATE);
        testCase("7", R.id.radio_pass);
        testCase("8", R.id.radio_fail);
        assertEquals(8, qa.getInt("tc_id", 0));
        assertEquals(2, qa.getLong("running_count", 0));
        List<String> rows = rows(activity, "qa_tc_table", "log_data", 2);
        assertEquals(Arrays.asList("|STATUS|PASS", "|STATUS|FAIL"), rows);

        // Export QA logs: the name gets ".txt" and the rows are written under external storage.
        DebugMenuJobTest.menu(activity, 1, R.id.exportQATCsLogs);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.qa_file_name_value)).setText("run1");
        DebugMenuJobTest.press(name);
        assertEquals("File saved at N66_SVoice/QALogs/run1.txt",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        File file = new File(Environment.getExternalStorageDirectory(), "N66_SVoice/QALogs/run1.txt");
        assertEquals("|STATUS|PASS|STATUS|FAIL", read(file, 24));

        // Clear QA logs, once confirmed, empties the table and restarts the test case count.
        DebugMenuJobTest.menu(activity, 1, R.id.clearQATCsLogs);
        DebugMenuJobTest.press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, rows(activity, "qa_tc_table", "log_data", 0).size());
        assertEquals(0, qa.getInt("tc_id", -1));
        assertEquals(0, qa.getLong("running_count", -1));
    }

    /** Opens the test case dialog, enters id, checks the radio and presses Start. */
    private void testCase(String id, int radio) {
        int position = DebugMenuJobTest.labels(activity).indexOf(activity.getString(R.string.testCaseDetails));
        DebugMenuJobTest.click(activity, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tc_id_value)).setText(id);
        dialog.findViewById(radio).performClick();
        DebugMenuJobTest.press(dialog);
    }

    /**
     * Each test runs a new app; the log writer and the QA lines are one per process, so what a
     * previous test's app left is closed and dropped.
     */
    static void newLogWriter() {
        VSFLog.resetQATCSTTAndSystemRespData();
        SVoiceLogWriter old = SVoiceLogWriter.logWriterThread;
        if (old != null) {
            Message close = Message.obtain();
            close.what = SVoiceLogWriter.CLOSE_ALL_DBS;
            old.addActionToQueue(close);
            SVoiceLogWriter.logWriterThread = null;
        }
    }

    /**
     * The column of table in SVoiceLogsDatabase.db, read until it has count rows (the writer
     * thread saves them); a negative count reads once.
     */
    static List<String> rows(Context context, String table, String column, int count) throws Exception {
        List<String> rows = new ArrayList<String>();
        long end = System.currentTimeMillis() + 5000;
        do {
            rows.clear();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    context.getDatabasePath("SVoiceLogsDatabase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.query(table, new String[] {column}, null, null, null, null, "_ID");
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            c.close();
            db.close();
        } while (count >= 0 && rows.size() != count && System.currentTimeMillis() < end && sleep());
        return rows;
    }

    /** The file's text once it has length chars (the writer thread writes it). */
    static String read(File file, int length) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.length() >= length) {
                    break;
                }
            }
            sleep();
        }
        return text;
    }

    private static boolean sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}

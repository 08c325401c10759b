/*
 * Checks which action each developer option row runs with and without the PCM row, and what the QA
 * log export writes. setUp captures the in-memory options into DebugMenuJobTest.Flags and tearDown
 * restores them. The row tests build DebugMenuActivity directly, with no voice service, and share
 * laterRowsRunTheirActions to show that the rows from ASR-only on run their own actions whether 20
 * or 21 rows are listed. The export test starts the log writer thread, saves two rows, exports
 * them to a file and reads it back, then clears the table and exports again.
 */
package com.samsung.vsf.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;

import com.samsung.android.svoice.R;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.util.SVoiceLogWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The rules the developer options and the QA logs rest on: which action a row runs, and what the QA export writes. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuRulesTest {

    private DebugMenuJobTest.Flags flags;

    @Before
    public void setUp() {
        flags = new DebugMenuJobTest.Flags();
    }

    @After
    public void tearDown() {
        flags.restore();
    }

    @Test
    public void withoutThePcmRowEachLaterRowRunsItsOwnAction() {
        DebugMenuActivity activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        // Without the eng build type there is no PCM row, and index 13 holds the utterance ID row.
        assertEquals(20, DebugMenuJobTest.labels(activity).size());
        assertEquals(activity.getString(R.string.enableUtteranceIdDisplay), DebugMenuJobTest.labels(activity).get(13));
        laterRowsRunTheirActions(activity);
    }

    @Test
    public void withThePcmRowOnEngBuilds() {
        ShadowBuild.setType("eng");
        DebugMenuActivity activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        List<String> labels = DebugMenuJobTest.labels(activity);
        assertEquals(21, labels.size());
        // On eng the PCM row takes index 13 and pushes each later row down by one.
        assertEquals(activity.getString(R.string.enablePcm), labels.get(13));
        // Clicking index 13 turns PCM dumping on in both the preference and DebugMenu, and
        // relabels the row to disablePcm.
        DebugMenuJobTest.click(activity, 13);
        assertTrue(prefs(activity).getBoolean("dumpPCM", false));
        assertTrue(DebugMenu.getInstance().dumpPCM);
        assertEquals(activity.getString(R.string.disablePcm), DebugMenuJobTest.labels(activity).get(13));
        laterRowsRunTheirActions(activity);
    }

    @Test
    public void theSecurityFlagHidesThePcmRowOnEngBuilds() {
        ShadowBuild.setType("eng");
        // With log_enabling_check set in security_enabled, the PCM row stays hidden even on eng,
        // so the list is back to 20.
        RuntimeEnvironment.getApplication().getSharedPreferences("security_enabled", Context.MODE_PRIVATE)
                .edit().putBoolean("log_enabling_check", true).commit();
        DebugMenuActivity activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        assertEquals(20, DebugMenuJobTest.labels(activity).size());
        laterRowsRunTheirActions(activity);
    }

    /** Taps the rows from "ASR only" on by their labels and checks what each changed. */
    private void laterRowsRunTheirActions(DebugMenuActivity activity) {
        SharedPreferences qa = prefs(activity);
        boolean asrOnly = DebugMenu.getInstance().isOnlyASRTest;
        tap(activity, activity.getString(R.string.asrAndNlu));
        assertEquals(!asrOnly, DebugMenu.getInstance().isOnlyASRTest);
        tap(activity, activity.getString(R.string.enableUtteranceIdDisplay));
        assertTrue(qa.getBoolean("enableUtteranceIdDisplay", false));
        // The flag is seeded true so that the disable row has a visible effect to check.
        qa.edit().putBoolean("enable_fake_gps", true).commit();
        tap(activity, activity.getString(R.string.disablefakegpslocation));
        assertFalse(qa.getBoolean("enable_fake_gps", true));
        boolean clientDP = ServiceConstants.useClientDP;
        tap(activity, activity.getString(clientDP ? R.string.useServerDataPortal : R.string.useClientDataPortal));
        assertEquals(!clientDP, ServiceConstants.useClientDP);
        tap(activity, activity.getString(R.string.embedded_N66_confidence));
        Dialog confidence = ShadowDialog.getLatestDialog();
        assertNotNull(confidence.findViewById(R.id.inputEditText));
        // The confidence dialog is only checked for its input field and is dismissed so it is not
        // left open.
        confidence.dismiss();
        tap(activity, "Show VELVET");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("VELVET_ENABLED", false));
    }

    @Test
    public void theExportHoldsTheQARowsInOrderBackToBack() throws Exception {
        QALogsJobTest.newLogWriter();
        Context context = RuntimeEnvironment.getApplication();
        SVoiceLogWriter writer = SVoiceLogWriter.getInstance(context);
        writer.start();
        // Messages are taken once the writer's thread runs; an empty one is ignored.
        while (!writer.addActionToQueue(Message.obtain())) {
            Thread.sleep(10);
        }
        String first = "|STATUS|PASS";
        String second = "\n\n Test Case No|3-1|STT Text|hello";
        VSFLog.saveQALogIntoDB(first, context);
        // A row collected from a command's QA lines; saving it starts the next command afresh.
        VSFLog.appendServerQATCSTTAndSystemResp(second);
        VSFLog.saveQALogIntoDB(VSFLog.getQATCSTTAndSystemResp(), context);
        assertEquals("", VSFLog.getQATCSTTAndSystemResp());
        assertEquals(2, QALogsJobTest.rows(context, "qa_tc_table", "log_data", 2).size());
        // The export holds both rows with nothing between them, so reading exactly the combined
        // length must return first followed by second.
        assertEquals(first + second, export("a.txt", (first + second).length()));
        // running_count rises by one per saved row, giving 2 here.
        assertEquals(2, prefs(context).getLong("running_count", 0));

        // After clearing, the table has no rows and an export read with length 0 yields an empty
        // string.
        VSFLog.clearQATcsLogData();
        assertEquals(0, QALogsJobTest.rows(context, "qa_tc_table", "log_data", 0).size());
        assertEquals("", export("b.txt", 0));
    }

    /**
     * Exports into DebugMenuHelper.QA_LOG_PATH under the given file name, then reads that path
     * under external storage with the expected length.
     */
    private static String export(String name, int length) throws Exception {
        Bundle data = new Bundle();
        data.putString("folder", DebugMenuHelper.QA_LOG_PATH);
        data.putString("fileName", name);
        VSFLog.exportQATcsLogtoFile(data);
        File file = new File(Environment.getExternalStorageDirectory(), DebugMenuHelper.QA_LOG_PATH + "/" + name);
        return QALogsJobTest.read(file, length);
    }

    /**
     * Unlike DebugMenuJobTest's tap, this one does not idle any host, since these tests run
     * without one.
     */
    private static void tap(DebugMenuActivity activity, String label) {
        int position = DebugMenuJobTest.labels(activity).indexOf(label);
        assertTrue(label + " not in " + DebugMenuJobTest.labels(activity), position >= 0);
        DebugMenuJobTest.click(activity, position);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(DebugMenuHelper.QA_TC_ID_PREF, Context.MODE_PRIVATE);
    }
}

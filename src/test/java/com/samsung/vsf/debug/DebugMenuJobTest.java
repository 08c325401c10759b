/*
 * Drives the developer options screen end to end against a running voice service. setUp starts the
 * host, initializes a client, snapshots the in-memory options into Flags and builds
 * DebugMenuActivity; tearDown puts the options back before finishing the client and stopping the
 * host. The single test taps rows by label, opens row arrows through their popup menus and fills
 * in the dialogs they show, then checks shared preferences, the static ServiceConstants fields,
 * the settings provider and the client's onResults calls. The static helpers labels, click, menu
 * and press are also used by DebugMenuRulesTest, so changing them affects both classes.
 */
package com.samsung.vsf.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.android.svoice.R;
import com.samsung.android.svoice.host.AppHost;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.database.SettingsValueDBConstants;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.LatencyAnalyzer;
import com.samsung.voicecontroller.SVResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The developer options as a developer uses them: the voice service runs (bound and initialized by
 * a client), the developer options screen is started, and each entry is tapped by its label.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuJobTest {

    /**
     * The client records each callback by name, which is how the test counts onResults calls and
     * waits for new ones.
     */
    private AppHost host;
    private AppHost.Client client;
    /**
     * Replaced late in the test when the screen is rebuilt as an "eng" build; every helper reads
     * this field, so later taps go to the new screen.
     */
    private DebugMenuActivity activity;
    private Flags flags;

    @Before
    public void setUp() throws Exception {
        QALogsJobTest.newLogWriter();
        host = AppHost.start();
        client = new AppHost.Client("client");
        host.initialize(client, new Bundle());
        // The snapshot is taken after the client is initialized but before the screen exists, so
        // it holds the values the service had before any row was tapped.
        flags = new Flags();
        activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Options are put back while the host is still running, and only then is the client
        // finished and the host stopped.
        flags.restore();
        host.finish(client);
        host.stop();
    }

    @Test
    public void developerUsesEachEntry() throws Exception {
        // qa holds the testing-mode, logging, test-case, fake-location and streaming flags;
        // defaults holds QA automation mode and VELVET.
        SharedPreferences qa = activity.getSharedPreferences("qa_tc_id_pref", Context.MODE_PRIVATE);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        // Robolectric's build type is not "eng": no PCM row.
        assertEquals(20, labels(activity).size());
        assertEquals("Enable Testing Mode", labels(activity).get(0));

        // One tap sets three flags at once and relabels row 0, which is why every later tap looks
        // its row up by label rather than by position.
        tap("Enable Testing Mode");
        assertTrue(qa.getBoolean("test mode", false) && qa.getBoolean("dumpPCM", false)
                && qa.getBoolean("enableLogging", false));
        assertEquals("Disable Testing Mode", labels(activity).get(0));

        // Turning logging off from row 1's arrow menu also clears test mode.
        menu(1, R.id.enable_logging);
        assertFalse(qa.getBoolean("enableLogging", true));
        assertFalse(qa.getBoolean("test mode", true));

        // Info rows show an alert; message() reads its text and dismisses it so the next alert
        // read is the new one.
        tap(activity.getString(R.string.uuid));
        assertTrue(message().startsWith(activity.getString(R.string.deviceUniqueIDString)));
        tap(activity.getString(R.string.apkVersion));
        assertEquals("10.0.00-1", message());

        // Test case 1 (the dialog suggests the next id) passed, then test case 2 failed.
        tap(activity.getString(R.string.testCaseDetails));
        // The first time, the dialog suggests id 1. After test case 1 passes it suggests 2; inc
        // followed by dec leaves 2, and the running count shows 1. Checking fail after pass
        // unchecks pass, so the second row is logged as FAIL and tc_id ends at 2.
        AlertDialog tc = ShadowAlertDialog.getLatestAlertDialog();
        EditText tcId = (EditText) tc.findViewById(R.id.tc_id_value);
        assertEquals("1", tcId.getText().toString());
        tc.findViewById(R.id.radio_pass).performClick();
        press(tc);
        tap(activity.getString(R.string.testCaseDetails));
        tc = ShadowAlertDialog.getLatestAlertDialog();
        tcId = (EditText) tc.findViewById(R.id.tc_id_value);
        tc.findViewById(R.id.tc_inc).performClick();
        tc.findViewById(R.id.tc_dec).performClick();
        assertEquals("2", tcId.getText().toString());
        assertEquals("1", ((EditText) tc.findViewById(R.id.running_count_value)).getText().toString());
        tc.findViewById(R.id.radio_pass).performClick();
        tc.findViewById(R.id.radio_fail).performClick();
        assertFalse(((RadioButton) tc.findViewById(R.id.radio_pass)).isChecked());
        press(tc);
        assertEquals(2, qa.getInt("tc_id", 0));
        assertEquals(Arrays.asList("|STATUS|PASS", "|STATUS|FAIL"),
                QALogsJobTest.rows(activity, "qa_tc_table", "log_data", 2));

        // Choose server. The stand-in's host and port are the current ones (the service read
        // them at start); with no listed server checked the dialog keeps the current host and port.
        chooseServer(-1, false);
        SharedPreferences select = activity.getSharedPreferences("select_server", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", select.getString("serverIp", null));
        assertEquals(String.valueOf(host.server.getPort()), select.getString("serverPort", null));
        assertEquals("127.0.0.1", ServiceConstants.SERVER_HOST_IP);
        assertEquals(host.server.getPort(), ServiceConstants.PORT);
        assertEquals("127.0.0.1", setting("server_ip"));

        // A voice command (the last-NLU list starts with a final ASR result), then the NLU text
        // test; both answers come from the local stand-in.
        short[] pcm = new short[16000 * 3];
        // Three seconds at 16 kHz: samples 16000 to 31999 carry a 440 Hz tone at amplitude 8000,
        // with a second of silence before and after it.
        for (int i = 16000; i < 32000; i++) {
            pcm[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
        }
        AppHost.playToMic(pcm);
        // The count taken before the turn lets answer() skip older results and return the first
        // 102 this turn produces.
        int results = client.all("onResults").size();
        assertEquals(0, host.service.startRecognition(new Bundle(), new Bundle(), null));
        String spoken = answer(results).getUtterance();
        assertTrue(spoken, spoken.startsWith("speech of 1."));
        results = client.all("onResults").size();
        nluText("what time is it");
        assertEquals("You said: what time is it.", answer(results).getDisplayText());

        // The server info alert lists the host, the port and the NLU bin in use.
        tap(activity.getString(R.string.server_ip_port));
        String info = message();
        assertTrue(info, info.contains("Server IP : 127.0.0.1") && info.contains("Server port : " + host.server.getPort()));
        assertTrue(info, info.contains("NLU bin :  keyword-rules"));

        // The last-NLU dialog opens on the newest answer and pages back to the spoken one.
        menu(5, R.id.nluresponse);
        // The last-NLU dialog opens on the newest answer, so next is hidden and prev shown; one
        // prev reaches the spoken answer and hides prev, and next returns to the newest.
        Dialog last = ShadowDialog.getLatestDialog();
        TextView nlu = (TextView) last.findViewById(R.id.contentText);
        TextView asr = (TextView) last.findViewById(R.id.asrText);
        View prev = last.findViewById(R.id.prevBtn);
        View next = last.findViewById(R.id.nextBtn);
        assertTrue(nlu.getText().toString().contains("You said: what time is it."));
        assertEquals(spoken, asr.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertTrue(nlu.getText().toString().contains("You said: " + spoken));
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        assertTrue(nlu.getText().toString().contains("You said: what time is it."));
        last.findViewById(R.id.OkBtn).performClick();
        assertFalse(last.isShowing());

        // Toggle rows are labelled by their current state, so each value is read first, the
        // matching label is tapped and the value is expected to flip, whatever state the run
        // started in.
        boolean poi = DebugMenu.getInstance().usePOI;
        tap(activity.getString(poi ? R.string.disable_POI : R.string.enable_POI));
        assertEquals(!poi, DebugMenu.getInstance().usePOI);
        boolean embedded = EmbeddedFrameworkManager.getInstance().isEmbeddedEnabled();
        tap(activity.getString(embedded ? R.string.disable_embedded : R.string.enable_embedded));
        assertEquals(!embedded, EmbeddedFrameworkManager.getInstance().isEmbeddedEnabled());
        tap(activity.getString(R.string.enable_streaming_asr));
        assertTrue(qa.getBoolean("streaming_asr_supported", false));
        boolean asrOnly = DebugMenu.getInstance().isOnlyASRTest;
        tap(activity.getString(R.string.asrAndNlu));
        assertEquals(!asrOnly, DebugMenu.getInstance().isOnlyASRTest);
        // The second tap flips ASR-only back to where it was.
        tap(activity.getString(R.string.asrAndNlu));
        tap(activity.getString(R.string.enableUtteranceIdDisplay));
        assertTrue(qa.getBoolean("enableUtteranceIdDisplay", false));
        tap("Enable QA Automation Mode");
        assertTrue(defaults.getBoolean("qa_automation_mode", false));

        // The positive button stores both coordinates as the typed strings and sets
        // enable_fake_gps; the disable row then clears it.
        tap(activity.getString(R.string.fakegpslocation));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) gps.findViewById(R.id.item_latitude)).setText("37.5665");
        ((EditText) gps.findViewById(R.id.item_longitude)).setText("-126.978");
        press(gps);
        assertEquals("37.5665", qa.getString("latitude", null));
        assertEquals("-126.978", qa.getString("longitude", null));
        assertTrue(qa.getBoolean("enable_fake_gps", false));
        tap(activity.getString(R.string.disablefakegpslocation));
        assertFalse(qa.getBoolean("enable_fake_gps", true));

        boolean clientDP = ServiceConstants.useClientDP;
        tap(activity.getString(clientDP ? R.string.useServerDataPortal : R.string.useClientDataPortal));
        assertEquals(!clientDP, ServiceConstants.useClientDP);

        // The field opens holding String.valueOf the current level. An empty entry and "." both
        // keep the dialog open and leave the level unchanged; "0.65" closes it and sets 0.65f.
        tap(activity.getString(R.string.embedded_N66_confidence));
        Dialog conf = ShadowDialog.getLatestDialog();
        EditText level = (EditText) conf.findViewById(R.id.inputEditText);
        float before = DebugMenu.getInstance().CONFIDENCE_LEVEL;
        assertEquals(String.valueOf(before), level.getText().toString());
        level.setText("");
        conf.findViewById(R.id.okButton).performClick();
        assertTrue("an empty entry is refused", conf.isShowing());
        assertEquals(before, DebugMenu.getInstance().CONFIDENCE_LEVEL, 0f);
        level.setText(".");
        conf.findViewById(R.id.okButton).performClick();
        assertTrue("a non-number is refused", conf.isShowing());
        assertEquals(before, DebugMenu.getInstance().CONFIDENCE_LEVEL, 0f);
        level.setText("0.65");
        conf.findViewById(R.id.okButton).performClick();
        assertFalse(conf.isShowing());
        assertEquals(0.65f, DebugMenu.getInstance().CONFIDENCE_LEVEL, 0f);

        // Showing VELVET relabels the last of the 20 rows, index 19.
        tap("Show VELVET");
        assertTrue(defaults.getBoolean("VELVET_ENABLED", false));
        assertEquals("Hide VELVET", labels(activity).get(19));

        // Row 5 is the PLM row; its arrow menu holds the sync status and force-sync items.
        menu(5, R.id.plm_sync_status);
        // The sync app's status: the choice of server asked it to sync with that server.
        String status = message();
        assertTrue(status, status.startsWith("synced") && status.endsWith("127.0.0.1:" + host.server.getPort()));
        menu(5, R.id.force_plm);
        assertTrue(message().startsWith("This option is disabled."));

        // A listed server with TLS on, then one with TLS off.
        chooseServer(R.id.SANDBOX_ip, true);
        assertEquals("server1.speech.example", ServiceConstants.SERVER_HOST_IP);
        assertEquals(443, ServiceConstants.PORT);
        assertEquals("server1.speech.example", setting("server_ip"));
        chooseServer(R.id.QA1_ip, false);
        assertEquals("server2.speech.example", ServiceConstants.SERVER_HOST_IP);
        assertEquals(80, ServiceConstants.PORT);
        assertEquals("80", select.getString("serverPort", null));
        assertEquals(String.valueOf(R.id.QA1_ip), select.getString("serverChecked", null));
        assertEquals("false", select.getString("tlsChecked", null));
        // The dialog opens on the saved choice.
        tap(activity.getString(R.string.chooseServerManually));
        // Cancel closes the reopened dialog without changing the saved choice.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(R.id.QA1_ip, ((RadioGroup) d.findViewById(R.id.serverGroup)).getCheckedRadioButtonId());
        d.findViewById(R.id.cancelServerSelected).performClick();

        // PCM dump is offered on "eng" builds; the rows after it keep their actions.
        ShadowBuild.setType("eng");
        activity = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        assertEquals(21, labels(activity).size());
        tap(activity.getString(R.string.disablePcm));
        assertFalse(qa.getBoolean("dumpPCM", true));
        assertFalse(DebugMenu.getInstance().dumpPCM);
        tap(activity.getString(R.string.enablePcm));
        assertTrue(qa.getBoolean("dumpPCM", false));
        assertTrue(DebugMenu.getInstance().dumpPCM);
        tap(activity.getString(R.string.disableUtteranceIdDisplay));
        assertFalse(qa.getBoolean("enableUtteranceIdDisplay", true));
    }

    /** The options the running app keeps in memory; a test puts back what it found. */
    static class Flags {
        /**
         * Each field is read once, at construction, so restore writes back the values seen at that
         * moment even if the test changed them since.
         */
        private final DebugMenu menu = DebugMenu.getInstance();
        private final boolean dumpPCM = menu.dumpPCM;
        private final boolean onlyASR = menu.isOnlyASRTest;
        private final boolean usePOI = menu.usePOI;
        private final float confidence = menu.CONFIDENCE_LEVEL;
        private final boolean clientDP = ServiceConstants.useClientDP;
        private final boolean embedded = EmbeddedFrameworkManager.getInstance().isEmbeddedEnabled();

        /**
         * Writes back each captured value, turns VELVET display off and resets tc_id to 0, so the
         * next test starts from the same state.
         */
        void restore() {
            menu.dumpPCM = dumpPCM;
            menu.isOnlyASRTest = onlyASR;
            menu.usePOI = usePOI;
            menu.CONFIDENCE_LEVEL = confidence;
            ServiceConstants.useClientDP = clientDP;
            EmbeddedFrameworkManager.setEmbeddedFeature(embedded);
            LatencyAnalyzer.showVelvetActivity(false);
            // The server session keeps the QA preferences it first opened for the process's life.
            VSFLog.getQATCSharedPrefs(RuntimeEnvironment.getApplication()).edit().putInt("tc_id", 0).commit();
        }
    }

    /**
     * Reads every adapter item as a String, in row order, so indexOf on the list gives the
     * position that click needs.
     */
    static List<String> labels(DebugMenuActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.debug_options_list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add((String) list.getAdapter().getItem(i));
        }
        return labels;
    }

    /** Taps the row showing label. */
    private void tap(String label) {
        // Asserting first makes a missing label fail with the full list of labels in the message,
        // instead of clicking position -1.
        int position = labels(activity).indexOf(label);
        assertTrue(label + " not in " + labels(activity), position >= 0);
        click(activity, position);
        // idle(0) lets the host run the work the tap started before the caller asserts.
        host.idle(0);
    }

    /**
     * Builds the row's view from the adapter and passes the position as both position and id to
     * performItemClick, which runs the list's item-click listener.
     */
    static void click(DebugMenuActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.debug_options_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the arrow of row (1 logging, 5 PLM) and picks the item. */
    static void menu(DebugMenuActivity activity, int row, int itemId) {
        ListView list = (ListView) activity.findViewById(R.id.debug_options_list);
        View rowView = list.getAdapter().getView(row, null, list);
        View arrow = rowView.findViewById(R.id.debug_more_options);
        // Rows without an arrow fail here; the latest popup's item listener is then called
        // directly with the item found by id.
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private void menu(int row, int itemId) {
        menu(activity, row, itemId);
        host.idle(0);
    }

    /** Presses the dialog's positive button (its click is posted to the main looper). */
    static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click, so its effects are in place for the next
        // assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String message() {
        // Asserts the latest alert is still showing before reading it, so a tap that opened no new
        // alert fails here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        return message;
    }

    /**
     * radioId -1 clears the selection, which makes the dialog keep the current host and port; any
     * other id clicks that radio. TLS is set before submit, the dialog must close, and idle(500)
     * gives the host time to apply the choice.
     */
    private void chooseServer(int radioId, boolean tls) {
        tap(activity.getString(R.string.chooseServerManually));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.serverGroup);
        if (radioId == -1) {
            group.clearCheck();
        } else {
            dialog.findViewById(radioId).performClick();
        }
        ((ToggleButton) dialog.findViewById(R.id.tlsBtn)).setChecked(tls);
        dialog.findViewById(R.id.submitServerSelected).performClick();
        assertFalse(dialog.isShowing());
        host.idle(500);
    }

    private String setting(String field) {
        // Queries the settings provider for the row whose field_name is field and returns its
        // value column; fails when there is no cursor or no row, and closes the cursor in finally.
        Cursor c = activity.getContentResolver().query(SettingsValueDBConstants.CONTENT_URI, null,
                "field_name = ?", new String[] {field}, null);
        try {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex("value"));
        } finally {
            c.close();
        }
    }

    /**
     * Types text into the NLU testing dialog and presses OK; the dialog must close, and the answer
     * arrives later through onResults.
     */
    private void nluText(String text) {
        tap(activity.getString(R.string.nluTesting));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.nlu_testing_editText)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The first NLU answer (102) after the first before results. */
    private SVResult answer(int before) {
        // Polls for up to 20 s, rescanning from index before on every pass and idling the host
        // between passes; for example, with before 3 and results of type 101 and 102 at indices 3
        // and 4, it returns index 4. It throws AssertionError if no 102 appears in time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<AppHost.Call> results = client.all("onResults");
            for (int i = before; i < results.size(); i++) {
                SVResult r = (SVResult) results.get(i).args[0];
                if (r.getResultType() == 102) {
                    return r;
                }
            }
            host.idle(0);
        }
        throw new AssertionError("no answer");
    }
}

/*
 * Runs the analyzer end to end, as a client app would: it binds the real AnalyzerService, logs
 * sessions over IAnalyzerServiceInterface, calls visualize, and opens AnalysisActivity from the
 * intent the service started. It then checks the text and shapes the analysis widget draws and
 * what the drawer's expandable list holds. Database work is answered on another thread, so
 * settle() has to run before any view is read. The one test goes through three stages that share
 * the activity: a finished session, an unfinished session seen after rebinding, and a package with
 * no sessions.
 */
package com.samsung.velvet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.samsung.velvet.client.IAnalyzerServiceInterface;
import com.samsung.velvet.client.Type;
import com.samsung.velvet.core.AnalyzerCore;
import com.samsung.velvet.listeners.GetSessionIdListener;
import com.samsung.velvet.model.UtteranceData;
import com.samsung.velvet.ui.AnalysisActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The analyzer as a client app runs it: bind AnalyzerService through its manifest entry, log
 * sessions over IAnalyzerServiceInterface, visualize, and open the AnalysisActivity intent the
 * service starts. The application class is plain until VoiceServiceFrameworkApp compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerJobTest {

    private static final String PKG = "com.example.client";

    private Application app;
    private ServiceConnection connection;
    private IAnalyzerServiceInterface service;

    @Before
    public void setUp() {
        // Lets bindService create the real service; tearDown clears the property so it does not
        // reach other tests.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Null when the test failed before bind() ran.
        if (connection != null) {
            app.unbindService(connection);
            // Idles the main looper so the service's unbind and destroy run before the next test.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void sessionsAreLoggedAndShown() throws Exception {
        // The times are taken at noon so that t0 and every offset of a few seconds fall on the
        // same day, which the drawer shows as its only group.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long t0 = noon.getTimeInMillis();
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date(t0));

        // 1. a full session
        bind();
        service.initialize(PKG);
        AnalyzerCore.getInstance().showVelvetActivity(true); // the developer option
        // The session id is the start time, and every timestamp goes over the interface as a
        // decimal string.
        service.startSession(PKG, s(t0));
        service.d(PKG, "ASR", Type.START, "recognize", "begin", s(t0 + 10));
        service.addMilestone(PKG, "EPD", "speech end", s(t0 + 150));
        // The ASR pair spans 10 to 210 (200ms), NLU spans 220 to 400 (180ms), and the milestone at
        // 150 is 150ms after the session start.
        service.d(PKG, "ASR", Type.END, "recognize", "done", s(t0 + 210));
        service.w(PKG, "NLU", Type.START, "parse", "text", s(t0 + 220));
        service.e(PKG, "NLU", Type.END, "parse", "timeout", s(t0 + 400));
        service.addAddtionalInfo(PKG, "locale", "en_US");
        service.setSessionTitle(PKG, "call mom");
        service.stopSession(PKG, s(t0 + 500));
        service.visualize(PKG, s(t0));

        // visualize starts the activity from the service, which needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<AnalysisActivity> controller = Robolectric.buildActivity(AnalysisActivity.class, intent).setup();
        AnalysisActivity activity = controller.get();
        settle();

        List<String> drawn = draw(activity);
        // The header joins the title, the total from start to stop (500ms) and the session id.
        assertEquals("call mom  500ms  session " + t0, drawn.get(0));
        assertTrue(drawn.contains("ASR:recognize 200ms"));
        assertTrue(drawn.contains("NLU:parse 180ms"));
        assertTrue(drawn.contains("+150ms  EPD: speech end  (150ms after previous)"));
        // Each log line shows its offset, a level from the call used (d gives DEBUG, e gives
        // ERROR), then the tag, type, method and value.
        assertTrue(drawn.contains("+10ms DEBUG ASR START recognize begin"));
        assertTrue(drawn.contains("+400ms ERROR NLU END parse timeout"));
        assertTrue(drawn.contains("locale : en_US"));
        // One bar for each START/END pair and one line for each milestone.
        assertEquals(2, Collections.frequency(drawn, "#bar"));
        assertEquals(1, Collections.frequency(drawn, "#line"));

        openDrawer(activity);
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(day, adapter.getGroup(0));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("call mom", ((UtteranceData) adapter.getChild(0, 0)).getUtteranceText());

        // 2. a session that never stops: the client goes away and comes back
        long t1 = t0 + 1000;
        // The second session starts 1000ms later and never gets a stopSession.
        service.startSession(PKG, s(t1));
        service.d(PKG, "ASR", Type.START, "recognize", "begin", s(t1 + 20));
        service.d(PKG, "ASR", Type.END, "recognize", "done", s(t1 + 80));
        service.setSessionTitle(PKG, "play music");
        // The queued writes must reach the database before the client goes away.
        settle();
        app.unbindService(connection);
        shadowOf(Looper.getMainLooper()).idle();
        bind();
        service.initialize(PKG);
        AnalyzerCore.getInstance().showVelvetActivity(true);
        service.visualize(PKG, s(t1));
        // newIntent hands the second visualize intent to the activity already open instead of
        // building a new one.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        settle();

        drawn = draw(activity);
        // An unfinished session is marked corrupt, and its total runs to its last record: 80ms,
        // from the END at +80.
        assertEquals("play music (corrupt)  80ms  session " + t1, drawn.get(0));
        assertTrue(drawn.contains("ASR:recognize 60ms"));

        openDrawer(activity);
        adapter = list(activity).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // Children are listed newest first.
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(((UtteranceData) adapter.getChild(0, 0)).isCorrupt());
        View row = adapter.getChildView(0, 0, false, null, list(activity));
        assertEquals("play music", ((TextView) row.findViewById(R.id.expandedListItem)).getText().toString());
        // A corrupt session's time is shown in red, a finished one's in black, with 500ms written
        // as "0.5s".
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.totalTime)).getCurrentTextColor());
        // The first row is passed back in as the recycled view.
        row = adapter.getChildView(0, 1, true, row, list(activity));
        assertEquals("call mom", ((TextView) row.findViewById(R.id.expandedListItem)).getText().toString());
        assertEquals("0.5s", ((TextView) row.findViewById(R.id.totalTime)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.totalTime)).getCurrentTextColor());

        ((CheckBox) activity.findViewById(R.id.corruptDataCheckBox)).performClick();
        // After the checkbox click the list is read again and only the finished session is left in
        // it.
        adapter = list(activity).getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("call mom", ((UtteranceData) adapter.getChild(0, 0)).getUtteranceText());

        // 3. a package without sessions
        service.initialize("com.example.empty");
        // A package with no sessions is visualized with a null session id.
        service.visualize("com.example.empty", null);
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        settle();
        assertEquals("No sessions for com.example.empty", draw(activity).get(0));
        openDrawer(activity);
        assertEquals(0, list(activity).getExpandableListAdapter().getGroupCount());
    }

    private void bind() {
        // An array, so the anonymous connection can hand the binder out; it is filled only when
        // the looper is idled below.
        final IBinder[] binder = new IBinder[1];
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                binder[0] = b;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.samsung.velvet.core.AnalyzerService"));
        assertTrue(app.bindService(intent, connection, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        // Wraps the binder the connection received; if the connection never fired, service ends up
        // wrapping null.
        service = IAnalyzerServiceInterface.Stub.asInterface(binder[0]);
    }

    private static String s(long time) {
        return String.valueOf(time);
    }

    /**
     * Waits until the analyzer's database thread has answered everything queued so far, then runs
     * what it posted to the UI; three rounds cover the widget's query chains.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            AnalyzerCore.getInstance().getLatestSessionId("", new GetSessionIdListener() {
                @Override
                public void updateData(String data) {
                    latch.countDown();
                }
            });
            // Fails the test if the database thread does not answer within five seconds.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the drawer button, which opens the drawer and reloads its list. (The slide animation
     * needs frames drawn, so the drawer's open state is not checked here.)
     */
    private static void openDrawer(AnalysisActivity activity) throws InterruptedException {
        activity.findViewById(R.id.drawer_button).performClick();
        settle();
    }

    private static ExpandableListView list(AnalysisActivity activity) {
        return activity.findViewById(R.id.expandableListView);
    }

    /**
     * The text lines the widget draws, with "#bar" for each Gantt bar and "#line" for each
     * milestone line.
     */
    private static List<String> draw(AnalysisActivity activity) {
        final List<String> texts = new ArrayList<>();
        // A recording Canvas: it keeps drawn text and replaces each rectangle with "#bar" and each
        // line with "#line"; the 480x800 bitmap only gives it a size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                texts.add("#bar");
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                texts.add("#line");
            }
        };
        activity.findViewById(R.id.analysis_widget).draw(canvas);
        // An empty list would mean the widget drew nothing, so this fails at once instead of in a
        // later index lookup.
        assertFalse(texts.isEmpty());
        return texts;
    }
}

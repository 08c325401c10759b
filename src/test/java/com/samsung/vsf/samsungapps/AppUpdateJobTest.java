/*
 * Tests the app's self-update path end to end: UpdateCheckThread asks the store about APP or PLM,
 * StubUpdateActivity shows the prompt, DownloadThread fetches the apk and the host installs it.
 * Each test offers packages, starts the app with startAppAndInitialize and follows the prompt
 * intent, the notifications with ids 1 and 3, the client's onError codes, the samsungapps_upgrade
 * preferences and the host's installed list. Tests call AppHost.join with a thread class and a
 * timeout before reading a thread's results, and host.idle runs the main looper so posted work
 * such as an install happens.
 */
package com.samsung.vsf.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.svoice.host.AppHost;
import com.sec.svoice.store.Apk;
import com.sec.svoice.store.AppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stub update against the store stand-in. The app is 10.0.00-1 (versionCode
 * 100000), the sync app 1.0.00-1 (100000).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    /**
     * APP is the package being updated; PLM is the second package whose check and download are
     * also exercised.
     */
    private static final String APP = StubConstants.VOICE_SERVICE_PACKAGE_NAME;
    private static final String PLM = StubConstants.PLM_PACKAGE_NAME;

    private AppHost host;
    private AppHost.Client client;
    /**
     * The tests read notification id 1 for download progress and id 3 for the optional update
     * notice.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.startStore();
        client = new AppHost.Client("client");
        notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        host.finish(client);
        host.stopStore();
        host.stop();
    }

    /** The app's start (its update check, now with Wi-Fi and the store), then a client's initialize. */
    private void startAppAndInitialize() throws Exception {
        // onCreate runs the app's start with the offer already in the store; the join waits up to
        // 20 s for its update check before the client initializes.
        host.app.onCreate();
        AppHost.join(UpdateCheckThread.class, 20000);
        host.initialize(client, new Bundle());
    }

    private AlertDialog openDialog(Intent intent) {
        // Checks the intent targets StubUpdateActivity before building it, so a wrong prompt fails
        // here rather than as a missing dialog.
        assertEquals(StubUpdateActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(StubUpdateActivity.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The click's work may be posted to the main looper; idle(0) runs it before the caller checks
     * results.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        host.idle(0);
    }

    private String installedVersion(String pkg) throws Exception {
        return host.app.getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    /**
     * onError's first argument is the code; the order is kept, so assertions compare lists like
     * "[16, 16]".
     */
    private List<Integer> errors() {
        List<Integer> codes = new ArrayList<Integer>();
        for (AppHost.Call c : client.all("onError")) {
            codes.add((Integer) c.args[0]);
        }
        return codes;
    }

    @Test
    public void criticalUpdateFromTheAppsStartIsDownloadedCheckedAndInstalled() throws Exception {
        ShadowBuild.setModel("SM G960F");    // a model name with a space goes into the store's queries
        // Version code 100001 beats the installed 100000, and the two characters before the dash,
        // 01, differ from the installed 00, so this update is critical rather than optional.
        host.offer(APP, 100001, "10.0.01-1", null);
        startAppAndInitialize();

        // One error 16 comes at initialize; each cancel of the prompt below appends another.
        assertEquals("[16]", errors().toString());
        Intent prompt = shadowOf(host.app).getNextStartedActivity();
        assertEquals(StubConstants.UPDATE_CRITICAL, prompt.getIntExtra(StubConstants.UPDATE_TYPE, 0));
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlertDialog dialog = openDialog(prompt);
        // On the critical prompt the positive button is labelled Cancel, and pressing it adds a
        // 16.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[16, 16]", errors().toString());
        openDialog(prompt).onBackPressed();    // the back key cancels as the button does
        host.idle(0);
        assertEquals("[16, 16, 16]", errors().toString());

        AlertDialog update = openDialog(prompt);
        host.idle(0);
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();    // the click alone: the install waits for the idle below
        // Code 34 is appended by the update click alone, before the download and install.
        assertEquals("[16, 16, 16, 34]", errors().toString());
        AppHost.join(DownloadThread.class, 20000);
        // After the download, notification 1's text ends in "] 100%" and its progress extra is
        // 100.
        Notification progress = shadowOf(notifications).getNotification(1);
        assertTrue(String.valueOf(progress.extras.get(Notification.EXTRA_TEXT)).endsWith("] 100%"));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));

        // idle(300) lets the install run; after it the progress notification is gone and
        // voiceservicefwk_upgrade_status reads 0.
        host.idle(300);
        assertEquals("10.0.01-1", installedVersion(APP));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "voiceservicefwk_upgrade_status"));
    }

    @Test
    public void checkResultCodesBecomeStatusesAndTheAppSizeIsReported() throws Exception {
        host.offer(APP, 100000, "10.0.00-1", null);
        final List<String> heard = new ArrayList<String>();
        // Records statuses and sizes in call order; download ratios are ignored.
        UpdateCheckThread.OnStubUpdateListener listener = new UpdateCheckThread.OnStubUpdateListener() {
            @Override
            public synchronized void sendDownloadStatus(String packageName, int status) {
                heard.add(packageName + " status " + status);
            }

            @Override
            public void sendDownloadRatio(String packageName, int value) {
            }

            @Override
            public synchronized void sendAppSize(String packageName, long value) {
                heard.add(packageName + " size " + value);
            }
        };
        new UpdateCheckThread(host.app, APP, listener).start();    // same version: 1
        AppHost.join(UpdateCheckThread.class, 10000);
        new UpdateCheckThread(host.app, PLM, listener).start();    // not in the store: 0
        AppHost.join(UpdateCheckThread.class, 10000);
        // offer returns the apk bytes, so newer.length is the size the third check must report.
        byte[] newer = host.offer(APP, 100001, "10.0.00-2", null);
        new UpdateCheckThread(host.app, APP, listener).start();    // newer: 2
        AppHost.join(UpdateCheckThread.class, 10000);
        List<String> asked = new ArrayList<String>();
        for (String r : host.store.requests()) {
            if (r.contains(APP) || r.contains(PLM)) {
                // Cuts everything from the first "&", keeping the path and appId, e.g.
                // "/stub/stubUpdateCheck.as?appId=" followed by the package.
                asked.add(r.replaceAll("&.*", ""));
            }
        }

        // Traced: check result 1 becomes status 5, result 0 status 6, and result 2 reports the apk
        // size and then status 0.
        assertEquals("[" + APP + " status 5, " + PLM + " status 6, " + APP + " size " + newer.length + ", "
                + APP + " status 0]", heard.toString());
        assertEquals("[/stub/stubUpdateCheck.as?appId=" + APP + ", /stub/stubUpdateCheck.as?appId=" + PLM
                + ", /stub/stubUpdateCheck.as?appId=" + APP + ", /stub/stubDownload.as?appId=" + APP
                + ", /apk/" + APP + "/100001.apk]", asked.toString());
        // The newer check stores the offered version name in the samsungapps_upgrade preferences.
        assertEquals("10.0.00-2", host.app.getSharedPreferences("samsungapps_upgrade", 0)
                .getString(StubConstants.UPDATE_VERSION_VSF, null));
    }

    @Test
    public void sameTwoCharactersBeforeTheDashMakeAnOptionalUpdate() throws Exception {
        // 10.0.00-2 shares "00" before the dash with the installed 10.0.00-1, so the update is
        // optional: no error, and notification 3 instead of a prompt.
        host.offer(APP, 100001, "10.0.00-2", null);
        startAppAndInitialize();

        assertEquals("[]", errors().toString());
        Notification optional = shadowOf(notifications).getNotification(3);
        assertEquals(host.app.getString(com.samsung.android.svoice.R.string.optional_update_message),
                String.valueOf(optional.extras.get(Notification.EXTRA_TITLE)));

        // Sending the notice's intent starts the prompt; its positive button reads Later, and
        // pressing it installs nothing.
        optional.contentIntent.send();
        AlertDialog dialog = openDialog(shadowOf(host.app).getNextStartedActivity());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.installed.isEmpty());
        assertEquals("10.0.00-1", installedVersion(APP));
    }

    @Test
    public void noNewerVersionChangesNothing() throws Exception {
        // Same version as installed: status 104 is stored, and no error, prompt or notification
        // follows.
        host.offer(APP, 100000, "10.0.00-1", null);
        startAppAndInitialize();

        assertEquals(104, host.app.getSharedPreferences("samsungapps_upgrade", 0)
                .getInt(StubConstants.UPDATE_STATUS, 0));
        assertEquals("[]", errors().toString());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void twoPendingPackagesDownloadThroughStubUpdateService() throws Exception {
        host.offer(APP, 100001, "10.0.00-2", null);
        host.offer(PLM, 100001, "1.0.00-2", null);
        startAppAndInitialize();
        // Opening the optional notice and pressing the negative button accepts the update for both
        // offered packages.
        shadowOf(notifications).getNotification(3).contentIntent.send();
        press(openDialog(shadowOf(host.app).getNextStartedActivity()), AlertDialog.BUTTON_NEGATIVE);

        Intent start;
        // Started services are taken in order and skipped until the StubUpdateService start is
        // found.
        do {
            start = shadowOf(host.app).getNextStartedService();
        } while (!StubUpdateService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric only records started services, so the service is built and its start command
        // run by hand.
        Robolectric.buildService(StubUpdateService.class, start).create().startCommand(0, 1);
        // Three rounds of join and idle give both downloads and installs time; installed shows PLM
        // installed before APP.
        for (int i = 0; i < 3; i++) {
            AppHost.join(DownloadThread.class, 20000);
            host.idle(300);
        }
        assertEquals("1.0.00-2", installedVersion(PLM));
        assertEquals("10.0.00-2", installedVersion(APP));
        assertEquals(PLM, host.installed.get(0).packageName);
        assertEquals(APP, host.installed.get(1).packageName);
    }

    @Test
    public void aWrongSignatureInTheCatalogIsRefused() throws Exception {
        // The catalog lists the signature of an apk signed with "other", which the apk served for
        // APP does not match.
        byte[] other = Apk.build(APP, 100001, "10.0.01-1", "other");
        host.offer(APP, 100001, "10.0.01-1", AppStore.signatureOf(other));
        startAppAndInitialize();
        press(openDialog(shadowOf(host.app).getNextStartedActivity()), AlertDialog.BUTTON_NEGATIVE);
        AppHost.join(DownloadThread.class, 20000);
        host.idle(300);

        assertTrue(host.installed.isEmpty());
        assertEquals("10.0.00-1", installedVersion(APP));
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "voiceservicefwk_upgrade_status"));
        // The apk was still requested, so the refusal happens after the download, not before it.
        assertTrue(host.store.requests().toString().contains("/apk/" + APP + "/100001.apk"));
    }
}

/*
 * Runs LanguageDownloadManager against the store that AppHost starts and checks each outcome three
 * ways: the events the listener records, the installed package info, and the store's request log.
 * setUp starts the host and then its store, and tearDown stops them in reverse order. download
 * blocks on host.idle until a success or fail event is heard or 20 s pass, so the asserts after it
 * read a settled event list. The last test instead starts the app through a client's initialize
 * and reads the EmbeddedFrameworkManager log tag.
 */
package com.samsung.vsf.languagedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.svoice.host.AppHost;
import com.samsung.vsf.core.framework.VoiceFrameworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A language pack from the store stand-in, started the way EmbeddedFrameworkManager starts it, and by the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePackJobTest {

    private AppHost host;
    /**
     * Events in arrival order; hear and heard are synchronized so the listener callbacks and the
     * polling loop in download share one consistent list.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Each callback records its kind and locale, e.g. "start de_DE", so heard()'s toString reads
     * like "[start de_DE, success de_DE]", the text the tests compare.
     */
    private final OnLanguageDownloadListener listener = new OnLanguageDownloadListener() {
        @Override
        public void onInstallationStart(String locale) {
            hear("start " + locale);
        }

        @Override
        public void onInstallationFail(String locale) {
            hear("fail " + locale);
        }

        @Override
        public void onInstallationSuccess(String locale) {
            hear("success " + locale);
        }
    };

    private synchronized void hear(String s) {
        heard.add(s);
    }

    private synchronized String heard() {
        return heard.toString();
    }

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.startStore();
    }

    @After
    public void tearDown() {
        host.stopStore();
        host.stop();
    }

    /** What EmbeddedFrameworkManager.changeLocale does, with a listener; waits until it ended. */
    private String download(String locale) throws Exception {
        // The listener is set before start so that the start event is recorded too.
        IDownloadManager lpDownloadMngr = new LanguageDownloadManager(VoiceFrameworkService.getSerivceContext());
        lpDownloadMngr.setDownloadListener(listener);
        lpDownloadMngr.start(locale);
        // On timeout the partial list is returned, and the caller's assertEquals fails on it.
        long end = System.currentTimeMillis() + 20000;
        // The loop ends on the first success or fail; for a locale the store lacks, heard holds
        // only "[fail fr_FR]".
        while (!heard().contains("success") && !heard().contains("fail") && System.currentTimeMillis() < end) {
            host.idle(0);
        }
        return heard();
    }

    /** The store requests about the pack of locale, without their query. */
    private List<String> asked(String locale) {
        List<String> asked = new ArrayList<String>();
        for (String r : host.store.requests()) {
            if (r.contains("com.sec.svoice.lang." + locale)) {
                // Removes everything from "?" up to the next whitespace, so "/apk/x/3.apk?a=b
                // Range: bytes=1000-" becomes "/apk/x/3.apk Range: bytes=1000-"; the Range text of
                // a resumed request stays.
                asked.add(r.replaceAll("\\?\\S*", ""));
            }
        }
        return asked;
    }

    @Test
    public void languagePackIsDownloadedCheckedAndInstalled() throws Exception {
        // Version code 3 gives the apk path /apk/com.sec.svoice.lang.de_DE/3.apk that the request
        // log then shows.
        host.offer("com.sec.svoice.lang.de_DE", 3, "1.0.03-1", null);

        assertEquals("[start de_DE, success de_DE]", download("de_DE"));
        assertEquals("1.0.03-1", host.app.getPackageManager().getPackageInfo("com.sec.svoice.lang.de_DE", 0).versionName);
        // The stub download query comes first, then two requests for the apk path.
        assertEquals(Arrays.asList("/stub/stubDownload.as", "/apk/com.sec.svoice.lang.de_DE/3.apk",
                "/apk/com.sec.svoice.lang.de_DE/3.apk"), asked("de_DE"));
    }

    @Test
    public void aModelNameWithASpaceStillDownloads() throws Exception {
        // Build.MODEL with a space goes into the store's queries; the download must still reach
        // success.
        ShadowBuild.setModel("SM G960F");
        host.offer("com.sec.svoice.lang.de_DE", 3, "1.0.03-1", null);

        assertEquals("[start de_DE, success de_DE]", download("de_DE"));
        assertEquals("1.0.03-1", host.app.getPackageManager().getPackageInfo("com.sec.svoice.lang.de_DE", 0).versionName);
    }

    @Test
    public void aLocaleTheStoreLacksFails() throws Exception {
        host.offer("com.sec.svoice.lang.de_DE", 3, "1.0.03-1", null);

        // Only de_DE is offered, so fr_FR gets a fail with no start event and nothing is
        // installed.
        assertEquals("[fail fr_FR]", download("fr_FR"));
        assertTrue(host.installed.isEmpty());
    }

    @Test
    public void aPartDownloadedBeforeIsResumedWithRange() throws Exception {
        byte[] apk = host.offer("com.sec.svoice.lang.ko_KR", 3, "1.0.03-1", null);
        // The first 1000 bytes of the offered apk are left in the app's private files under the
        // name the manager resumes from, so both apk requests must carry Range: bytes=1000-.
        FileOutputStream part = host.app.openFileOutput("com.sec.svoice.lang.ko_KR.trancsli", 0);
        part.write(apk, 0, 1000);
        part.close();

        assertEquals("[start ko_KR, success ko_KR]", download("ko_KR"));
        assertEquals(Arrays.asList("/stub/stubDownload.as", "/apk/com.sec.svoice.lang.ko_KR/3.apk Range: bytes=1000-",
                "/apk/com.sec.svoice.lang.ko_KR/3.apk Range: bytes=1000-"), asked("ko_KR"));
        assertEquals(1, host.installed.size());
        assertEquals("1.0.03-1", host.installed.get(0).versionName);
    }

    @Test
    public void thePackTheAppsStartInstallsReachesTheEmbeddedFramework() throws Exception {
        // Offering en_US lets the app's start, set off by initialize, find and install it; the
        // result shows only in the EmbeddedFrameworkManager log messages.
        host.offer("com.sec.svoice.lang.en_US", 3, "1.0.03-1", null);
        AppHost.Client client = new AppHost.Client("client");
        host.initialize(client, new android.os.Bundle());
        String heard = "";
        long end = System.currentTimeMillis() + 20000;
        while (!heard.contains("APK Installation done! : en_US") && System.currentTimeMillis() < end) {
            // Each pass rebuilds heard from the tag's whole log, so no message is counted twice.
            host.idle(50);
            heard = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EmbeddedFrameworkManager")) {
                heard += item.msg + "\n";
            }
        }
        // finish runs before the asserts, so the client is released even when they fail.
        host.finish(client);
        assertTrue(heard, heard.contains("APK Installation started : en_US\n"));
        assertTrue(heard, heard.contains("APK Installation done! : en_US\n"));
    }
}

/*
 * Tests run through `AppHost`, which starts the app and service and initializes one client before
 * each test. After each test the host finishes that client and then stops. They cover app start,
 * the supported locale lists, and language changes written to the settings provider. They also
 * cover server choice by locale, edge-screen client data from floating features, and insert,
 * update and delete on the settings table. queryOne reads single values from provider paths under
 * PROVIDER.
 */
package com.samsung.vsf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.samsung.android.svoice.VoiceServiceFrameworkApp;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.svoice.host.AppHost;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.database.SettingsValueDBConstants;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.helper.DefaultPreferenceHandler;
import com.samsung.vsf.core.utils.VSFServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App start, service language and the settings provider. */
@RunWith(RobolectricTestRunner.class)
public class AppAndSettingsJobTest {

    /**
     * Base URI of the settings provider; paths such as language or language_names are appended to
     * it.
     */
    private static final String PROVIDER = "content://" + SettingsValueDBConstants.PROVIDER_NAME + "/";

    private AppHost host;
    private AppHost.Client client;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        client = new AppHost.Client("client");
        // The client is initialized here, so every test starts with a bound, initialized service.
        host.initialize(client, new Bundle());
    }

    @After
    public void tearDown() throws Exception {
        // The client is finished before the host stops.
        host.finish(client);
        host.stop();
    }

    /**
     * Returns column 0 of the first row for a provider path; it fails the test on a null cursor or
     * an empty one.
     */
    private String queryOne(String path) {
        Cursor c = host.app.getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            // Closing in finally releases the cursor even when the row assertion fails.
            c.close();
        }
    }

    @Test
    public void appStartReadsItsVersionAndClearsAPendingUpgrade() {
        assertEquals("10.0.00-1", VoiceServiceFrameworkApp.getAppVersion());
        assertNotNull(VoiceServiceFrameworkApp.getAppContext());

        ContentResolver cr = host.app.getContentResolver();
        // Status 1 marks a pending upgrade; running onCreate again must reset it to 0. The default
        // -1 tells a missing key from a reset one.
        Settings.System.putInt(cr, "voiceservicefwk_upgrade_status", 1);
        host.app.onCreate();
        assertEquals(0, Settings.System.getInt(cr, "voiceservicefwk_upgrade_status", -1));
        assertEquals(104, host.app.getSharedPreferences("samsungapps_upgrade", 0).getInt("update_status", 0));
    }

    @Test
    public void languageIsStoredAndServedByTheProvider() throws Exception {
        // Fifteen locales with de_DE first; index 2 matches the iso order checked below: de_DE,
        // en_GB, en_US.
        assertEquals(15, host.service.getSupportedLocaleArr().length);
        assertEquals("de_DE", host.service.getSupportedLocaleArr()[0]);
        assertEquals("English (US)", host.service.getSupportedLocaleNameArr()[2]);

        assertEquals(0, host.service.setLanguage("ko_KR"));
        // Idling gives the service's work time to reach the provider before it is queried.
        host.idle(300);
        assertEquals("ko_KR", queryOne("language"));
        assertEquals("ko_KR", VSFServiceUtils.getcurrentServiceLocale(host.app));
        // A second change checks that the stored value is overwritten, not only written once.
        assertEquals(0, host.service.setLanguage("fr_FR"));
        host.idle(300);
        assertEquals("fr_FR", queryOne("language"));
        // The table row follows too.
        Cursor c = host.app.getContentResolver().query(SettingsValueDBConstants.CONTENT_URI,
                new String[] {"value"}, "field_name = ?", new String[] {"language"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("fr_FR", c.getString(0));
        c.close();
    }

    @Test
    public void serverFollowsTheLocaleUnlessDebugPicksIt() {
        // With enable_debug off in the default preferences, the locale alone picks the server.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("enable_debug", false).commit();
        VSFServiceUtils.updateServerBasedOnlanguage("ko_KR", host.app);
        // ko_KR maps to the asia host and en_GB to the americas host, both read back from the
        // static `ServiceConstants` fields.
        assertEquals("asia.server.example", ServiceConstants.SERVER_HOST_IP);
        VSFServiceUtils.updateServerBasedOnlanguage("en_GB", host.app);
        assertEquals("americas.server.example", ServiceConstants.SERVER_HOST_IP);

        // Once the host is pointed at the local server, the same ko_KR call keeps that host and
        // port instead of the asia host.
        host.pointAt("127.0.0.1", host.server.getPort());
        VSFServiceUtils.updateServerBasedOnlanguage("ko_KR", host.app);
        assertEquals("127.0.0.1", ServiceConstants.SERVER_HOST_IP);
        assertEquals(host.server.getPort(), ServiceConstants.PORT);
    }

    @Test
    public void clientDataTellsAnEdgeScreen() throws Exception {
        DefaultPreferenceHandler prefs = SessionRuntime.getInstance().getUserPreferences();
        // FEATURES is a static map; clearing it in finally keeps the edge feature from leaking
        // into later tests, even when applyDynamicPrefs throws.
        SemFloatingFeature.FEATURES.put("SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE", "people,task,circle,panel");
        try {
            prefs.applyDynamicPrefs();
        } finally {
            SemFloatingFeature.FEATURES.clear();
        }
        // The flag lands at data.Settings.edgeScreenSettings in the client data JSON.
        assertEquals("On", prefs.getClientDataPreferences().getJSONObject("data")
                .getJSONObject("Settings").getString("edgeScreenSettings"));
    }

    @Test
    public void settingsProviderServesListsAndRows() {
        // Both lists are comma-joined in the same locale order, so a name and its iso code share a
        // position.
        assertTrue(queryOne("language_names").startsWith("Deutsch (Deutschland),English (UK),"));
        assertTrue(queryOne("language_name_iso").startsWith("de_DE,en_GB,en_US,"));

        ContentResolver cr = host.app.getContentResolver();
        Uri table = SettingsValueDBConstants.CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put("field_name", "test_field");
        v.put("value", "one");
        // A non-null URI means the row was inserted; update and delete then each report exactly
        // one row matched by field_name.
        assertNotNull(cr.insert(table, v));
        v = new ContentValues();
        v.put("value", "two");
        assertEquals(1, cr.update(table, v, "field_name = ?", new String[] {"test_field"}));
        Cursor c = cr.query(table, new String[] {"value"}, "field_name = ?", new String[] {"test_field"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("two", c.getString(0));
        c.close();
        assertEquals(1, cr.delete(table, "field_name = ?", new String[] {"test_field"}));
        c = cr.query(table, null, "field_name = ?", new String[] {"test_field"}, null);
        // After the delete the same selection matches no rows.
        assertEquals(0, c.getCount());
        c.close();
    }
}

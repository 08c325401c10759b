/*
 * Manages the voice service's locale and server selection, and reads wake-up settings.
 * getcurrentServiceLocale returns the locale kept in default shared preferences. On first use it
 * picks the system locale, or en_US if that is not in the supported list, and hands it to
 * initLocale. initLocale persists the locale and pushes it to the settings provider, the embedded
 * framework, server selection, language-change handling, the resource configuration and a wake-up
 * word broadcast. updateServerBasedOnlanguage rewrites the static host and port fields in
 * ServiceConstants; the remaining helpers query the wake-up provider, turn raw bytes into 16-bit
 * samples and format timestamps.
 */
package com.samsung.vsf.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.svoice.R;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.database.SettingsValueDBConstants;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.framework.VoiceFrameworkServiceHandler;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.PLMUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <h1> VSFServiceUtils</h1>
 * This is a utility class which helps VSF service related operations..
 *
 */
public final class VSFServiceUtils {

    /**
     * Tag for Logging.
     */
    public static final String TAG = "VSFServiceUtils ";

    /**
     * Authority of the Voice WakeUp settings provider.
     */
    public static final String WAKE_UP_PROVIDER =
            "com.samsung.android.voicewakeup.setting.provider";

    /**
     * Precompiled patterns for switching a locale between underscore form (en_US) and hyphen form
     * (en-US), in either direction.
     */
    private static final Pattern PATTERN_UNDERSCORE = Pattern.compile("_");
    private static final Pattern PATTERN_HIPHEN = Pattern.compile("-");

    /**
     * Returns the stored service locale; if none is stored yet, the system locale
     * (or en_US if unsupported) is initialized and returned.
     *
     * @return the current service locale.
     */
    public static String getcurrentServiceLocale(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only initLocale writes this key, so after the first call the stored value is returned
        // and the init branch is skipped.
        String retLocale = sp.getString("service_locale", null);

        if (retLocale == null) {
            retLocale = getSystemLocale();
            if (!islanguageSupported(retLocale, context)) {
                retLocale = "en_US";
                VSFLog.debug(TAG, "setting to default locale : " + retLocale);
            }
            // Runs the full set of locale side effects only when no locale was stored yet.
            initLocale(retLocale, context);
        }

        VSFLog.debug(TAG, "return service locale : " + retLocale);
        return retLocale;
    }

    private static boolean islanguageSupported(final String locale, final Context context) {
        boolean supported = false;

        // Compares case-insensitively against the languages_iso resource array; an empty array or
        // a null locale yields false.
        final String[] supportedLocales = context.getResources().getStringArray(R.array.languages_iso);
        for (String s : supportedLocales) {
            if (s.equalsIgnoreCase(locale)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Stores the new locale and applies it to the settings DB, the embedded
     * framework, the server config and the app configuration.
     *
     * @return always 0.
     */
    public static int initLocale(final String locale, final Context context) {
        Log.d(TAG, "initLocale : " + locale);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk asynchronously, but the in-memory value is visible at once, so a
        // following getcurrentServiceLocale already sees it.
        sp.edit().putString("service_locale", locale).apply();

        /* Update Locale */
        final ContentValues values = new ContentValues();
        values.put("value", locale);
        // Rewrites the value of the settings row whose field_name is 'language';
        // updateServerBasedOnlanguage writes the same row again in underscore form.
        context.getContentResolver().update(SettingsValueDBConstants.CONTENT_URI, values,
                "field_name LIKE 'language'", null);
        EmbeddedFrameworkManager.getInstance().changeLocale(locale, context);
        updateServerBasedOnlanguage(locale, context);
        PLMUtils.onLaunchageChange(locale, context);
        // Must run before wakeupWordPLMSyncRequest so that the wake-up word resource below is
        // resolved under the new locale.
        updateApplocaleConfig(context, locale);
        wakeupWordPLMSyncRequest(context);
        return 0;
    }

    /**
     * Updates Locale
     *
     * @return always 0.
     */
    public static int updateLocale(final String locale, final Context context) {
        Log.d(TAG, "updateLocale : " + locale);

        initLocale(locale, context);
        // Notifies the service handler after all locale side effects have been applied.
        VoiceFrameworkServiceHandler.getInstance().sendMessagetoHandler(5, null);

        return 0;
    }

    /**
     * updates server config based on current language
     */
    public static void updateServerBasedOnlanguage(final String locale, final Context context) {
        Log.i(TAG, " locale info at present in updateServerBasedOnlanguage : " + locale);

        // Convert locale to hyphen form (e.g. en_US -> en-US)
        String loc = PATTERN_UNDERSCORE.matcher(locale).replaceAll("-");

        // Host and port are reset first; in the debug branch these values are also the fallbacks
        // when the select_server preferences are missing.
        ServiceConstants.SERVER_HOST_IP = "test.server.example";
        ServiceConstants.PORT = 443;

        // With debug logging off, the host is chosen by locale group; for example ja_JP becomes
        // ja-JP and selects the asia host, while en_IN falls to the else branch and keeps the test
        // host.
        if (!VSFLog.isDebugLoggingEnabled()) {

            if (loc.equalsIgnoreCase("ko-KR")
                    || loc.equalsIgnoreCase("zh-CN")
                    || loc.equalsIgnoreCase("ja-JP")
                    || loc.equalsIgnoreCase("zh-TW")
                    || loc.equalsIgnoreCase("zh-SG")
                    || loc.equalsIgnoreCase("zh-HK")) {

                ServiceConstants.SERVER_HOST_IP = "asia.server.example";
                ServiceConstants.PORT = 443;

            } else if (loc.equalsIgnoreCase("en-US")
                    || loc.equalsIgnoreCase("fr-FR")
                    || loc.equalsIgnoreCase("es-US")
                    || loc.equalsIgnoreCase("de-DE")
                    || loc.equalsIgnoreCase("ru-RU")
                    || loc.equalsIgnoreCase("pt-BR")
                    || loc.equalsIgnoreCase("es-ES")
                    || loc.equalsIgnoreCase("en-GB")
                    || loc.equalsIgnoreCase("it-IT")) {

                ServiceConstants.SERVER_HOST_IP = "americas.server.example";
                ServiceConstants.PORT = 443;
            } else {
                ServiceConstants.SERVER_HOST_IP = "test.server.example";
                ServiceConstants.PORT = 443;
            }
        } else {
            // This branch reads the service context from VoiceFrameworkService, not the context
            // passed in, and takes a host and port entered by hand.
            final SharedPreferences mPreferences = VoiceFrameworkService.getSerivceContext()
                    .getSharedPreferences("select_server", 0);

            final String serverIp = mPreferences.getString("serverIp", ServiceConstants.SERVER_HOST_IP);
            final String serverPort = mPreferences.getString("serverPort",
                    String.valueOf(ServiceConstants.PORT));

            ServiceConstants.SERVER_HOST_IP = serverIp;

            try {
                // On a non-numeric port string, PORT keeps the 443 set above and a toast is shown;
                // IP_PORT_CHANGED is set either way.
                ServiceConstants.PORT = Integer.parseInt(serverPort);
            } catch (NumberFormatException e) {
                Toast.makeText(VoiceFrameworkService.getSerivceContext(),
                        "Invalid server Port!!!", Toast.LENGTH_LONG).show();
            }
            ServiceConstants.IP_PORT_CHANGED = true;
        }

        VSFLog.debug(TAG, "Current configured server is " + ServiceConstants.SERVER_HOST_IP);
        VSFLog.debug(TAG, "Current configured server port is " + ServiceConstants.PORT);

        // Put the value in db
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("value", String.valueOf(ServiceConstants.SERVER_HOST_IP));
        // The same host and port are then written to the settings provider, the port as its
        // decimal string.
        cr.update(SettingsValueDBConstants.CONTENT_URI, values, "field_name LIKE 'server_ip'", null);

        values = new ContentValues();
        values.put("value", String.valueOf(ServiceConstants.PORT));
        cr.update(SettingsValueDBConstants.CONTENT_URI, values, "field_name LIKE 'port'", null);

        final ContentValues values1 = new ContentValues();
        // Converts back to underscore form, e.g. en-US becomes en_US, which is the form the
        // language row holds.
        values1.put("value", PATTERN_HIPHEN.matcher(loc).replaceAll("_"));

        int rowUpdated = context.getContentResolver()
                .update(SettingsValueDBConstants.CONTENT_URI, values1,
                        "field_name LIKE 'language'", null);

        VSFLog.debug(TAG, " rowUpdated : " + rowUpdated);

        // useClientDP is only ever set to true here, never back to false, so it stays true after a
        // later switch to another locale in the same process.
        if (loc.equalsIgnoreCase("zh-CN") || loc.equalsIgnoreCase("zh-SG") || loc.equalsIgnoreCase("zh_SG")) {
            VSFLog.debug(TAG, "onSharedPreferenceChanged locale is china , use client dp");
            ServiceConstants.useClientDP = true;
        } else {
            VSFLog.debug(TAG, "locale not chinese");
        }

        // Mirrors host and port into a second settings provider; any exception is logged and
        // swallowed, so the updates already made above stay in place.
        try {
            final String PROVIDER_NAME =
                    "com.samsung.voiceserviceplatform.database.SettingsValueDB";
            final String URL = "content://" + PROVIDER_NAME + "/SettingsvalueTb";
            final Uri CONTENT_URI = Uri.parse(URL);

            VSFLog.debug(TAG, " rowUpdated  for Svoice settings DB: " + rowUpdated);

            // Put the value in db
            ContentValues values3 = new ContentValues();
            values3.put("value", ServiceConstants.SERVER_HOST_IP);
            rowUpdated = context.getContentResolver().update(CONTENT_URI, values3,
                    "field_name LIKE 'server_ip'", null);
            VSFLog.debug(TAG, " rowUpdated  for Svoice settings DB - SERVER_HOST_IP: "
                    + rowUpdated);

            ContentValues values4 = new ContentValues();
            // Unlike the first provider, the port is stored here as an Integer value.
            values4.put("value", ServiceConstants.PORT);
            rowUpdated = context.getContentResolver().update(CONTENT_URI, values4,
                    "field_name LIKE 'port'", null);
            VSFLog.debug(TAG, " rowUpdated  for Svoice settings DB - PORT: " + rowUpdated);

        } catch (Exception e) {
            VSFLog.error(TAG, "error message : " + e.getMessage());
        }
    }

    private static String getSystemLocale() {
        Locale currentLocale;
        try {
            // Reads the system configuration by reflection; only these four exception types fall
            // back to Locale.getDefault().
            Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");

            // getDefault
            Method methodGetDefault = amnClass.getMethod("getDefault");
            methodGetDefault.setAccessible(true);
            // getDefault is static, so the receiver argument is ignored by invoke.
            Object amn = methodGetDefault.invoke(amnClass);

            // getConfiguration
            Method methodGetConfiguration = amnClass.getMethod("getConfiguration");
            methodGetConfiguration.setAccessible(true);
            Configuration config = (Configuration) methodGetConfiguration.invoke(amn);

            currentLocale = config.locale;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            currentLocale = Locale.getDefault();
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            currentLocale = Locale.getDefault();
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            currentLocale = Locale.getDefault();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            currentLocale = Locale.getDefault();
        }

        VSFLog.debug(TAG, "system locale : " + currentLocale.toString());
        // Locale.toString() gives the underscore form, e.g. en_US, the same form that is stored
        // and passed to initLocale.
        return currentLocale.toString();
    }

    /**
     * get supported locale Arr.
     */
    public static String[] getSupportedLocaleArr(Context mContext)
            throws RemoteException {
        return mContext.getResources().getStringArray(R.array.languages_iso);
    }

    /**
     * get supported locale name Arr
     */
    public static String[] getSupportedLocaleNameArr(Context mContext)
            throws RemoteException {
        return mContext.getResources().getStringArray(R.array.languages_names);
    }

    /**
     * Gets WakeUp Mode
     */
    public static int getWakeupMode(Context serivceContext) {
        // Default of 1 is returned when the context is null, the provider yields no cursor or
        // rows, or any exception is raised.
        int wakeupMode = 1;
        Cursor cur = null;

        try {
            final Uri uri = Uri.parse("content://" + WAKE_UP_PROVIDER);
            Context ctx = serivceContext;
            if (ctx != null) {
                cur = ctx.getContentResolver().query(uri, null, null, null, null);
            }

            if (cur != null) {
                // Every row overwrites the result, so the last row decides.
                while (cur.moveToNext()) {
                    wakeupMode = cur.getInt(cur
                            .getColumnIndex("wakeupMode"));
                }
            }
        } catch (Exception e) {
            wakeupMode = 1;
            VSFLog.debug(TAG, "Exception Occured in getWakeupMode");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        VSFLog.debug(TAG, "Current column getWakeupMode value " + wakeupMode);
        return wakeupMode;
    }

    /**
     * Gets WakeUp Language
     */
    public static String getWakeupAccousticLanguage(Context serivceContext) {
        // Stays null when the context is null, there are no rows, or an exception is raised.
        String wakeupModeAccousticLang = null;
        Cursor cur = null;

        try {
            final Uri uri = Uri.parse("content://" + WAKE_UP_PROVIDER);
            Context ctx = serivceContext;
            if (ctx != null) {
                cur = ctx.getContentResolver().query(uri, null, null, null, null);
            }

            if (cur != null) {
                while (cur.moveToNext()) {
                    wakeupModeAccousticLang = cur.getString(cur
                            .getColumnIndex("wakeupLanguage"));
                }
            }
        } catch (Exception e) {
            VSFLog.debug(TAG, "Exception Occured in getWakeupAccousticLanguage");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        VSFLog.debug(TAG, "Current column WakeupAccousticLanguage value " + wakeupModeAccousticLang);
        return wakeupModeAccousticLang;
    }

    /**
     * Is WAkeUp enabled
     */
    public static boolean isVoiceWakeupEnabled(Context serivceContext) {
        Cursor cur = null;
        boolean wakeupstate = false;

        // Without a try block, exceptions from the provider query reach the caller; a null context
        // or an empty cursor yields false.
        final Uri uri = Uri.parse("content://" + WAKE_UP_PROVIDER);
        Context ctx = serivceContext;
        if (ctx != null) {
            cur = ctx.getContentResolver().query(uri, null, null, null, null);
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                String s = cur.getString(cur
                        .getColumnIndex("isWakeUpEnabled"));

                // Matches "true" in any case; each row overwrites the state, so the last row
                // decides.
                if (null != s && "true".equalsIgnoreCase(s)) {
                    wakeupstate = true;
                    VSFLog.debug(TAG, "isWakeUpEnabled is true");
                } else {
                    wakeupstate = false;
                    VSFLog.debug(TAG, "isWakeUpEnabled is false");
                }
            }
        }

        if (cur != null) {
            cur.close();
        }
        return wakeupstate;
    }

    /**
     * Helper to convert byte array to short array
     */
    public static short[] convertByteToShort(byte[] byteBuffer) {
        VSFLog.debug(TAG, "convertByteToShort() ");

        ByteBuffer buf = ByteBuffer.wrap(byteBuffer);
        // Native byte order, so the same bytes decode to different samples on little- and
        // big-endian devices.
        buf.order(ByteOrder.nativeOrder());

        // Integer division drops an odd trailing byte, e.g. 5 bytes give 2 samples.
        int sizeShort = byteBuffer.length / 2; // 16-bit
        // format
        short[] samples = new short[sizeShort];
        buf.asShortBuffer().get(samples);

        return samples;
    }

    /**
     * Current Date and Time Helper
     */
    public static String getFormattedDate() {
        // A new formatter is built on each call, since SimpleDateFormat is not thread-safe and
        // must not be shared between threads.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return sdf.format(new Date());
    }

    private static void wakeupWordPLMSyncRequest(Context serivceContext) {
        VSFLog.debug(TAG, "wakeupWordPLMSyncRequest");
        final Intent intent = new Intent();
        intent.setAction("com.sec.action.MYVOICE_PLM_REQUEST");
        if (serivceContext != null) {
            // Sends the wake-up word resource as the result extra; with a null context nothing is
            // broadcast.
            String wuw = serivceContext.getResources().getString(R.string.wakeupword);
            VSFLog.debug(TAG, "wuw = " + wuw);
            intent.putExtra("result", wuw);
            serivceContext.sendBroadcast(intent);
        }
    }

    private static void updateApplocaleConfig(Context serivceContext, String newSvoiceLanguage) {
        // Expects language_COUNTRY form; a locale without an underscore throws
        // ArrayIndexOutOfBoundsException on locArray[1], e.g. en_US gives Locale("en", "US").
        String[] locArray = newSvoiceLanguage.split("_");
        Locale locale = new Locale(locArray[0], locArray[1]);
        Configuration config = serivceContext.getResources().getConfiguration();
        config.locale = locale;
        // Changes the shared Resources configuration in place, so later resource lookups through
        // this context use the new locale.
        serivceContext.getResources().updateConfiguration(config, null);
    }
}

package com.sec.svoice.lang;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/*
 * Stand-in for the language pack apps com.sec.svoice.lang.<locale>, vendor data packages: puts
 * one on the Robolectric device with a data folder holding the model files the embedded engine
 * and the PLM tools read, under files/<locale>/:
 * - the plain files of test resource langpack/<locale>/ (config*.txt, FSG templates <fsg>.org,
 *   plm.config.json, NLU rules, G2P configurations);
 * - ko_KR: the Korean G2P configuration (the brasalio resources) in g2p/;
 * - libs/: the stand-in libraries built for the locale (lib*<xxYY>.so from java.library.path);
 * - the empty folders hmm/ (acoustic model), dict/ and, beside files/<locale>, plm/.
 * It carries no model archives (assets models/*.zip), so the engine has nothing to unpack.
 */
public final class LanguagePack {

    public static final String PREFIX = "com.sec.svoice.lang.";

    private static final String[] KOREAN_G2P = {"config.txt", "complex.dic", "english.dic",
            "english.rule", "englishkorean.dic", "konglish.dic", "korean.dic", "unit.dic"};

    private LanguagePack() {
    }

    /** Installs the pack of locale and returns its model folder (files/<locale>). */
    public static File install(Context app, String locale) throws IOException {
        String pkg = PREFIX + locale;
        File dataDir = new File(app.getFilesDir().getParentFile().getParentFile(), pkg);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.dataDir = dataDir.getPath();
        info.enabled = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = info;
        Shadows.shadowOf(app.getPackageManager()).installPackage(pi);

        File files = new File(dataDir, "files");
        File models = new File(files, locale);
        copyTree(resource("langpack/" + locale), models);
        if (locale.equals("ko_KR")) {
            for (String name : KOREAN_G2P) {
                copy(LanguagePack.class.getResourceAsStream("/brasalio/" + name), new File(models, "g2p/" + name));
            }
        }
        String tag = locale.replace("_", "") + ".so";
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File[] libs = new File(dir).listFiles();
            for (int i = 0; libs != null && i < libs.length; i++) {
                if (libs[i].getName().endsWith(tag)) {
                    copy(Files.newInputStream(libs[i].toPath()), new File(models, "libs/" + libs[i].getName()));
                }
            }
        }
        new File(models, "hmm").mkdirs();
        new File(models, "dict").mkdirs();
        new File(files, "plm").mkdirs();
        return models;
    }

    /** The pack's own context, as the engine gets it. */
    public static Context context(Context app, String locale) throws PackageManager.NameNotFoundException {
        return app.createPackageContext(PREFIX + locale, Context.CONTEXT_IGNORE_SECURITY);
    }

    /**
     * What the companion sync app delivers to a pack for the PLM tools, into files/plm/: the
     * launcher apps as PLM_APPS_BASELINE_0.json (docs of type "app", _id
     * "pkg_<activity>_<package>_<n>", meta_data.title the label) and the device's contacts as
     * PLM_CONTACTS_BASELINE_0.json (type "contact", _id "con_<contact id>",
     * meta_data.displayname).
     */
    public static void deliverUserData(Context app, String locale) throws Exception {
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        JSONArray apps = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo r = list.get(i);
            apps.put(new JSONObject().put("_id", "pkg_" + r.activityInfo.name + "_" + r.activityInfo.packageName + "_" + (i + 1))
                    .put("type", "app").put("meta_data", new JSONObject().put("title", String.valueOf(r.loadLabel(pm)))));
        }
        JSONArray contacts = new JSONArray();
        Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
        while (c != null && c.moveToNext()) {
            contacts.put(new JSONObject().put("_id", "con_" + c.getString(0)).put("type", "contact")
                    .put("meta_data", new JSONObject().put("displayname", c.getString(1))));
        }
        if (c != null) {
            c.close();
        }
        File plm = new File(context(app, locale).getFilesDir(), "plm");
        write(new File(plm, "PLM_APPS_BASELINE_0.json"), apps);
        write(new File(plm, "PLM_CONTACTS_BASELINE_0.json"), contacts);
    }

    private static void write(File file, JSONArray docs) throws Exception {
        Files.write(file.toPath(), new JSONObject().put("docs", docs).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static File resource(String path) throws IOException {
        java.net.URL url = LanguagePack.class.getResource("/" + path);
        if (url == null) {
            throw new IOException("no test resource " + path);
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            for (File f : from.listFiles()) {
                copyTree(f, new File(to, f.getName()));
            }
        } else {
            copy(Files.newInputStream(from.toPath()), to);
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream i = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n = i.read(buf); n > 0; n = i.read(buf)) {
                out.write(buf, 0, n);
            }
        }
    }
}

/*
 * Builds lookup tables from spoken app titles to launcher activity identifiers, where each
 * identifier is the activity class name joined to its package with an underscore. sync rebuilds
 * both tables from the PackageManager's launcher activities, their labels in the requested locale,
 * and an alias file under the model's lm folder. It then tells the caller whether the set of
 * titles changed since the last recorded sync. All public methods are synchronized on the
 * instance, so a lookup never sees a half-built table while sync is running.
 */
package com.samsung.plmgen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppInfo {
    /**
     * One activity per title; when several activities share a title, the one added last wins.
     */
    private HashMap<String, String> mPackageMap;
    /**
     * Every activity recorded for a title, in the order they were added, so duplicate titles keep
     * all their targets.
     */
    private HashMap<String, LinkedList<String>> mMap;
    /**
     * Titles from the last sync that reported a change; it is the baseline for the next
     * comparison.
     */
    private Set<String> mPrevMapKeySet;
    Context mContext;

    public AppInfo(Context context) {
        this.mContext = context;
        this.mPackageMap = new HashMap<String, String>();
        this.mMap = new HashMap<String, LinkedList<String>>();
        this.mPrevMapKeySet = new HashSet<String>();
    }

    /**
     * Replaces the single-target table with the caller's map but leaves the remembered title set
     * alone, so the next sync still compares against what sync last recorded.
     */
    public synchronized void syncAppHash(HashMap<String, String> appHash) {
        mPackageMap.clear();
        mPackageMap.putAll(appHash);
    }

    public synchronized void syncMultiAppHash(HashMap<String, LinkedList<String>> appHash) {
        mMap.clear();
        mMap.putAll(appHash);
    }

    /**
     * Flag 15 forgets the remembered title set first, so this call reports a change unless the
     * rebuilt title set is also empty. Both tables are emptied before the rebuild, so lookups made
     * after this call reflect only what it finds.
     */
    public synchronized boolean sync(String modelPath, int flag, Locale locale) {
        //For flag 15, clear the previous entries
        if (flag == 15)
            this.clearPrevMap();

        mPackageMap.clear();
        mMap.clear();
        boolean updatesInMap = true; // Check if previous entries are matched
                                     // with current one or not

        //Get alias app names
        String path = modelPath + File.separator + "lm" + File.separator + "AliasApplication.txt";
        // Keys are raw localized titles, before spaces are replaced, so an alias applies only when
        // a label matches its key exactly, including case.
        LinkedHashMap<String, LinkedList<String>> aliasAppsMap = getAliasAppList(path);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mContext.getPackageManager();
        // Flags 0 returns every activity that handles MAIN with the LAUNCHER category, which is
        // one entry per launcher icon.
        List<ResolveInfo> lapps = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo appinfo : lapps) {
            ActivityInfo activity = appinfo.activityInfo;

            String title = getLocalizedAppTitle(appinfo, pm, locale);

            // Entries with no activity, no title, or a title on the reject list get no key at all.
            if ((title != null && isInRejectList(title)) || activity == null
                    || title == null) {
                continue;
            } else {
                String activityName = activity.name;
                // For example, activity com.x.MainActivity in package com.x becomes
                // "com.x.MainActivity_com.x".
                activityName = activityName + "_" + activity.packageName;

                //update alias app names and real app names
                LinkedList<String> aliasList = aliasAppsMap.get(title);
                // With the file line "camera,photo,snap" and an app titled exactly "camera", the
                // aliases "photo" and "snap" both point to that app's activity. Each alias is
                // trimmed and its spaces become underscores, the same form the lookups use.
                if(aliasList != null) {
                    for(String alias : aliasList) {
                        alias = alias.trim().replace(" ", "_");

                        this.update(alias, activityName);

                        Log.i("PLM", "App alias title : " + alias + " & activity name : " + activityName);
                    }
                }
                
                //update application
                title = title.trim().replace(" ", "_");

                // Labels already have runs of whitespace collapsed, so "My  App " becomes "My App
                // " and then "My_App".
                this.update(title, activityName);

                Log.i("PLM", "App title : " + title + " & activity name : " + activityName);
            }
        }
        // Compare the previous entries with current entries
        if (mPrevMapKeySet == null || !mPrevMapKeySet.equals(mPackageMap.keySet())) {
            updatesInMap = true;
        } else {
            updatesInMap = false;
            Log.d("AppInfo", "Matched with previous entries!");
        }
        // The copy is taken only when a change was found, so an unchanged sync keeps the same
        // baseline.
        if (updatesInMap == true) {
            this.clearPrevMap();
            Set<String> temp = mPackageMap.keySet();
            Iterator<String> ir = temp.iterator();
            while (ir.hasNext()) {
                mPrevMapKeySet.add(ir.next());
            }
        }
        return updatesInMap;
    }

    /**
     * Adds to both tables at once, keeping them in step: the list grows for a repeated title,
     * while the single-target table is overwritten.
     */
    private void update(String title, String activityName) {
        if (mMap.containsKey(title)) {
            mMap.get(title).add(activityName);
        } else {
            LinkedList<String> list = new LinkedList<String>();
            list.add(activityName);
            mMap.put(title, list);
        }
        mPackageMap.put(title, activityName);
    }

    /**
     * Matches three fixed titles, ignoring case.
     */
    private boolean isInRejectList(String appName) {
        return (appName.equalsIgnoreCase("S Voice")
                || appName.equalsIgnoreCase("SVoice") || appName
                .equalsIgnoreCase("Music"));
    }

    /**
     * The query gets the same trim and space-to-underscore treatment as the stored keys, so "My
     * App" finds "My_App".
     */
    public synchronized String lookupActivityName(String appTitle) {
        appTitle = appTitle.trim().replaceAll(" ", "_");
        return mPackageMap.get(appTitle);
    }

    public synchronized LinkedList<String> lookupMultiActivityName(String appTitle) {
        appTitle = appTitle.trim().replaceAll(" ", "_");
        return mMap.get(appTitle);
    }

    /**
     * Returns a copy of the current key set, taken under the lock, so later syncs do not change it.
     */
    public synchronized Set<String> getAppNames() {
        return new HashSet<String>(mPackageMap.keySet());
    }

    private void clearPrevMap() {
        mPrevMapKeySet.clear();
    }

    /**
     * Takes the label resource id and fixed label from the activity, then from its application,
     * and as a last resort uses the activity class name. It then resolves the id against the app's
     * own resources set to the requested locale. Both SDK branches pick English for the fallback
     * label. Any exception during lookup drops to returning the fixed label or class name, with
     * its whitespace collapsed.
     */
    private String getLocalizedAppTitle(ResolveInfo info, PackageManager pm, Locale locale) {
        int id = 0;
        String name = null;

        Configuration engConfig = new Configuration(mContext.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            engConfig.locale = Locale.ENGLISH;
        } else {
            engConfig.locale = new Locale("en");
        }

        id = info.activityInfo.labelRes;
        name = (String) info.activityInfo.nonLocalizedLabel;

        if ((id == 0) && (name == null)) {
            id = info.activityInfo.applicationInfo.labelRes;
            name = (String) info.activityInfo.applicationInfo.nonLocalizedLabel;
            if ((id == 0) && (name == null)) {
                name = info.activityInfo.name;
            }
        }

        try {
            Resources res = pm
                    .getResourcesForApplication(info.activityInfo.applicationInfo.packageName);
            res.updateConfiguration(engConfig, null);

            CharSequence label = info.loadLabel(pm);
            String appNameEng = null;
            if (label != null) {
                appNameEng = label.toString();
            }

            Configuration config = new Configuration(mContext.getResources().getConfiguration());
            config.locale = locale;

            res.updateConfiguration(config, null);

            // A nonzero id is resolved in the requested locale. Otherwise the fixed label or class
            // name is used, and the English label is only the fallback when that is null.
            String appNameLabel = id != 0 ? res.getString(id) : name;
            if (appNameLabel != null) {
                appNameLabel = this.removeExtraSpaces(appNameLabel);
                return appNameLabel;
            } else if (appNameEng != null) {
                appNameEng = this.removeExtraSpaces(appNameEng);
                return appNameEng;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("etickcount:AppInfo", e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.e("etickcount:AppInfo", e.getMessage());
        } catch (Exception e) {
            Log.e("etickcount:AppInfo", e.getMessage());
        }

        if (name != null) {
            name = this.removeExtraSpaces(name);
        }

        return name;
    }

    private String removeExtraSpaces(String s) {
        return s.replaceAll("\\s+", " ");
    }

    /**
     * Each comma-separated line maps its first field to the remaining fields. A line with one
     * field adds nothing, and a repeated key appends to the same list. Fields are not trimmed
     * here.
     */
    private LinkedHashMap<String, LinkedList<String>> getAliasAppList(String path) {
        LinkedHashMap<String, LinkedList<String>> mapping =
                new LinkedHashMap<String, LinkedList<String>>();
        File aliasFile = new File(path);

        if(aliasFile.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(aliasFile))) {

                for (String data = br.readLine(); data != null; data = br.readLine()) {
                    String tok[] = data.split(",");

                    for (int i = 1; i < tok.length; i++) {
                        updateAlias(mapping, tok[0], tok[i]);
                    }
                }
                // These built-in aliases are added only when the file exists and is read without
                // an IOException.
                updateAlias(mapping, "clock", "timer");
                updateAlias(mapping, "clock", "stop_watch");
                updateAlias(mapping, "clock", "world_clock");
                updateAlias(mapping, "phone", "call");
            } catch (IOException e) {
                Log.e("AppInfo", "IOException : " + "\n" + e.getLocalizedMessage());
            }
        } else {
            Log.e("AppInfo", "No file found for Alias app names");
        }

        return mapping;
    }

    private void updateAlias(LinkedHashMap<String, LinkedList<String>> mapping, String key,
                                    String value) {
        if (mapping.containsKey(key)) {
            mapping.get(key).add(value);
        } else {
            LinkedList<String> list = new LinkedList<>();
            list.add(value);
            mapping.put(key, list);
        }
    }
}

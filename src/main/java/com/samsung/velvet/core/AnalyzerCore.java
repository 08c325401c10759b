/*
 * Collects per-package session events and queues them, along with queries and housekeeping
 * requests, as Android Message objects for a LogReaderWriter worker to handle. One process-wide
 * instance holds the worker, an in-memory map from package name to its open session, and shared
 * preferences. initAnalyzer must run first, since the other entry points that queue work check for
 * the worker and only log while it is absent. A session opens in startSession, gathers events,
 * milestones and key/value info while it sits in the map, and is closed by stopSession, which
 * queues the stop record and the joined info before removing the entry. Query methods put a
 * listener in msg.obj and the key in the data bundle, so results arrive through that listener
 * rather than as return values.
 */
package com.samsung.velvet.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.velvet.client.Type;
import com.samsung.velvet.constants.Category;
import com.samsung.velvet.database.LogReaderWriter;
import com.samsung.velvet.listeners.GetAddtionalInfoListener;
import com.samsung.velvet.listeners.GetGanttChartDataListener;
import com.samsung.velvet.listeners.GetLogDumpListener;
import com.samsung.velvet.listeners.GetMileStoneDataListener;
import com.samsung.velvet.listeners.GetSessionDataListener;
import com.samsung.velvet.listeners.GetSessionIdListener;
import com.samsung.velvet.listeners.GetSnapShotListener;
import com.samsung.velvet.listeners.GetUtteranceDataListener;
import com.samsung.velvet.model.LogData;

import java.util.HashMap;

public class AnalyzerCore {

    private static final String TAG = AnalyzerCore.class.getSimpleName() + ":VLA";

    /**
     * In-memory record of one open session: its id, a title that starts empty, and the extra
     * key/value pairs held until stopSession sends them to the worker.
     */
    private static class Session {
        private String title = "";
        private String sessionId;
        private HashMap<String, String> addtionalInfoMap;

        public Session(String sessionId) {
            this.sessionId = sessionId;
            addtionalInfoMap = new HashMap<String, String>();
        }

    }

    /**
     * Cleared by closeAnalyzer, so the next getInstance builds a fresh object that needs
     * initAnalyzer again.
     */
    private static AnalyzerCore analyzerCore = null;

    /**
     * Receives every queued Message; null means not yet initialized or already closed, and most
     * entry points test it before doing anything else.
     */
    private LogReaderWriter logWriterThread = null;
    /**
     * Created only in initAnalyzer; starting a session for a package that already has one replaces
     * the earlier entry, and its unsent additional info is lost.
     */
    private HashMap<String, Session> appSessionMap;
    private SharedPreferences mPreferences;
    /**
     * Set by registerForClose and notified from closeAnalyzer.
     */
    private DeintializeObserver deintializeObserver;
    private boolean isShowActivty = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private AnalyzerCore() {

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both saw null from building two objects.
     */
    public static AnalyzerCore getInstance() {
        if (analyzerCore == null) {
            synchronized (AnalyzerCore.class) {
                if (analyzerCore == null) {
                    analyzerCore = new AnalyzerCore();
                    Log.d(TAG, " AnalyzerCore getInstance new object" + analyzerCore.toString());
                }
            }
        }

        return analyzerCore;
    }

    /**
     * Setup runs only when no worker exists, so repeat calls do nothing until closeAnalyzer clears
     * it. The worker, map and preferences must be assigned before the two calls below, because
     * both return early with a log line while the worker is null; the pruning request is queued
     * ahead of the processing request.
     */
    public synchronized void initAnalyzer(Context context, String packageName) {
        if (logWriterThread == null) {
            logWriterThread = new LogReaderWriter(context);
            appSessionMap = new HashMap<String, Session>();
            mPreferences = context.getSharedPreferences("ANALYZER_PREF", Context.MODE_PRIVATE);
            deleteExtraRecords(packageName);
            processExistingRecords(packageName);
        }
    }

    /**
     * Queues code 32 with only the package name in the bundle; what is done with existing records
     * is left to the worker.
     */
    private synchronized void processExistingRecords(String packageName) {
        if (logWriterThread == null) {
            Log.d(TAG, "processExistingRecords Analyzer not initialized");
        } else {
            Log.d(TAG, "processExistingRecords");
            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            Message msg = new Message();
            msg.what = 32;
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }


    /**
     * Reads the retention count from preferences, using 50 when the key was never stored, and
     * sends it in arg1 with code 16 and the package name.
     */
    public synchronized void deleteExtraRecords(String packageName) {
        if (logWriterThread == null) {
            Log.d(TAG, "Analyzer not initialized");
        } else {
            Log.d(TAG, "deleteExtraRecords");
            int recordsToKeep = mPreferences.getInt("ANALYZER_PREF_NUMBER_OF_RECORDS", 50);
            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            Message msg = new Message();
            msg.what = 16;
            msg.arg1 = recordsToKeep;
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }

    }

    /**
     * The caller's timestamp doubles as the session id, so two starts with the same timestamp
     * share an id. A null package still queues the start record but adds no map entry, so later
     * events for it are dropped.
     */
    public synchronized void startSession(String packageName, String timestamp) {
        Log.d(TAG, "startSession  " + System.currentTimeMillis() + packageName + "    " + toString());
        if (logWriterThread == null) {
            Log.d(TAG, "startSession AnalyzerCore not initialized");
        } else {
            String sessionId = timestamp;
            if (packageName != null) {
                appSessionMap.put(packageName, new Session(sessionId));
            }

            Message msg = new Message();
            msg.what = 3;

            // The id is passed again as the third argument, the slot that stopSession and addEvent
            // fill with the caller's timestamp.
            LogData logData =
                    new LogData(sessionId, "SESSION_START", sessionId);
            logData.setPackageName(packageName);
            logData.setThreadId(String.valueOf(Thread.currentThread().getId()));
            logData.setMethod("SESSION_START");
            logData.setValue("SESSION_START");
            logData.setType("SESSION_START");
            msg.obj = logData;
            logWriterThread.addActionToQueue(msg);
        }
    }


    /**
     * Only stores the pair in memory; nothing reaches the worker until stopSession. A repeated key
     * overwrites the earlier value, and calls for a package without an open session are logged and
     * dropped.
     */
    public synchronized void addAdditionalInfo(String packageName, String key, String value) {
        if (logWriterThread == null) {
            Log.d(TAG, "addAdditionalInfo Analyzer not initialized");
        } else {
            Log.d(TAG, "addAdditionalInfo : key " + key);
            if (appSessionMap.containsKey(packageName)) {
                Session session = appSessionMap.get(packageName);
                session.addtionalInfoMap.put(key, value);
            } else {
                Log.d(TAG, "in addAdditionalInfo session not started");
            }
        }
    }

    /**
     * Sends the title straight to the worker under the "utterance" key with code 11 and the open
     * session's id; calls without an open session are only logged.
     */
    public synchronized void setSessionTitle(String packageName, String title) {
        if (logWriterThread == null) {
            Log.d(TAG, "setSessionTitle Analyzer not initialized");
        } else {
            Log.d(TAG, "setSessionTitle : title " + title);
            if (appSessionMap.containsKey(packageName)) {
                Message msg = new Message();
                msg.what = 11;
                String sessionId = appSessionMap.get(packageName).sessionId;

                Bundle bundle = new Bundle();
                bundle.putString("session_id", sessionId);
                bundle.putString("utterance", title);

                msg.setData(bundle);
                logWriterThread.addActionToQueue(msg);
            } else {
                Log.d(TAG, "session not started");
            }
        }

    }

    /**
     * The stop record carries the caller's timestamp and, in its bundle, the stored title. It is
     * queued before the additional info, and the map entry is removed last, so later events for
     * this package are dropped until startSession runs again.
     */
    public synchronized void stopSession(String packageName, String timestamp) {
        if (logWriterThread == null) {
            Log.d(TAG, "stopSession Analyzer not initialized");
        } else {
            Log.d(TAG, "stopSession :packageName " + packageName);
            if (!appSessionMap.containsKey(packageName)) {
                Log.d(TAG, "session not started");
            } else {
                String sessionId = appSessionMap.get(packageName).sessionId;
                Bundle bundle = new Bundle();
                bundle.putString("session_id", sessionId);
                bundle.putString("utterance", appSessionMap.get(packageName).title);

                LogData logData =
                        new LogData(sessionId, "SESSION_STOP", timestamp);
                logData.setThreadId(String.valueOf(Thread.currentThread().getId()));
                logData.setMethod("SESSION_STOP");
                logData.setValue("SESSION_STOP");
                logData.setType("SESSION_STOP");
                logData.setPackageName(packageName);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 4;
                msg.obj = logData;
                logWriterThread.addActionToQueue(msg);
                //store additional info in DB
                addAddtionalInfotoDb(appSessionMap.get(packageName));
                appSessionMap.remove(packageName);
            }
        }
    }

    /**
     * Reached from stopSession, which holds the instance lock. Each pair is joined as "key :
     * value" plus a newline in HashMap iteration order, for example {lang=en} becomes "lang :
     * en\n", and the text is queued with code 22; an empty map queues nothing.
     */
    void addAddtionalInfotoDb(Session session) {
        if (logWriterThread == null) {
            Log.d(TAG, "addAddtionalInfotoDb Analyzer not initialized");
        } else {
            if (session.addtionalInfoMap.size() > 0) {
                //create info string
                StringBuilder info = new StringBuilder();
                for (String key : session.addtionalInfoMap.keySet()) {
                    info.append(key + " : " + session.addtionalInfoMap.get(key) + '\n');
                }
                Log.d(TAG, "addAddtionalInfo");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("session_id", session.sessionId);
                bundle.putString("info", info.toString());

                msg.what = 22;
                msg.setData(bundle);
                logWriterThread.addActionToQueue(msg);
            }
        }
    }

    /**
     * Shared path for d, e, w and addMilestone. The event is logged and dropped unless the
     * analyzer is initialized and the package has an open session; otherwise it is stamped with
     * that session's id, the caller's timestamp, the category and the current thread id, and
     * queued with code 5.
     */
    void addEvent(String packageName, String tag, Type type, String method, String value, Category category, String timestamp) {
        if ((logWriterThread == null) || (appSessionMap == null)) {
            Log.d(TAG, "addEvent Analyzer not initialized " + toString());
        } else {
            if (!appSessionMap.containsKey(packageName)) {
                Log.d(TAG, "session not started" + appSessionMap.size());
            } else {
                Message msg = new Message();
                msg.what = 5;

                String sessionId = appSessionMap.get(packageName).sessionId;

                LogData logData =
                        new LogData(sessionId, tag, timestamp);
                logData.setValue(value);
                logData.setMethod(method);
                logData.setPackageName(packageName);
                // Every shown caller passes a constant category; a null one would throw here.
                logData.setLogCategory(category.toString());
                logData.setThreadId(String.valueOf(Thread.currentThread().getId()));
                // Type is optional: addMilestone passes null, leaving the record's type unset.
                if (type != null) {
                    logData.setType(type.toString());
                }
                msg.obj = logData;
                logWriterThread.addActionToQueue(msg);
            }
        }
    }


    /**
     * The d, e and w variants differ only in the Category passed to addEvent; being synchronized,
     * they run addEvent under the instance lock.
     */
    public synchronized void d(String packageName, String tag, Type type, String method, String value, String timestamp) {
        Log.d(TAG, "d addEvent  " + System.currentTimeMillis() + "type: " + type + " :method" + method + " :timestamp " + timestamp + " package :" + packageName);
        addEvent(packageName, tag, type, method, value, Category.DEBUG, timestamp);
    }

    public synchronized void e(String packageName, String tag, Type type, String method, String value, String timestamp) {
        addEvent(packageName, tag, type, method, value, Category.ERROR, timestamp);
    }

    public synchronized void w(String packageName, String tag, Type type, String method, String value, String timestamp) {
        addEvent(packageName, tag, type, method, value, Category.WARNING, timestamp);
    }

    /**
     * Queries use the bundle key "sessionId", while the write paths above use "session_id".
     */
    public synchronized void getSessionData(String sessionId, GetSessionDataListener getSessionDataListener) {
        if (logWriterThread == null) {
            Log.d(TAG, "getSessionData Analyzer not initialized" + " :sessionId " + sessionId);

        } else {
            Log.d(TAG, "getSessionData :sessionId " + sessionId);

            Message msg = new Message();
            msg.what = 17;
            msg.obj = getSessionDataListener;

            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }

    public synchronized void getMileStoneData(String sessionId, GetMileStoneDataListener getMileStoneDataListener) {
        if (logWriterThread == null) {
            Log.d(TAG, " getMileStoneData Analyzer not initialized");

        } else {
            Log.d(TAG, "getMileStoneData :sessionId " + sessionId);
            Message msg = new Message();
            msg.what = 19;
            msg.obj = getMileStoneDataListener;

            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }

    public synchronized void getGanttChartData(String sessionId, GetGanttChartDataListener getGanttChartDataListener) {
        if (logWriterThread == null) {
            Log.d(TAG, "getGanttChartData Analyzer not initialized");

        } else {
            Log.d(TAG, "getGanttChartData :sessionId " + sessionId);

            Message msg = new Message();
            msg.what = 18;
            msg.obj = getGanttChartDataListener;

            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * Same pattern as the other queries, with code 12; the listener is passed through unchanged.
     */
    public synchronized void getLogDump(String sessionId, GetLogDumpListener getLogDumpListener) {
        if (logWriterThread == null) {
            Log.d(TAG, " getLogDump Analyzer not initialized");
        } else {
            Log.d(TAG, "getLogDump :sessionId " + sessionId);
            Message msg = new Message();
            msg.what = 12;

            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            msg.setData(b);
            msg.obj = getLogDumpListener;
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * The requested count goes into the bundle unchecked; how it is applied is up to the worker.
     */
    public synchronized void getRecentUtterancesList(String packageName, int numberOfUtterances, GetUtteranceDataListener getUtteranceDataListener) {
        if (logWriterThread == null) {
            Log.d(TAG, "getRecentUtterancesList Analyzer not initialized");
        } else {
            Log.d(TAG, "getRecentUtterancesList :packageName " + packageName);
            Message msg = new Message();
            msg.what = 14;

            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            b.putInt("numberOfUtterances", numberOfUtterances);

            msg.setData(b);
            msg.obj = getUtteranceDataListener;
            logWriterThread.addActionToQueue(msg);

        }
    }


    /**
     * Keyed by package name rather than session id.
     */
    public synchronized void getSnapshotData(String packageName, GetSnapShotListener getSnapShotListener) {
        if (logWriterThread == null) {
            Log.d(TAG, "getSnapshotData Analyzer not initialized");
        } else {
            Log.d(TAG, "getSnapshotData :packageName " + packageName);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            msg.what = 20;
            msg.obj = getSnapShotListener;
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * Unlike deleteExtraRecords, sends no retention count, only code 30 and the package.
     */
    public synchronized void deleteAllRecords(String packageName) {
        if (logWriterThread == null) {
            Log.d(TAG, "Analyzer not initialized");
        } else {
            Log.d(TAG, "deleteAllRecords packageName " + packageName);
            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            Message msg = new Message();
            msg.setData(b);
            msg.what = 30;
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * The result comes back through the listener passed in msg.obj, not as a return value.
     */
    public synchronized void getLatestSessionId(String packageName, GetSessionIdListener getSessionIdListener) {
        if (logWriterThread == null) {
            Log.d(TAG, " getLatestSessionId Analyzer not initialized");
        } else {
            Log.d(TAG, " getLatestSessionId packageName" + packageName);
            Message msg = new Message();
            msg.what = 31;
            msg.obj = getSessionIdListener;
            Bundle b = new Bundle();
            b.putString("packageName", packageName);
            msg.setData(b);
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * Keyed by session id and queued with code 24.
     */
    public synchronized void getAddtionalInfo(String sessionId, GetAddtionalInfoListener getAddtionalInfoListener) {
        if (logWriterThread == null) {
            Log.d(TAG, "getAddtionalInfo Analyzer not initialized");
        } else {
            Log.d(TAG, "getAddtionalInfo sessionId " + sessionId);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            msg.setData(b);
            msg.what = 24;
            msg.obj = getAddtionalInfoListener;
            logWriterThread.addActionToQueue(msg);
        }
    }

    /**
     * Closes and drops the worker, notifies the observer, then clears the singleton. A second call
     * skips the close because the worker is already null, but it notifies the observer again.
     */
    public synchronized void closeAnalyzer() {
        Log.d(TAG, " AnalyzerCore closeAnalyzer");
        if (logWriterThread != null) {
            logWriterThread.close();
            logWriterThread = null;
        }
        if (deintializeObserver != null) {
            deintializeObserver.onClose();
        }
        analyzerCore = null;
    }

    /**
     * Holds a single observer, so a later call replaces the earlier one. It belongs to this
     * instance, so the object built by getInstance after closeAnalyzer starts with none.
     */
    public void registerForClose(DeintializeObserver deintializeObserver) {
        this.deintializeObserver = deintializeObserver;
    }

    /**
     * A milestone is stored as a debug event with tag "MILESTONE", the key as its method, the
     * title as its value and no type.
     */
    public synchronized void addMilestone(String packageName, String key, String title, String timestamp) {
        if (logWriterThread == null) {
            Log.d(TAG, "in addMilestone Analyzer not initialized");
        } else {
            Log.d(TAG, "addMilestone " + " " + System.currentTimeMillis() + " :title " + title + " :timestamp " + timestamp + " package :" + packageName);
            addEvent(packageName, "MILESTONE", null, key, title, Category.DEBUG, timestamp);
        }
    }

    /**
     * Only stores the flag for isShowActivity to read back; neither method takes the instance
     * lock.
     */
    public void showVelvetActivity(boolean showActivity) {
        isShowActivty = showActivity;
    }

    public boolean isShowActivity(){
        return isShowActivty;
    }
}

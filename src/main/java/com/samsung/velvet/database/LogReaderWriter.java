/*
 * Runs logs-database reads and writes on one background HandlerThread, so they execute one at a
 * time in the order they are queued. Callers build a Message whose what field is one of the codes
 * below and put the inputs in obj (a LogData for writes), in the Bundle data under fixed keys, or
 * in arg1, then pass it to addActionToQueue. For reads, obj carries a listener that receives the
 * LogsDatabaseHelper result on the background thread, not on the caller's thread. The constructor
 * starts the thread through init(), and close() queues a final CLOSE_DB step before stopping the
 * looper.
 */
package com.samsung.velvet.database;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.samsung.velvet.listeners.GetAddtionalInfoListener;
import com.samsung.velvet.listeners.GetGanttChartDataListener;
import com.samsung.velvet.listeners.GetLogDumpListener;
import com.samsung.velvet.listeners.GetMileStoneDataListener;
import com.samsung.velvet.listeners.GetSessionDataListener;
import com.samsung.velvet.listeners.GetSessionIdListener;
import com.samsung.velvet.listeners.GetSnapShotListener;
import com.samsung.velvet.listeners.GetUtteranceDataListener;
import com.samsung.velvet.model.GanttChartData;
import com.samsung.velvet.model.LogData;
import com.samsung.velvet.model.MileStoneData;
import com.samsung.velvet.model.SnapshotData;
import com.samsung.velvet.model.TagData;
import com.samsung.velvet.model.UtteranceData;

import java.util.List;

/**
 * Class for reading and writing to the logs database. This class is
 * essentially a facade for all read and write operations to the database,
 * which are run on a dedicated handler thread.
 *
 */
public class LogReaderWriter {

    /**
     * Used both as the log tag and as the name of the background thread.
     */
    private static final String TAG = LogReaderWriter.class.getSimpleName()+":VLA" ;


    /**
     * Public static slot for a shared instance; this class never assigns it except to reset it to
     * null in close().
     */
    public static LogReaderWriter logWriterThread =null;
    /**
     * Created on the caller's thread in the constructor, then used only from handleMessage;
     * CLOSE_DB closes it and sets it to null.
     */
    private  LogsDatabaseHelper database;
    /**
     * close() sets this to null, after which init() does nothing.
     */
    private HandlerThread ht;
    /**
     * Each instance's own handler, bound to its own thread and database.
     */
    private Handler handler;
    private static Object lockObject =  new Object();
    /**
     * Start new session
     */
    public static final int START_SESSION = 3 ;
    /**
     * end an existing session
     */
    public static final int STOP_SESSION= 4 ;
    /**
     * Add time tagged data to a session
     */
    public static final int ADD_EVENT = 5 ;


    /**
     * Get latest recent session details
     */
    public static final int GET_RECENT_SESSION_DATA= 10 ;
    /**
     * Set utterance associated with a session
     */
    public static final int SET_UTTERANCE= 11 ;
    /**
     * Fetch all logs belonging to a session
     */
    public static final int GET_LOG_DUMP= 12 ;
    /**
     * get a list of the previous internal milestones of the session
     */
    public static final int GET_RECENT_SESSION__MILESTONDE_DATA= 13 ;


    /**
     * fetch the last N utterances
     */
    public static final int GET_LAST_N_UTTERANCE_LIST = 14 ;

    /**
     * Fetch the last session gantt chart information
     */

    public static final int GET_RECENT_SESSION_GANTT_CHART_DATA= 15 ;

    /**
     * Delete all but these latest records
     */
    public static final int DELETE_EXTRA_RECORDS= 16 ;

    /**
     * Get action tag info for a particular session
     */
    public static final int GET_SESSION_DATA= 17 ;

    /**
     * Get gantt chart info for a particular session
     */
    public static final int GET_SESSION_GANTT_CHART_DATA= 18 ;

    /**
     * Get milestone info for a particular session
     */
    public static final int GET_SESSION_MILESTONDE_DATA= 19 ;

    /**
     * Get snapshot data for a particular package
     */
    public static final int GET_SNAPSHOT_DATA= 20 ;

    /**
     * Get Latest log dump
     */
    public static final int GET_LATEST_LOG_DUMP= 21 ;

    /**
     * Write with no listener: reads the Bundle keys "session_id" and "info".
     */
    public static final int ADD_INFO= 22 ;

    /**
     * Takes no input; obj is the GetAddtionalInfoListener that receives the text.
     */
    public static final int GET_RECENT_SESSION_ADDTIONAL_INFO =23;

    /**
     * Reads the Bundle key "sessionId"; obj is the GetAddtionalInfoListener.
     */
    public static final int GET_ADDTIONAL_INFO = 24;

    /**
     * Clear DB logs
     */
    public static final int CLEAR_DB_LOGS= 7 ;
    /**
     * Delete all log entries of a package
     */
    public static final int DELETE_ALL_RECORDS = 30 ;
    /**
     * Get latest sessionId;
     */
    public static final int GET_SESSION_ID = 31 ;
    /**
     * Process the existing records of a package
     */
    public static final int PROCESS_EXISTING_RECORDS = 32 ;

    /**
     * Private because only close() may queue it, as the last step before the looper stops.
     */
    private static final int CLOSE_DB = 33;

    /**
     * Creates a new LogReaderWriter stub thread
     *
     * @param context The context required to open a database
     */
    public LogReaderWriter(Context context){
        Log.d(TAG,"creating LogReaderWriter"+context);
        // Only the helper is built here; no query runs until a message is handled.
        database = new LogsDatabaseHelper(context);
        ht = new HandlerThread(TAG);
        // Must run after ht is assigned, because init() checks ht before starting it.
        init();
    }

    /**
     * Initializes the LogReaderWriter stub thread
     */
    public void init(){
        // Starts the thread and creates the handler only when ht exists and is not yet running, so
        // calling init() again on a live instance keeps the existing handler, and calling it after
        // close() does nothing because ht is null.
        if(ht !=null && !ht.isAlive()) {
            // The thread must be started first; getLooper() then waits until the thread has
            // prepared its looper.
            ht.start();

            // Bound to ht's looper, so every handleMessage call runs on that single thread in
            // queue order and no two database operations overlap.
            handler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "handleMessage " + msg.what);
                    switch (msg.what) {
                        // obj must be a LogData; the cast fails on any other type. START_SESSION,
                        // STOP_SESSION and ADD_EVENT all store the record through the same
                        // addSessionToDb call.
                        case START_SESSION: {
                            LogData logData = (LogData) msg.obj;
                            database.addSessionToDb(logData);
                            break;
                        }
                        case STOP_SESSION: {
                            LogData logData = (LogData) msg.obj;
                            database.addSessionToDb(logData);
                            // After storing the final record, the session detail is loaded with
                            // true as the second argument (GET_SESSION_DATA passes false); the
                            // returned TagData is discarded here.
                            database.getSessionDetail(logData.getSessionId(), true);
                            break;
                        }
                        case ADD_EVENT: {
                            LogData logData = (LogData) msg.obj;
                            database.addSessionToDb(logData);
                            break;
                        }


                        // Reads the package name from the Bundle key "packageName"; no result is
                        // reported back.
                        case DELETE_ALL_RECORDS: {
                            String packageName = msg.getData().getString("packageName");
                            database.deleteAllLogs(packageName);
                            break;
                        }
                        case PROCESS_EXISTING_RECORDS: {
                            String packageName = msg.getData().getString("packageName");
                            database.processExistingRecords(packageName);
                            break;
                        }
                        // Reads follow the same pattern: run the query, cast obj to the expected
                        // listener type, and deliver the result only if a listener was attached.
                        // With a null obj the query still runs and the result is dropped.
                        case GET_RECENT_SESSION_DATA: {

                            TagData sessionDetail = database.getLatestSessionDetail();
                            GetSessionDataListener getRecentSessionDataListener = (GetSessionDataListener) msg.obj;
                            if (getRecentSessionDataListener != null) {
                                getRecentSessionDataListener.updateData(sessionDetail);
                            }
                            break;
                        }

                        // Needs both inputs on one message: the Bundle key "sessionId" and the
                        // GetSessionDataListener in obj.
                        case GET_SESSION_DATA: {
                            String sessionId = msg.getData().getString("sessionId");
                            TagData sessionDetail = database.getSessionDetail(sessionId, false);
                            GetSessionDataListener getSessionDataListener = (GetSessionDataListener) msg.obj;
                            if (getSessionDataListener != null) {
                                getSessionDataListener.updateData(sessionDetail);
                            }
                            break;
                        }

                        // Takes no input and reports a list of milestones for the latest session.
                        case GET_RECENT_SESSION__MILESTONDE_DATA: {
                            List<MileStoneData> mileStoneData = database.getLatestSessionMileStoneData();
                            GetMileStoneDataListener getMileStoneDataListener = (GetMileStoneDataListener) msg.obj;
                            if (getMileStoneDataListener != null) {
                                getMileStoneDataListener.updateData(mileStoneData);
                            }
                            break;

                        }

                        // Takes no input and reports the Gantt chart rows for the latest session.
                        case GET_RECENT_SESSION_GANTT_CHART_DATA: {
                            List<GanttChartData> gantChartData = database.getLatestGanttChartData();
                            GetGanttChartDataListener ganttChartDataListener = (GetGanttChartDataListener) msg.obj;
                            if (ganttChartDataListener != null) {
                                ganttChartDataListener.updateData(gantChartData);
                            }
                            break;
                        }

                        // Same query as the recent variant, but for the session named by the
                        // Bundle key "sessionId".
                        case GET_SESSION_MILESTONDE_DATA: {
                            String sessionId = msg.getData().getString("sessionId");
                            List<MileStoneData> mileStoneData = database.getMileStoneData(sessionId);
                            GetMileStoneDataListener getMileStoneDataListener = (GetMileStoneDataListener) msg.obj;
                            if (getMileStoneDataListener != null) {
                                getMileStoneDataListener.updateData(mileStoneData);
                            }
                            break;

                        }

                        case GET_SESSION_GANTT_CHART_DATA: {
                            String sessionId = msg.getData().getString("sessionId");
                            List<GanttChartData> gantChartData = database.getGanttChartData(sessionId);
                            GetGanttChartDataListener ganttChartDataListener = (GetGanttChartDataListener) msg.obj;
                            if (ganttChartDataListener != null) {
                                ganttChartDataListener.updateData(gantChartData);
                            }
                            break;
                        }

                        // Keyed by package, not session: reads the Bundle key "packageName".
                        case GET_SNAPSHOT_DATA: {
                            String packageName = msg.getData().getString("packageName");
                            List<SnapshotData> snapshotDatas = database.getSnapShotData(packageName);
                            GetSnapShotListener getSnapShotListener = (GetSnapShotListener) msg.obj;
                            if (getSnapShotListener != null) {
                                getSnapShotListener.updateSnapShot(snapshotDatas);
                            }
                            break;
                        }

                        // Takes no input; the listener gets the log records of the latest session.
                        case GET_LATEST_LOG_DUMP: {
                            List<LogData> logDatas = database.getLatestLogDump();
                            GetLogDumpListener getLogDumpListener = (GetLogDumpListener) msg.obj;
                            if (getLogDumpListener != null) {
                                getLogDumpListener.updateLogDump(logDatas);
                            }
                            break;

                        }

                        // Reads the Bundle key "sessionId"; the listener type is the same as for
                        // GET_LATEST_LOG_DUMP.
                        case GET_LOG_DUMP: {
                            String sessionId = msg.getData().getString("sessionId");
                            List<LogData> logDatas = database.getLogDump(sessionId);
                            GetLogDumpListener getLogDumpListener = (GetLogDumpListener) msg.obj;
                            if (getLogDumpListener != null) {
                                getLogDumpListener.updateLogDump(logDatas);
                            }
                            break;
                        }

                        case GET_LAST_N_UTTERANCE_LIST: {
                            // Bundle.getInt returns 0 when the key is missing, so a caller that
                            // omits "numberOfUtterances" asks for a count of 0.
                            int numberOfUtterances = msg.getData().getInt("numberOfUtterances");
                            String packageName = msg.getData().getString("packageName");
                            List<UtteranceData> utteranceDatas = database.getLastNUtteranceList(packageName, numberOfUtterances);
                            GetUtteranceDataListener getUtteranceDataListener = (GetUtteranceDataListener) msg.obj;
                            if (getUtteranceDataListener != null) {
                                getUtteranceDataListener.updateUtteranceData(utteranceDatas);
                            }
                            break;
                        }
                        case DELETE_EXTRA_RECORDS: {
                            String packageName = msg.getData().getString("packageName");
                            // The count travels in arg1 rather than the Bundle; for example, arg1
                            // = 50 with packageName "p" passes ("p", 50) to keepNRecords.
                            database.keepNRecords(packageName, msg.arg1);
                            break;
                        }

                        case SET_UTTERANCE: {
                            // Write keys use an underscore ("session_id"), whereas the read cases
                            // use "sessionId"; using the wrong key yields a null id.
                            Bundle b = msg.getData();
                            database.setUtteranceForSession(b.getString("session_id"), b.getString("utterance"));
                            break;
                        }
                        case ADD_INFO: {
                            Bundle b = msg.getData();
                            database.addAddtionalInfo(b.getString("session_id"), b.getString("info"));
                            break;
                        }
                        // Takes no input; the helper picks the latest session itself.
                        case GET_RECENT_SESSION_ADDTIONAL_INFO: {

                            String addtionalInfo = database.getLatestAddtionalInfo();
                            GetAddtionalInfoListener getAddtionalInfoListener = (GetAddtionalInfoListener) msg.obj;
                            if (getAddtionalInfoListener != null) {
                                getAddtionalInfoListener.updateData(addtionalInfo);
                            }
                            break;
                        }

                        case GET_ADDTIONAL_INFO: {
                            String sessionId = msg.getData().getString("sessionId");
                            String addtionalInfo = database.getAddtionalInfo(sessionId);
                            GetAddtionalInfoListener getAddtionalInfoListener = (GetAddtionalInfoListener) msg.obj;
                            if (getAddtionalInfoListener != null) {
                                getAddtionalInfoListener.updateData(addtionalInfo);
                            }
                            break;
                        }

                        // Reads the Bundle key "packageName" and reports the helper's latest
                        // session id for it.
                        case GET_SESSION_ID:{

                            String packageName = msg.getData().getString("packageName");
                            String latestSessionId = database.getLatestSessionId(packageName);
                            GetSessionIdListener getSessionIdListener = (GetSessionIdListener) msg.obj;
                            if(getSessionIdListener != null) {
                                getSessionIdListener.updateData(latestSessionId);
                            }
                            break;
                        }

                        // Leaves database null, so this must be the last message handled; close()
                        // queues it just before stopping the looper.
                        case CLOSE_DB:{

                            database.close();
                            database = null;
                            break;
                        }
                        // Codes without a case here are ignored silently.
                        default:
                            break;
                    }
                }
            };
        }
    }
    /**
     * Sends a message to the handler thread, for processing the message
     *
     * @param msg The message to be processed
     * @return A boolean, true if the message was placed in the thread's queue
     */

    public boolean addActionToQueue(Message msg){
        Log.d(TAG,"addActionToQueue "+msg.what);
        // Handler.sendMessage returns false once its looper has quit, so after close() this
        // reports false even though handler is still set.
        if(handler!=null) {
            return handler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Shuts down in a fixed order: first queue CLOSE_DB, then stop the looper, then clear the
     * static reference.
     */
    public void close(){
        Log.d(TAG,"AnalyzerService  log writer close");
        Message cDBmsg = new Message();
        cDBmsg.what = CLOSE_DB;
        // Queued before the quit so that it sits in the queue ahead of the looper stopping.
        addActionToQueue(cDBmsg);
        if(ht !=null) {
            // quitSafely (API 18+) still runs the messages that are already due, including
            // CLOSE_DB; quit() on older releases discards pending messages, so the queued CLOSE_DB
            // may never run there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ht.quitSafely();
            } else {
                ht.quit();
            }
            // Nulling ht makes a later init() a no-op and a second close() skip the quit. The
            // handler stays set but points at a quit looper.
            ht = null;
        }
        // Cleared on every close(), whether or not this instance is the one held in the static
        // field.
        logWriterThread = null;
    }
}

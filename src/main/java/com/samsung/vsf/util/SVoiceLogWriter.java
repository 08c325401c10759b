package com.samsung.vsf.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Class SVoiceLogWriter used to handle the logs which has to be saved either
 * in database or file. Any log which has to be saved has to be sent with
 * appropiate message and event bundle so that it will be handled properly. Its
 * shared instance is obtained through getInstance.
 */
public class SVoiceLogWriter extends Thread {

    /**
     * Tag passed to SVoiceLog for this class's own diagnostic lines.
     */
    final private String TAG = "SVoiceLogWriter";
    // Message to save the logs in database.
    public static final int SAVE_LOGS_TO_DATABASE = 1;

    // Message to save the logs in text file.
    public static final int SAVE_LOGS_TO_FILE = 2;

    // Message to save the QA Test case Logs in Database.
    public static final int SAVE_QA_LOGS_TO_DB = 3;

    // Message to save the QA Test case logs in text file.
    public static final int SAVE_QA_LOGS_TO_FILE = 4;

    // Message to delete QA Test case logs.
    public static final int CLEAR_QA_LOGS = 5;

    // Message to close the existing database objects.
    public static final int CLOSE_ALL_DBS = 6;

    // Message to clear all existing db logs.
    public static final int CLEAR_DB_LOGS = 7;

    // Single log writer thread instance used to save the logs.
    public static SVoiceLogWriter logWriterThread = null;

    // locl object for synchronized block.
    private static Object lockObject = new Object();

    // Handler object used to read and handle all incomming log messages.
    private Handler handler = null;

    // Database object used to save and write logs.
    private SVoiceLogsDatabase database;

    // Store the context of Activity or Service
    private Context mContext;

    /** The day format. */
    private SimpleDateFormat dayFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /** The time format. */
    private SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Creates the log writer thread.
     * 
     * @param context
     *            , Context of Activity or Service.
     */
    public SVoiceLogWriter(Context context) {
        // Opening the database here runs onCreate or onUpgrade on the caller's thread, not on the
        // writer thread.
        database = new SVoiceLogsDatabase(context);
        mContext = context;
        this.setName("SVoiceLogWriter");
    }

    /**
     * To get the instance of Log Writer thread synchronized with lock object.
     * 
     * @param context
     *            , Context of Activity or Service in case when instance is
     *            null.
     * @return Log Writer Thread.
     */
    public static SVoiceLogWriter getInstance(Context context) {
        // The same lock guards the check and the assignment, so concurrent callers cannot create
        // two writers.
        synchronized (lockObject) {
            if (logWriterThread == null) {
                // With no instance yet and a null context, this returns null.
                if (context != null)
                    logWriterThread = new SVoiceLogWriter(context);
            }
            return logWriterThread;
        }
    }

    /**
     * Add any message to the queue to write logs.
     * 
     * @param msg
     *            , Log Message.
     * @return True of false.
     */
    public boolean addActionToQueue(Message msg) {
        // Returns false until run() has created the handler. Messages sent before the thread
        // starts, or during removeOlderLogs, are dropped rather than queued.
        boolean result = false;
        if (handler != null) {
            result = handler.sendMessage(msg);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        super.run();
        // The Looper must exist before the Handler below is built. It also lets the Toast calls in
        // this class work off the main thread.
        Looper.prepare();
        // Runs before the handler exists, so pruning always finishes before any queued message is
        // handled.
        removeOlderLogs();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every message is handled on this one thread in queue order, so database writes,
                // exports and deletes never overlap. Unknown what values are ignored.
                switch (msg.what) {
                    case SAVE_LOGS_TO_DATABASE:
                        Bundle data = msg.getData();
                        saveDataToDB(data);
                        break;
                    case SAVE_LOGS_TO_FILE:
                        data = msg.getData();
                        writeDataToFile(data);
                        break;

                    case SAVE_QA_LOGS_TO_DB:
                        data = msg.getData();
                        saveQADataToDB(data);
                        break;

                    case SAVE_QA_LOGS_TO_FILE:
                        data = msg.getData();
                        writeQATCsDataToFile(data);
                        break;

                    case CLEAR_QA_LOGS:
                        removeAllQATestCaseLogs();
                        break;

                    case CLOSE_ALL_DBS:
                        closeAllDbs();
                        break;

                    case CLEAR_DB_LOGS:
                        removeAllDbLogs();
                        break;

                }
            }
        };
        // Blocks here for the life of the thread, dispatching messages.
        Looper.loop();
    }

    /**
     * Saves all data which are sent from any activity by saving in Database.
     * 
     * @param data
     *            the data
     */

    private void saveDataToDB(Bundle data) {
        // Date and time come from one Calendar read, so both describe the same instant.
        Calendar calender = Calendar.getInstance();
        // This dd/MM/yyyy string is what removeOlderLogs compares against. Changing either format
        // alone would make every row look old and be deleted on the next start.
        String currentDate = dayFormater.format(calender.getTime());
        String currentTime = timeFormater.format(calender.getTime());
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The id 0 is only a placeholder; the database assigns the real primary key on insert.
        // Missing "tag" or "logs" keys are stored as null.
        LogData logData = new LogData(0, currentTime, data.getString("tag"),
                data.getString("logs"), timestamp, currentDate);
        database.saveDataToDatabase(logData);
    }

    /**
     * Writes the logs to file present in db.
     * 
     * @param info
     *            the info
     */

    private void writeDataToFile(Bundle info) {

        try {
            // Bundle must carry "folder", "fileName" and "date". Only rows whose stored date
            // matches "date" are exported.
            database.writeLogsToFile(info);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the older logs.
     */
    private void removeOlderLogs() {
        ArrayList<LogData> mList;
        mList = database.getAllLogsList();
        // Remove logs which are not for current day
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        // mList is a snapshot read before the loop, so deleting rows does not disturb the
        // iteration.
        for (int index = 0; index < mList.size(); index++) {
            LogData data = mList.get(index);
            if (!currentDate.equalsIgnoreCase(data.getDate())) {
                database.deleteLogDataData(data);
            }
        }
    }

    /**
     * Save qa data to db.
     * 
     * @param data
     *            the data
     */

    private void saveQADataToDB(Bundle data) {

        SVoiceLog.info(TAG, "saveQADataToDB() : ");

        database.saveQALogsToDB(data.getString("time"), data.getString("log_data"));
    }

    /**
     * Writes the QA tc(res) data to file.
     * 
     * @param info
     *            the info
     */
    private void writeQATCsDataToFile(Bundle info) {
        String folderName = info.getString("folder");
        String fileName = info.getString("fileName");
        // Read before the file is opened; rows added later are not exported.
        ArrayList<String> mTcDatas = database.getAllQALogsList();
        try {
            File root = new File(Environment.getExternalStorageDirectory(), folderName);
            boolean result = true;
            if (!root.exists()) {
                result = root.mkdirs();
            }
            // The mkdirs result is only logged; a failure shows up as an IOException from
            // FileWriter.
            SVoiceLog.info(TAG, String.valueOf(result));
            File gpxfile = new File(root, fileName);
            FileWriter writer = new FileWriter(gpxfile);
            try {
                for (String data : mTcDatas) {

                    // Rows are written back to back with no separator added.
                    writer.write(data);
                }

                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Shown only when the write above succeeded.
        Toast.makeText(mContext, "Exported QA Test case logs to /SVoiceLogs/" + fileName,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Removes all QA Test case Logs.
     */
    private void removeAllQATestCaseLogs() {

        SVoiceLog.info(TAG, "removeAllQATestCaseLogs() : ");

        database.deleteAllQaLogs();
        Toast.makeText(mContext, "Successfully cleared QA Test case logs ", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Removes all db logs.
     */
    private void removeAllDbLogs() {
        database.deleteAllLogs();
        Toast.makeText(mContext, "Successfully cleared db logs ", Toast.LENGTH_LONG).show();
    }

    /**
     * Close all dbs.
     */
    private void closeAllDbs() {
        database.closeAllDbs();
    }

}

/*
 * Background thread that owns a message queue for QA log work. getInstance lazily creates one
 * shared instance and the caller starts it; run then sets up a Looper and a Handler that sends
 * each message id to a database or file operation. The handler exists only once run reaches that
 * point, so addActionToQueue returns false for anything posted earlier. Work then runs on this one
 * thread in posting order.
 */
package com.samsung.vsf.shared.logging;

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
import java.util.ArrayList;

public class SVoiceLogWriter extends Thread
{
	public static SVoiceLogWriter logWriterThread = null;
	private static final Object lockObject = new Object();
	private final String TAG = "SVoiceLogWriter";

	private Handler handler = null;
	private SVoiceLogsDatabase database;
	private Context mContext;

	//Msg Id's
	public static final int SAVE_QA_LOGS_TO_FILE = 4;

	/**
	 * Message ids compared against msg.what. Any other value falls to the default branch and is
	 * ignored.
	 */
	public static final int SAVE_QA_LOGS_TO_DB = 3;
	public static final int CLEAR_DB_LOGS = 7;
	public static final int CLOSE_ALL_DBS = 6;
	public static final int CLEAR_QA_LOGS = 5;

	public SVoiceLogWriter(Context context){
		database = new SVoiceLogsDatabase(context);
		mContext = context;
		setName("SVoiceLogWriter");
	}

	/**
	 * Creates the instance under the lock on the first call that passes a non-null context. A
	 * later context is ignored, a null context before creation yields null, and the thread is not
	 * started here.
	 */
	public static SVoiceLogWriter getInstance(Context context){

		synchronized(lockObject){
			if(logWriterThread == null && context != null){
				logWriterThread = new SVoiceLogWriter(context);
			}

			return logWriterThread;
		}
	}

	/**
	 * Posts the message to the writer thread; returns false if the thread's handler is not ready yet.
	 */
	public boolean addActionToQueue(Message msg){
		if(handler != null){
			return handler.sendMessage(msg);
		}else{
			return false;
		}
	}

	@Override
	public void run() {
		super.run();

		// prepare must precede new Handler(), which binds to the calling thread's Looper and
		// throws without one. It also lets Toast be shown from this thread.
		Looper.prepare();

		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case SAVE_QA_LOGS_TO_DB:
					Bundle data = msg.getData();
					saveQADataToDB(data);
					break;
				case SAVE_QA_LOGS_TO_FILE:
					Bundle folderData = msg.getData();
					writeQATCsDataToFile(folderData);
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
				default:
					break;
				}

			}
		};

		Looper.loop();
	}

	private void saveQADataToDB(Bundle data) {
		VSFLog.info(TAG,"saveQADataToDB() : "  );
		if(database != null)
			database.saveQALogsToDB(data.getString("time"), data.getString("log_data"));
	}

	private void writeQATCsDataToFile(Bundle folderData) {
		// Expects "folder" and "fileName" in the bundle. The folder is created under external
		// storage if missing, and the result of mkdirs is only logged.
		String folderName = folderData.getString("folder");
		String fileName = folderData.getString("fileName");
		
		if(database != null){
			ArrayList<String> mTcDatas = database.getAllQALogsList();
			FileWriter writer = null;
			try
			{
				File root = new File(Environment.getExternalStorageDirectory(), folderName);
				boolean res = true;
				if (!root.exists()) {
					res = root.mkdirs();

				}
				VSFLog.info(TAG,String.valueOf(res));

				File gpxfile = new File(root, fileName);
				writer = new FileWriter(gpxfile);
				// Entries are written back to back, with no separator added.
				for (String data : mTcDatas) {

					writer.write(data);

				}
				writer.flush();
				writer.close();
			} catch(IOException e) {
				// On failure the method logs and returns, so no toast is shown. The finally block
				// still closes the writer, and closing an already closed FileWriter has no effect.
				VSFLog.info(TAG,"Exception ==>" + e.getMessage());
				return;
			} finally {
				if(writer != null) {
					try{
						writer.close();
					} catch(IOException e) {
						VSFLog.info(TAG,"Exception ==>" + e.getMessage());
					}
				}
			}

			Toast.makeText(mContext, "Exported QA Test case logs to /SVoiceLogs/" + fileName, Toast.LENGTH_LONG).show();
		}
	}

	private void removeAllQATestCaseLogs() {
		VSFLog.info(TAG,"removeAllQATestCaseLogs() : "  );
		if(database != null)
			database.deleteAllQaLogs();
		Toast.makeText(mContext, "Successfully cleared QA Test case logs ", Toast.LENGTH_LONG).show();
	}

	private void removeAllDbLogs() {
		if(database != null)
			database.deleteAllLogs();
		Toast.makeText(mContext, "Successfully cleared db logs ", Toast.LENGTH_LONG).show();
	}

	private void closeAllDbs(){
		if(database != null)
			database.closeAllDbs();
	}
}

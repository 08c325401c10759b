/*
 * A single background thread with its own Looper that performs log persistence requests queued as
 * Messages. getInstance() creates the shared instance lazily but does not start it. Once started,
 * run() deletes stored logs not dated today, creates the Handler and loops. addActionToQueue() can
 * only deliver after that point, and handleMessage routes each message by its what code to
 * database saves, file exports, clears or closing. Work runs one message at a time on this thread,
 * including the formatters and the Toasts.
 */
package com.sec.vsf.hybrid.util;

import com.samsung.vsf.util.LogData;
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

public class SVoiceLogWriter extends Thread{
	/**
	 * Values for Message.what; handleMessage dispatches on them, and any other code is ignored
	 * silently.
	 */
	public static final int SAVE_LOGS_TO_DATABASE = 1;
	public static final int SAVE_LOGS_TO_FILE = 2;
	
	public static final int SAVE_QA_LOGS_TO_DB = 3;
	public static final int SAVE_QA_LOGS_TO_FILE =4;
	public static final int CLEAR_QA_LOGS =5;
	
	public static final int CLOSE_ALL_DBS = 6;
	
	public static final int CLEAR_DB_LOGS = 7;

	
	private SVoiceLogsDatabase database;
	private Handler handler = null;
	
	/**
	 * Shared instance created by getInstance; it stays null until a non-null Context is first
	 * passed.
	 */
	public static SVoiceLogWriter logWriterThread = null;
	
	private static Object lockObject = new Object();
	
	private Context mContext;
	
	private SimpleDateFormat dayFormater = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
	private SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm:ss",Locale.US);
	private final String TAG = "SVoiceLogWriter";
	public SVoiceLogWriter(Context context){
		super();
		database = new SVoiceLogsDatabase(context);
		mContext = context;
		this.setName("SVoiceLogWriter");
	}
	
	/**
	 * If no instance exists and context is null, this returns null; the returned thread must be
	 * started by the caller before queued messages are accepted.
	 */
	public static SVoiceLogWriter getInstance(Context context){
		synchronized (lockObject) {
			if(logWriterThread == null && context!=null){
				logWriterThread = new SVoiceLogWriter(context);
			}
			return logWriterThread;
		}
	}
	
	
	/**
	 * Returns false until run() has created the handler, so messages sent before the thread starts
	 * are dropped rather than queued.
	 */
	public boolean  addActionToQueue(Message msg) {
		if( handler != null)
		    return handler.sendMessage(msg);
		return false;
	}
	
	public void run(){
		super.run();
		// Must precede the Handler construction, because the no-argument Handler binds to the
		// current thread's Looper.
		Looper.prepare();
		// Runs once per thread start, before the handler exists, so cleanup finishes before any
		// queued work.
		removeOlderLogs();
		
		handler=new Handler(){
			 public void handleMessage(Message msg) {
				 Bundle data;
				 switch (msg.what) {
				 case SAVE_LOGS_TO_DATABASE :
					  data = msg.getData();
					  saveDataToDB(data);
					 break;
				 case SAVE_LOGS_TO_FILE :
					 data =  msg.getData();
					 writeDataToFile(data);
					 break;
				 case SAVE_QA_LOGS_TO_FILE :
					  data =  msg.getData();
					  writeQATCsDataToFile(data);
					 break;
				 case SAVE_QA_LOGS_TO_DB :
					 data =  msg.getData();
					 saveQADataToDB(data);
					 break;
				 case CLEAR_QA_LOGS :
					 removeAllQATestCaseLogs();
					 break;
				 case CLOSE_ALL_DBS :
					 closeAllDbs();
					 break;
				 case CLEAR_DB_LOGS :
					 removeAllDbLogs();
					 break;
				 }
			 }
		};
		Looper.loop();
	}
	
	private void  saveDataToDB(Bundle data){
		LogData logData=null;
		 Calendar calender = Calendar.getInstance();
		 String currentDate = dayFormater.format(calender.getTime());
		 String currentTime = timeFormater.format(calender.getTime()); 
		 String timestamp = String.valueOf(System.currentTimeMillis());
		 // The row id is passed as 0; the tag and text come from the Bundle keys "tag" and "logs",
		 // next to the formatted time, date and epoch milliseconds.
		 logData = new LogData(0,currentTime,data.getString("tag"),data.getString("logs"),timestamp,currentDate);
		 database.saveDataToDatabase(logData);
	}
	
	private void writeDataToFile(Bundle info){ 
		try {
			database.writeLogsToFile(info);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Deletes every stored entry whose date string differs from today's "dd/MM/yyyy" string, so
	 * only entries written today remain.
	 */
	private void removeOlderLogs(){
		 ArrayList<LogData> mList = database.getAllLogsList();
		 SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.US) ;
		 Date date = new Date();
		 String currentDate = dateFormat.format(date);
		 for(LogData data  : mList){
			 if(!currentDate.equalsIgnoreCase(data.getDate())){
				 database.deleteLogDataData(data);
			 }
		 }
	}
	
	private void saveQADataToDB(Bundle data){
		SVoiceLog.info(TAG,"saveQADataToDB() : ");
		// Expects the Bundle keys "time" and "log_data".
		database.saveQALogsToDB(data.getString("time"), data.getString("log_data"));
	}
	
	private void writeQATCsDataToFile(Bundle info){
		// The export target is "<external storage>/<folder>/<fileName>", taken from the Bundle
		// keys "folder" and "fileName".
		String folderName = info.getString("folder");
		String fileName = info.getString("fileName");
		ArrayList<String> allQALogsList = database.getAllQALogsList();
		ArrayList<String> mTcDatas = allQALogsList;
		try{
			File root = new File(Environment.getExternalStorageDirectory(),folderName);
			boolean result = true;
			if(!root.exists()){
				result =  root.mkdirs();
			}
			
			// Logs whether the folder exists or was created; the write below is attempted either
			// way.
			SVoiceLog.info(TAG,String.valueOf(result));
			File gpxfile = new File(root,fileName);
			FileWriter writer = new FileWriter(gpxfile);
			try{
    	    for(String data : mTcDatas)
    	    {
    	    	// Entries are written back to back with no separator added between them.
    	    	writer.write(data);
    	    }
    	    writer.flush();
			}finally{
    	    // Closing in finally releases the file even when a write throws; the IOException still
    	    // reaches the outer catch.
    	    writer.close();
			}
		}catch(IOException e){
			e.printStackTrace();
			// On any I/O failure the method returns before the success Toast is shown.
			return;
		} 
		// Toast.makeText needs a Looper on the calling thread, and run() has prepared one for this
		// thread.
		Toast.makeText(mContext, "Exported QA Test case logs to /SVoiceLogs/"+fileName, Toast.LENGTH_LONG).show();
	}
	
	
	private void removeAllQATestCaseLogs(){
		SVoiceLog.info(TAG,"removeAllQATestCaseLogs() : ");
		database.deleteAllQaLogs();
		Toast.makeText(mContext, "Successfully cleared QA Test case logs ", Toast.LENGTH_LONG).show();
	}
	
	private void removeAllDbLogs(){
		database.deleteAllLogs();
		Toast.makeText(mContext, "Successfully cleared db logs ", Toast.LENGTH_LONG).show();
	}
	
	private void closeAllDbs(){
		database.closeAllDbs();
	}
}

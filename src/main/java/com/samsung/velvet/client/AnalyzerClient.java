/*
 * Gives in-process callers a single entry point that forwards each session, log, milestone and
 * info call to the shared AnalyzerCore singleton. Calls that create events stamp them here with
 * the current millisecond clock as a decimal string, so callers never pass IDs. visualize opens
 * AnalysisActivity only when the core's show-activity flag is on, and showVelvetActivity is what
 * sets that flag.
 */
package com.samsung.velvet.client;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.velvet.core.AnalyzerCore;
import com.samsung.velvet.ui.AnalysisActivity;

public class AnalyzerClient {
    private static AnalyzerClient analyzerClient;
    private static final String TAG = AnalyzerClient.class.getSimpleName() + ":VLA";

    private AnalyzerClient(){
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static AnalyzerClient getInstance(){

        if(null == analyzerClient){
            synchronized (AnalyzerClient.class){
                if(null == analyzerClient){
                    analyzerClient = new AnalyzerClient();
                    Log.d(TAG ,"analyzerClient new object " + analyzerClient.toString());

                }
            }
        }
        return analyzerClient;
    }

    public void intialize(Context context,String packageName){
        AnalyzerCore.getInstance().initAnalyzer(context,packageName);
    }

    public void startSession( String packageName ){
        // The second argument is the millisecond clock as text, so 1234 ms becomes "1234";
        // stopSession, d and addMilestone compute it the same way at their own call time.
        AnalyzerCore.getInstance().startSession(packageName, String.valueOf(System.currentTimeMillis()));
    }

    public void setSessionTitle(String packageName, String sessionTitle ){
        AnalyzerCore.getInstance().setSessionTitle(packageName,sessionTitle);
    }


    public void stopSession(  String packageName ){
        AnalyzerCore.getInstance().stopSession(packageName, String.valueOf(System.currentTimeMillis()));
    }

    public void d( String packageName , String tag , Type type , String method , String message ) {
        AnalyzerCore.getInstance().d(packageName, tag, type, method, message, String.valueOf(System.currentTimeMillis()));
    }

    public void addMilestone( String packageName , String milestoneKey , String value){
        AnalyzerCore.getInstance().addMilestone(packageName, milestoneKey, value, String.valueOf(System.currentTimeMillis()));
    }

    public void visualize(Context context,String packageName) throws RemoteException {

        // When the flag is off the call does nothing and no intent is sent.
        if (AnalyzerCore.getInstance().isShowActivity()) {
            Intent intent = new Intent(context, AnalysisActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("PACKAGE_NAME", packageName);
            context.startActivity(intent);
        }
    }

    public void addAddtionalInfo( String packageName , String key , String message){

        AnalyzerCore.getInstance().addAdditionalInfo(packageName,key,message);
    }

    public void showVelvetActivity( boolean isShowActvity ){
        AnalyzerCore.getInstance().showVelvetActivity(isShowActvity);
    }

    public void close(){
        AnalyzerCore.getInstance().closeAnalyzer();
    }
}

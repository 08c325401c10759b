/*
 * Locates a named file in the app's private files directory and wraps it with existence, length
 * and delete checks. prepare must run first: it makes sure the files directory exists, resolves
 * the file and marks the helper prepared. Until then, and after release, exists and delete return
 * false and length returns 0. When the directory already exists, a shell chmod runs on it at most
 * once per process, tracked by a static flag.
 */
package com.samsung.vsf.languagedownload;

import android.content.Context;

import com.samsung.android.util.SemLog;

import java.io.File;
import java.io.IOException;

public class HFileUtil {
    private final static String TAG = "HFileUtil";

    /**
     * Static, so it is shared by all instances. It is set once exec succeeds, whatever the exit
     * status.
     */
    private static  boolean isPermissionGranted = false;
    private Context mContext;
    private String mFileName;
    private File mFile;
    private String mAbsolutePath;
    private boolean mPrepared = false;

    public HFileUtil(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;
    }

    public File getFile(){
        return mFile;
    }

    public void release(){
        mContext = null;
        mFile = null;
        mPrepared = false;
    }

    public boolean delete(){
        if (mPrepared) {
            return mFile.delete();
        } else {
            return false;
        }
    }

    private boolean createDir(final String path){
        File folder = new File(path);
        boolean result = false;
        if (!folder.exists()) {
            result = folder.mkdirs();
        }
        else {
            result = true;
            if(!isPermissionGranted) {
                checkFotaUpgradePermissionScenario();
            }
        }

        return result;
    }

    private File createInternalStorageFile(final String fileName){
        File ret = null;
        ret = mContext.getFileStreamPath(fileName);

        if(ret != null){
            ret = new File(ret.getAbsolutePath());
        }

        return ret;
    }

    public boolean prepare()
    {
        boolean result = true;

        if(!mPrepared) {
            // The directory result is ignored; prepare fails only when no file path can be
            // resolved.
            createDir(mContext.getFilesDir().getAbsolutePath());
            mFile = createInternalStorageFile(mFileName);

            if(mFile == null){
                result = false;
            } else {
                mAbsolutePath = mFile.getAbsolutePath();
                mPrepared = true;
            }
        }

        return result;
    }

    public String getAbsolutePath(){
        return mAbsolutePath;
    }

    public boolean exists(){
        if(mPrepared) {
            return mFile.exists();
        } else {
            return false;
        }
    }

    public long length(){
        if(mPrepared) {
            return mFile.length();
        } else {
            return 0L;
        }
    }

    public String getFileName(){
        return mFileName;
    }

    public void checkFotaUpgradePermissionScenario() {
        // Mode 701 gives the owner full access and everyone else only traversal of the files
        // directory.
        String strTmp = "data/data/" + mContext.getPackageName() + "/files";
        String[] strExec =  new String[] { "/system/bin/sh", "-c", "/system/bin/chmod 701 " + strTmp };

        try {
            Process process = Runtime.getRuntime().exec(strExec);
            try {
                // The caller blocks until the shell exits; an interrupt restores the thread's
                // interrupted flag, and the process is destroyed either way.
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
            }
            isPermissionGranted = true;
        } catch (IOException e) {
            SemLog.d(TAG, "IOException "+ e.toString());
        }
    }
}

/*
 * Copies selected files from the app's bundled "models" asset folder into its private files
 * directory and logs how long the copy took. copyUpdateForModels passes a caller-supplied name
 * list to copyAssetFolder. copyAssetFolder hands each name it keeps to copyAsset, which streams
 * the bytes with copyFile. purgeDirectory is separate and empties a directory tree. The
 * constructor's Context is the only shared state.
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AssetCopyHelper 
{
    private Context mContext = null;
    private final static String TAG = "etickcount";
    public AssetCopyHelper(Context context)
    {
        this.mContext = context;
    }
    
    public boolean copyUpdateForModels( List<String> listToUnzip )
    {
        // The start time is held in stop and then overwritten with the elapsed milliseconds, so
        // 2500 ms is logged as 2.5 seconds.
        long stop = System.currentTimeMillis();
        boolean status =
        copyAssetFolder(mContext.getAssets(), 
                        "models",
                        mContext.getFilesDir().getParent() + File.separator+ "files",
                        listToUnzip );
        
        stop = System.currentTimeMillis() - stop;
        SVoiceLog.info(TAG, " Copying Completed in " + (stop/1000.00) + " seconds.");
        return status;
    }
    
    private boolean copyAssetFolder(AssetManager assetManager,
                                    String fromAssetPath, String toPath, List<String> listToUnzip ) 
    {
        boolean res = false;


        try {
            // The asset listing and the requested names are only logged. Which files get copied
            // depends solely on listToUnzip.
            String[] files_list = assetManager.list(fromAssetPath);
            for( String str : files_list ) {
                SVoiceLog.info( TAG, " LIST File : "  + str.toString() );
            }
            for( String str : listToUnzip ) {
                SVoiceLog.info( TAG, " OUR File : "  + str.toString() );
            }

            // Creates the destination and any missing parents; an existing directory is left as
            // is.
            new File(toPath).mkdirs();
            res = false;

            // Only archives and their checksum files are copied; the result is that of the last copy
            for (String file : listToUnzip ) {
                // The match is case-sensitive, so "a.zip" and "a.MD5" are copied while "a.md5" is
                // skipped. With an empty list, res stays false.
                if( (!file.endsWith(".zip" )) && (!file.endsWith(".MD5")) ) {
                    continue;
                }
                SVoiceLog.info( TAG, "File : " + file.toString());
                res = copyAsset(assetManager, 
                        fromAssetPath + File.separator + file,
                        toPath + File.separator + file);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SVoiceLog.error(TAG, "FAILED in copyAssetFolder()");
            // A null listToUnzip or a failed asset listing ends here and yields false.
            res = false;
        }
        return res;
    }
    
    public void purgeDirectory( File dir )
    {
        if( dir == null )  {
            SVoiceLog.info( TAG, "No Files to Delete or No Directory ");
            return;
        }
        // listFiles returns null when dir is not a directory or cannot be read, which ends that
        // branch quietly.
        File[] files = dir.listFiles();
        if( files == null ) {
            return;
        }
        for( File file: files )  {
            if( file.isDirectory() ) {
                // Children are emptied first so that each subdirectory is empty when deleted; dir
                // itself is kept.
                purgeDirectory( file );
            }
            SVoiceLog.info( TAG, "Deleting Files : " + file.toString() );
            file.delete();
        }
        return;
    }    
    
    private boolean copyAsset(AssetManager assetManager,
                              String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            // FileOutputStream truncates an existing file, so an older copy is overwritten rather
            // than appended to.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            if( in != null )  in.close();
            if( out != null ) {
                out.flush();
                out.close();
            }
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            SVoiceLog.error(TAG, "FAILED");
            if( in != null )  try { in.close(); } catch(IOException ignored) { }
            if( out != null ) try { out.close(); } catch(IOException ignored) { }
            return false;
        }
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[ 4096 ];
        int read;
        // read returns -1 only at end of stream, and writing just the count read keeps stale bytes
        // in the 4096-byte buffer out of the output. The streams are closed by the caller.
        while( ( read = in.read( buffer )) != -1 ) {
            out.write( buffer, 0, read);
        }
    }
}

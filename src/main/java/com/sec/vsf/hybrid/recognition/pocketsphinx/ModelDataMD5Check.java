/*
 * Decides which model archives must be refreshed by comparing checksum files. For each ".MD5" file
 * in the "models" assets, it reads the installed copy from the app's files directory and the
 * bundled copy from assets. Each copy is read as the concatenation of its lines. When the
 * installed copy is missing, unreadable or different, the result gets the ".MD5" name followed by
 * that name with its last extension removed. The list therefore holds pairs such as "en.zip.MD5"
 * then "en.zip".
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

import android.content.Context;

import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ModelDataMD5Check
{
    private final static String TAG = "etickcount";
    private Context mContext = null;
    public ModelDataMD5Check(Context context)
    {
        this.mContext = context;
    }
    // Returns the MD5 files and their archives that need to be updated, or null if none
    public List<String> checkDataModelsUpdated()
    {
        List<String> listForUnzipping = new ArrayList<String>();
        long start = System.currentTimeMillis();
        List<String>  listMD5Files = getAssetsMD5FileList();
        // A null list from a failed asset listing and an empty list both skip straight to the null
        // return.
        if( (listMD5Files != null) && (listMD5Files.size() > 0 ) ) {
            for( String filename : listMD5Files ) {
                // A missing installed file comes back as the text "FILE_NOT_FOUND" rather than
                // null, so it still reaches the comparison. Null means another read error and goes
                // to the else branch.
                String fileMD5 = loadMD5FromPackage( filename );

                if( fileMD5 != null )  {
                    String assetFileMD5  = loadMD5FromAssets( filename );
                    // Null means reading the asset failed after it was opened; the name is queued
                    // just as if the checksums differed.
                    if( assetFileMD5 == null ) {
                        listForUnzipping.add( filename );
                        // lastIndexOf(".") strips only the final extension, so "en.zip.MD5"
                        // becomes "en.zip". Every name here ends in ".MD5" because of the filter
                        // in getAssetsMD5FileList.
                        String filenameUpdate = 
                                filename.substring( 0, filename.lastIndexOf( "." ) );
                        listForUnzipping.add( filenameUpdate );
                    }
                    else if( !fileMD5.equals( assetFileMD5 ) ) {
                        listForUnzipping.add( filename );
                        String filenameUpdate = 
                                filename.substring( 0, filename.lastIndexOf( "." ) );
                        SVoiceLog.info( TAG, "Update required for " + filenameUpdate );
                        listForUnzipping.add( filenameUpdate );
                    }
                }
                else {
                    listForUnzipping.add( filename );
                    String filenameUpdate = 
                            filename.substring( 0, filename.lastIndexOf( "." ) );
                    listForUnzipping.add( filenameUpdate );
                }
            }
        }
        start = System.currentTimeMillis()  - start;
        SVoiceLog.info( TAG, " MD5 Checked in :  " + (start / 1000.0) + " seconds." );
        // With nothing stale, the method returns null instead of an empty list, so callers must
        // test for null.
        if( listForUnzipping != null & listForUnzipping.size() > 0 ) {
            return listForUnzipping;
        }
        SVoiceLog.info( TAG, "No Update " + listForUnzipping.size() );
            return null;
    }
    private List<String> getAssetsMD5FileList()
    {
        List<String> listFiles = new ArrayList<String>();
        try {
            String[] file_list = mContext.getAssets().list(  "models" );
            for( String file : file_list ) {
                // The suffix match is case-sensitive, so only names ending in upper-case ".MD5"
                // are compared.
                if( file.endsWith( ".MD5" )  ) {
                    listFiles.add(file);
                    SVoiceLog.info( TAG, "MD5 Files From Assets : " + file.toString() );
                }
            }			
        } catch (IOException e) {
            e.printStackTrace();
            SVoiceLog.error( TAG, "FAILED In Get MD5 FileList" );
            listFiles = null;
        }
        return listFiles;
    }
    private String loadMD5FromAssets( String inFile )
    {
        InputStream stream = null;
        String tContents = null;
        long start = System.currentTimeMillis();
        try {
            stream =
                    mContext.getAssets().open("models" + File.separator + inFile);
            BufferedReader input =
                    new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuffer  msgBuffer = new StringBuffer ();
            String line = null;
            while( (line = input.readLine()) != null ) {
                msgBuffer.append( line );
            }

            if( input != null ) input.close();
            tContents = msgBuffer.toString();
            start = System.currentTimeMillis() - start;
            SVoiceLog.info( TAG, " Time Taken LoadMD5FromAssets:  " + (start / 1000.0) + " seconds." );
            return tContents;	
           
        } catch (FileNotFoundException e) {
            SVoiceLog.error( TAG, "FILE NOT FOUND" );
            // This marker is compared like any checksum. It equals the package-side marker only
            // when both files are missing, in which case no update is queued.
            return "FILE_NOT_FOUND";
        } catch (IOException e) {
            SVoiceLog.error( TAG, "loadMD5FromAssets FAILED" );
            tContents = null;
        }
        return tContents;
    }    
    private String loadMD5FromPackage( String inFile )
    {
        long start = System.currentTimeMillis();
        String tContents = null;
        try {
            // The installed checksum is read from the app's files directory. A missing file yields
            // the marker text below, which differs from a normal checksum read from assets and so
            // triggers an update.
            File file = new File(mContext.getFilesDir(), inFile);
            BufferedReader input =
                    new BufferedReader(
                            new InputStreamReader(new FileInputStream(file),"UTF-8"));
            StringBuffer  msgBuffer = new StringBuffer ();
            String line = null;
            while( (line = input.readLine()) != null ) {
                msgBuffer.append( line );
            }
            if( input != null ) input.close();
            tContents = msgBuffer.toString();
            start = System.currentTimeMillis() - start;
            SVoiceLog.info( TAG, " Time Taken LoadMD5FromPackage:  " + (start / 1000.0) + " seconds." );
            return tContents;
           
        }catch (FileNotFoundException e) 
        {
            return "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            SVoiceLog.error( TAG, "LoadMD5FromPackage FAILED" );
            tContents = null;
        }
        return tContents;
    }
}

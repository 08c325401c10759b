/*
 * Extracts model archives held in one directory. UnZipDataModel walks a name list and hands each
 * name ending in ".zip" to unzip. unzip writes every entry into that same directory and then
 * deletes the archive. The directory comes from the constructor and is shared by both steps.
 */
package com.sec.vsf.hybrid.recognition.pocketsphinx;

import android.content.Context;

import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ModelDataGenerator
{
    private final static String TAG = "etickcount";
    private String mModelDir = null;
    public ModelDataGenerator(Context context, String path)
    {
        mModelDir = path;
    }
    public boolean UnZipDataModel( List<String> listModels ) throws IOException
    {
        long start = System.currentTimeMillis();
        for( String file : listModels ) {
            SVoiceLog.info( TAG, "Files To Be UnZipped" +  file );
            // A name such as "en.zip.MD5" is skipped, while "en.zip" is extracted.
            if( file.endsWith( ".zip" ) ) {
               unzip( new File(mModelDir, file), new File(mModelDir));
            }
        }
        start = System.currentTimeMillis() - start;
        SVoiceLog.info( TAG, " Unzipping Completed in " + ( start/1000.00) + " seconds." );
        // Returns true even when an archive failed, because unzip catches and logs its own errors.
        return true;
    }

    // Extracts the archive into targetDir and deletes the archive afterwards
    private void unzip(File zipFile, File targetDir) throws ZipException, IOException
    {
       
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze = null;
            String targetDirPath = targetDir.getAbsolutePath() + File.separator;

            byte[] buffer = new byte[4096];
            int read;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File dir = new File(targetDirPath, ze.getName());
                    // mkdir creates only the last path level, so a nested entry's parents must
                    // come from earlier directory entries.
                    if (!dir.exists()) dir.mkdir();
                    SVoiceLog.info( TAG,  "[DIR] " + ze.getName());
                } else {
                    // The entry's parent folder must already exist. Otherwise the open fails, the
                    // catch below stops extraction, and the archive is kept.
                    try (FileOutputStream fos = new FileOutputStream(targetDirPath + ze.getName())) {
                        while ((read = zin.read(buffer)) != -1)
                            fos.write(buffer, 0, read);
                        fos.close();
                    }
                    SVoiceLog.info( TAG, "[FILE] " + ze.getName());
                }
            }
            zin.close();
            // Reached only after every entry was written, so a failed extraction leaves the
            // archive in place.
            if( zipFile.exists() ) zipFile.delete();
        } catch( Exception e ) {
            SVoiceLog.error(TAG, "FAILED");
            e.printStackTrace();
        }
    }      
}

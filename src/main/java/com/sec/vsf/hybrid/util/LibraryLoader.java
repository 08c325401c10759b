/*
 * Loads a native library bundled as an app asset under "libs". It copies the asset into a "libs"
 * directory beside the app's files directory, then loads that copy with System.load. A
 * process-wide set of names makes repeat calls return true without copying again. Only successful
 * loads are recorded, so a failed copy or load is retried on the next call.
 */
package com.sec.vsf.hybrid.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * Helper class to load ".so" libraries.
 */
public class LibraryLoader {

    private static final String TAG = "LibraryLoader";
    /**
     * Holds bare file names, not paths; it is static, so it lasts for the process, and a name is
     * added only after System.load succeeds.
     */
    private static final HashSet<String> sLoadedMap = new HashSet<String>();
    private static final String LIBS_DIR = "libs";

    /**
     * Static synchronized, so concurrent callers serialize on the class and the same library is
     * never copied and loaded twice at once.
     */
    public synchronized static boolean loadAssetLibrary(Context context, String filename) {
        boolean loaded = false;
        if (checkAlreadyLoaded(filename)) {
            loaded = true; // already loaded
            SVoiceLog.info(TAG, "Already loaded " + filename);
        } else {
            long ts = SystemClock.uptimeMillis();
            AssetManager am = context.getAssets();
            // For filename "libx.so" the asset read is "libs/libx.so" and the copy goes to
            // "<parent of files dir>/libs/libx.so".
            String fromFile = LIBS_DIR + File.separator + filename;
            String toDir =
                    context.getFilesDir().getParent() + File.separator + LIBS_DIR;

            File destFile = new File(toDir, filename);
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // output stream fails and copyAsset returns false.
            if (destFile.getParentFile() != null) {
                destFile.getParentFile().mkdirs();
            }
            if (copyAsset(am, fromFile, destFile.getPath())) {
                try {
                    SVoiceLog.info(TAG, "Load " + filename + "...");
                    System.load(destFile.getPath());
                    loaded = true;
                    // Recording only after a successful load means an UnsatisfiedLinkError leaves
                    // the name out, so the next call tries the copy and load again.
                    sLoadedMap.add(filename);
                    SVoiceLog.info(TAG, "Loaded " + filename +
                            " in " + (SystemClock.uptimeMillis() - ts) + "ms");
                } catch (UnsatisfiedLinkError e) {
                    SVoiceLog.error(TAG, "Failed to load " + filename);
                }
            }
        }

        return loaded;
    }


    private synchronized static boolean checkAlreadyLoaded(String filename) {
        // names are recorded only after a successful load
        return sLoadedMap.contains(filename);
    }


    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            // FileOutputStream truncates any existing file, so each first load in a process
            // overwrites an earlier copy.
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            // The streams are closed here, before returning true, so a failed flush or close lands
            // in the catch and makes the result false; the finally block closes them again
            // quietly.
            if(in != null) in.close();
            if(out != null) {
                out.flush();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            SVoiceLog.error(TAG, "Failed to copy " + fromAssetPath);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int read;
        // read returns -1 at end of stream; only "read" bytes are written, because the last chunk
        // is usually shorter than the 2048-byte buffer.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


}

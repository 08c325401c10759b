package com.samsung.vsf.core.framework;

import android.os.Environment;

import com.samsung.android.util.SemLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends Speex audio to one file under the dump folder on external storage. It keeps writing to
 * that file until close() is called.
 */
public class AudioDumper {

    private static final String TAG = "AudioDumper";
    private static final String DUMP_ROOT = "audio_dumps_svoice";

    private int mCount = 1;
    private BufferedOutputStream mSpeex;
    private String mFilename;

    /**
     * Only creates the dump folder; the argument is not used here.
     */
    public AudioDumper(int sb) {
        File dump_root = new File(Environment.getExternalStorageDirectory(), DUMP_ROOT);
        dump_root.mkdirs();
    }

    /**
     * Clearing mFilename makes the next dumpSpeex call build a fresh name from its filename
     * argument.
     */
    public void close() {

        if (mSpeex != null) {
            try {
                mSpeex.close();
                mSpeex = null;
            } catch (IOException e) {
                SemLog.d(TAG, "IOException " + e.toString()); // prints exception which occurred
                // while closing file
            }
        }
        mFilename = null;
    }

    public void dumpSpeex(byte[] buffer, String filename) {
        // The stream opens on the first write after close(). If opening fails, the next call tries
        // again.
        if (mSpeex == null) {
            File file = makeFile(filename, "spx");
            try {
                // Append mode, so reusing a name after close() adds to the existing file instead
                // of truncating it.
                mSpeex = new BufferedOutputStream(new FileOutputStream(file, true));
            } catch (IOException e) {
                SemLog.d(TAG, "IOException " + e.toString()); // prints exception which occurred
                // while opening file
                mSpeex = null;
            }
        }

        try {
            if (mSpeex != null) {
                mSpeex.write(buffer);
            }
        } catch (IOException e) {
            SemLog.d(TAG, "IOException " + e.toString()); // prints exception which occurred while
            // writing file
        }
    }

    /**
     * The filename must contain a '.', otherwise substring gets -1 and throws. For example,
     * "rec.wav" gives "audio_dumps_svoice/rec.spx".
     */
    private File makeFile(String filename, String fileext) {
        // if mFilename was reset last time and there is a new filename, build it and increase count
        if (mFilename == null && filename != null) {
            // take off the extension
            filename = filename.substring(0, filename.lastIndexOf('.'));
            mFilename = DUMP_ROOT + "/" + filename + ".";
            ++mCount;
        }
        return new File(Environment.getExternalStorageDirectory(), mFilename + fileext);
    }
}

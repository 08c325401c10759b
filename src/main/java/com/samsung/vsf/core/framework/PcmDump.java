/*
 * Writes raw PCM audio to a file under the external storage directory and can play such a file
 * back. Each instance holds one output stream. openFile creates or truncates the file, the
 * writeData overloads append to it while it is open, and closeFile flushes and drops it. Writes
 * made before openFile or after closeFile are ignored. Static volatile fields hold dump file names
 * that any thread can read, separate from any instance. playFile reads a whole file into memory
 * and streams it to an AudioTrack as 16 kHz mono 16-bit PCM.
 */
package com.samsung.vsf.core.framework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import com.samsung.vsf.constants.ServiceConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmDump {
    private static final String TAG = "SV_PcmDump";

    /**
     * Null when no file is open, and every write checks it, so a failed open only turns later
     * writes into no-ops.
     */
    private FileOutputStream fStream;

    // Names of the current utterance's dump files (set by the engine that opens them, renamed by
    // the server client once the utterance id is known).
    private static volatile String sWAVPath;
    private static volatile String sFileName;
    private static volatile String sFileNameNS;
    private static volatile String sFileNameWithoutNS;
    private static volatile String sSpeexWriterFileName;

    public static void setWAVPath(String path) {
        sWAVPath = path;
    }

    public static String getWAVPath() {
        return sWAVPath;
    }

    public static void setFileName(String name) {
        sFileName = name;
    }

    public static String getFileName() {
        return sFileName;
    }

    public static void setFileNameNS(String name) {
        sFileNameNS = name;
    }

    public static String getFileNameNS() {
        return sFileNameNS;
    }

    public static void setFileNameWithoutNS(String name) {
        sFileNameWithoutNS = name;
    }

    public static String getFileNameWithoutNS() {
        return sFileNameWithoutNS;
    }

    public static void setSpeexWriterFileName(String name) {
        sSpeexWriterFileName = name;
    }

    public static String getSpeexWriterFileName() {
        return sSpeexWriterFileName;
    }

    public void openFile(String fileName) {
        try {
                // The false append flag truncates an existing file, so reopening the same name
                // starts a fresh dump.
                fStream = new FileOutputStream(new File(Environment
                        .getExternalStorageDirectory(), ServiceConstants.PCM_PATH + "/" + fileName), false);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    public void closeFile() {
        if (fStream != null)
            try {
                fStream.flush();
                fStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Reset even when flush or close throws, so later writes are skipped instead of reaching a
        // closed stream.
        fStream = null;
    }

    public void writeData(short[] array, int len) {
        // Each sample takes two bytes, so len 160 gives a 320-byte buffer, and only the first len
        // entries of array are written.
        ByteBuffer bArray = ByteBuffer.allocate(len * 2);
        // Native order gives the file the same byte layout the shorts have in memory on this
        // device.
        bArray.order(ByteOrder.nativeOrder());
        for (int i = 0; i < len; i++) {
            bArray.putShort(array[i]);
        }

        if (fStream != null) {
            try {
                fStream.write(bArray.array());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeData(byte[] array)
    {
        if (fStream != null)
        {
            try
            {
                fStream.write(array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void writeData(byte[] array,int offset,int len)
    {
        if (fStream != null)
        {
            try {
                fStream.write(array, offset, len);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void playFile(String fileName)
    {
        try
        {
            // The path is built from the same storage root and PCM_PATH folder as in openFile, so
            // a name dumped there plays here.
            PlayShortAudioFileViaAudioTrack(
                    Environment.getExternalStorageDirectory().toString()+"/"+
                            ServiceConstants.PCM_PATH+"/"+fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @SuppressWarnings("resource")//in is closed in the finally clause
    private void PlayShortAudioFileViaAudioTrack(String filePath) throws IOException
    {
        if (filePath==null)
            return;

        // Reading the file..
        byte[] byteData = null;
        File file = null;
        file = new File(filePath);
        // The buffer is sized to the whole file, so the entire dump is held in memory at once.
        byteData = new byte[(int) file.length()];
        FileInputStream in = null;
        try
        {
        	in = new FileInputStream( file );
        	in.read( byteData );
        	in.close();
	    }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
	    }
        finally
        {
        	if (in != null)
        		in.close();
	    }
        // Set and push to audio track..
        int intSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                        intSize, AudioTrack.MODE_STREAM);
        if (at!=null)
        {
            // play comes before write so that in stream mode the track drains while the blocking
            // write queues the bytes; stop and release follow once all bytes are written.
            at.play();
            // Write the byte array to the track
            at.write(byteData, 0, byteData.length);
            at.stop();
            at.release();
        }
    }
}

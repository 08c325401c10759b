/*
 * Builds a 44-byte-header PCM WAV file. RandomAccessFile writes big-endian, so every number goes
 * through reverseBytes to land little-endian as WAV needs. The data length is counted in memory
 * and patched in at offsets 4 and 40 on close. A failure in prepareFile leaves mFile null, which
 * makes later appendPayload and close calls return at once.
 */
package com.samsung.vsf.core.server;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM into a WAV file: prepareFile writes the 44-byte header with zero sizes,
 * appendPayload adds data, and close fills in the sizes.
 */
public class WavFileWriter {
    private static final String TAG = "WavFileWriter";

    private final String mPath;
    private final int mSampleRate;
    private final int mNumChannels;
    private final int mBitsPerSample;
    private RandomAccessFile mFile;
    private int mDataSize;

    public WavFileWriter(String path, int sampleRate, int numChannels, int bitsPerSample) {
        mPath = path;
        mSampleRate = sampleRate;
        mNumChannels = numChannels;
        mBitsPerSample = bitsPerSample;
    }

    public void prepareFile() {
        try {
            mFile = new RandomAccessFile(mPath, "rw");
            // Truncates any existing file at the path so stale bytes cannot follow the new data.
            mFile.setLength(0);
            // Bytes per sample frame: 1 channel at 16 bits gives 2, and at 16000 Hz the byte rate
            // written below is 32000.
            int blockAlign = mNumChannels * mBitsPerSample / 8;
            mFile.writeBytes("RIFF");
            // RIFF size placeholder at offset 4, patched by close.
            mFile.writeInt(0);
            mFile.writeBytes("WAVEfmt ");
            // fmt chunk length 16, then format tag 1 for uncompressed PCM.
            mFile.writeInt(Integer.reverseBytes(16));
            mFile.writeShort(Short.reverseBytes((short) 1));
            mFile.writeShort(Short.reverseBytes((short) mNumChannels));
            mFile.writeInt(Integer.reverseBytes(mSampleRate));
            mFile.writeInt(Integer.reverseBytes(mSampleRate * blockAlign));
            mFile.writeShort(Short.reverseBytes((short) blockAlign));
            mFile.writeShort(Short.reverseBytes((short) mBitsPerSample));
            mFile.writeBytes("data");
            // data size placeholder at offset 40, patched by close.
            mFile.writeInt(0);
            mDataSize = 0;
        } catch (IOException e) {
            Log.e(TAG, "prepareFile: " + e);
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException ignored) {
                }
            }
            mFile = null;
        }
    }

    /** Appends PCM bytes, little-endian as WAV stores them. */
    public void appendPayload(byte[] pcm) {
        if (mFile == null) {
            return;
        }
        try {
            mFile.write(pcm);
            // Counted only after write returns, so it matches the size close records.
            mDataSize += pcm.length;
        } catch (IOException e) {
            Log.e(TAG, "appendPayload: " + e);
        }
    }

    public void close() {
        if (mFile == null) {
            return;
        }
        try {
            mFile.seek(4);
            // The RIFF size covers everything after its own 8 bytes, 36 header bytes plus data:
            // 32000 data bytes give 32036.
            mFile.writeInt(Integer.reverseBytes(36 + mDataSize));
            mFile.seek(40);
            mFile.writeInt(Integer.reverseBytes(mDataSize));
            mFile.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
            try {
                mFile.close();
            } catch (IOException ignored) {
            }
        }
        // Cleared on both paths, so a second close does nothing.
        mFile = null;
    }
}

/*
 * Loads the smtcodec native library when the class initializes and declares its Opus decoding
 * methods for Java callers.
 */
package com.samsung.SMTCodec;

import android.util.Log;

public class NativeCodec {

    /**
     * Set by the static block; if the load failed, calls to the native methods throw
     * UnsatisfiedLinkError.
     */
    public static boolean VALID = false;

    static {
        try {
            System.loadLibrary("smtcodec");
            VALID = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(VoiceCodec.TAG, "Fail to load libsmtcodec.so");
            VALID = false;
        }
    }
    public native void initialize();
    public native int OPUS_Decode(byte[] in_packet, int packet_offset, int size, int bytes, byte[] out);
    public native void OPUS_Release();
    public native void terminate();

}

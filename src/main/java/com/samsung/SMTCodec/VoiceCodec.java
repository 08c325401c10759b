package com.samsung.SMTCodec;

/**
 * Decodes the server TTS stream into 16-bit little-endian mono PCM through NativeCodec. The stream
 * is a run of Opus packets, each one preceded by its length in two bytes, big-endian. The native
 * decoder runs at 24000 Hz, the rate the client asks the server for. All instances share that one
 * decoder, so the native calls are made under one lock. Without the native library nothing is
 * decoded and decode_OPUS returns -1.
 */
public class VoiceCodec {
    static final String TAG = "VoiceCodec";

    /** PCM bytes of the longest Opus packet: 120 ms at 24000 Hz, 2 bytes a sample. */
    private static final int MAX_PACKET_PCM_BYTES = 24 * 120 * 2;

    private final NativeCodec mNativeCodec = NativeCodec.VALID ? new NativeCodec() : null;

    /**
     * @return room in bytes that the PCM of the whole stream needs at most, or -1 when the stream
     *         is empty or its packet lengths do not add up to its size
     */
    public int checkHeader(byte[] stream) {
        int packets = 0;
        int pos = 0;
        while (pos + 2 <= stream.length) {
            pos += 2 + packetLength(stream, pos);
            packets++;
        }
        if (packets == 0 || pos != stream.length) {
            return -1;
        }
        return packets * MAX_PACKET_PCM_BYTES;
    }

    /**
     * Decodes the first size bytes of the stream into out. The decoder's rate is fixed, so
     * sampleRate and bitRate are not used.
     *
     * @return PCM bytes written, or -1
     */
    public int decode_OPUS(byte[] stream, int size, int sampleRate, int bitRate, byte[] out) {
        if (mNativeCodec == null) {
            return -1;
        }
        synchronized (NativeCodec.class) {
            mNativeCodec.initialize();
            int written = 0;
            int pos = 0;
            while (pos + 2 <= size) {
                int length = packetLength(stream, pos);
                int decoded = mNativeCodec.OPUS_Decode(stream, pos + 2, length, written, out);
                if (decoded < 0) {
                    return -1;
                }
                written += decoded;
                pos += 2 + length;
            }
            return written;
        }
    }

    /** Resets the decoder, so the next stream starts fresh. */
    public void release_OPUS() {
        if (mNativeCodec != null) {
            synchronized (NativeCodec.class) {
                mNativeCodec.OPUS_Release();
            }
        }
    }

    /** Frees the native decoder; the next decode_OPUS creates it again. */
    @Override
    public void finalize() {
        if (mNativeCodec != null) {
            synchronized (NativeCodec.class) {
                mNativeCodec.terminate();
            }
        }
    }

    private static int packetLength(byte[] stream, int pos) {
        return ((stream[pos] & 0xff) << 8) | (stream[pos + 1] & 0xff);
    }
}

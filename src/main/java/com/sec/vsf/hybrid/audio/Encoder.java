package com.sec.vsf.hybrid.audio;

import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Speex encoder (mono). Mode 1 is wideband (16 kHz, 320-sample frames), mode 0 narrowband (8 kHz,
 * 160-sample frames). Output framing ("speex with header byte"): each frame is one unsigned length
 * byte followed by that many bytes of Speex data. Samples short of a whole frame wait for the next
 * call; the last call pads them with silence to a whole frame.
 */
public class Encoder {
    private static final int QUALITY = 8;

    private SpeexEncoder mSpeex;
    private final short[] mFrame;
    private int mFrameFill = 0;
    private final byte[] mPacket = new byte[256];

    public Encoder(int sampleRate) {
        this(sampleRate, sampleRate > 8000 ? 1 : 0);
    }

    public Encoder(int sampleRate, int mode) {
        mSpeex = new SpeexEncoder();
        mSpeex.init(mode, QUALITY, sampleRate, 1);
        mFrame = new short[mSpeex.getFrameSize()];
    }

    /**
     * Encodes the whole frames made up by the held samples and pcm; with last set, also the
     * padded rest.
     */
    public synchronized byte[] encodeJSpeex(short[] pcm, boolean last) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < pcm.length) {
            int n = Math.min(mFrame.length - mFrameFill, pcm.length - pos);
            System.arraycopy(pcm, pos, mFrame, mFrameFill, n);
            mFrameFill += n;
            pos += n;
            if (mFrameFill == mFrame.length) {
                encodeFrame(out);
            }
        }
        if (last && mFrameFill > 0) {
            Arrays.fill(mFrame, mFrameFill, mFrame.length, (short) 0);
            encodeFrame(out);
        }
        return out.toByteArray();
    }

    public synchronized void shutdown() {
        mSpeex = null;
        mFrameFill = 0;
    }

    private void encodeFrame(ByteArrayOutputStream out) {
        mSpeex.processData(mFrame, 0, mFrame.length);
        int size = mSpeex.getProcessedData(mPacket, 0);
        out.write(size);
        out.write(mPacket, 0, size);
        mFrameFill = 0;
    }
}

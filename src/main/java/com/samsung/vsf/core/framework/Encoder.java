package com.samsung.vsf.core.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

/**
 * Speex encoder worker. The owner shares its queue and lock: it adds PCM buffers (16-bit, native
 * byte order) to mInBuffer and then notifies mLockObject. A thread started by startEncode encodes
 * each buffer and hands it to onReceiveSpeexEncodedBuffer; after stopEncode it encodes what is
 * still queued, pads the last partial frame with silence, and ends with one null buffer as the
 * end marker.
 *
 * Framing ("speex with header byte"): every Speex frame goes out as one unsigned length byte
 * followed by that many bytes of frame data. A delivered buffer holds whole frames only; readSize
 * counts the frame bytes and offset the length bytes, so the first readSize + offset bytes (the
 * whole array) are the packet.
 */
public class Encoder {

    /**
     * Receives the encoded buffers. A null buffer marks the end of the stream.
     */
    public interface SpeexEncoderResponse {
        void onReceiveSpeexEncodedBuffer(byte[] buffer, int readSize, int offset);

        void onReceiveSpeexEncodedBufferWithOutHeaderByte(byte[] buffer, int readSize, int offset);
    }

    public BlockingQueue<byte[]> mInBuffer;
    public Object mLockObject;

    private final SpeexEncoderResponse mResponse;
    private com.sec.vsf.hybrid.audio.Encoder mSpeex;
    private volatile boolean mStopped = false;

    public Encoder(SpeexEncoderResponse response) {
        mResponse = response;
    }

    /**
     * @param mode 1 = wideband (16 kHz, 320-sample frames), 0 = narrowband (8 kHz, 160-sample
     *             frames)
     */
    public void init(int sampleRate, int mode) {
        mSpeex = new com.sec.vsf.hybrid.audio.Encoder(sampleRate, mode);
    }

    public void startEncode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                encodeLoop();
            }
        }, "SpeexEncoder").start();
    }

    /**
     * Lets the worker finish what is queued and end the stream. Later calls change nothing: the
     * worker sends the end marker once, when it exits.
     */
    public void stopEncode() {
        mStopped = true;
        synchronized (mLockObject) {
            mLockObject.notifyAll();
        }
    }

    private void encodeLoop() {
        while (true) {
            byte[] pcm;
            synchronized (mLockObject) {
                while (mInBuffer.isEmpty() && !mStopped) {
                    try {
                        mLockObject.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                pcm = mInBuffer.poll();
            }
            if (pcm == null) {
                break;
            }
            short[] samples = new short[pcm.length / 2];
            ByteBuffer.wrap(pcm).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
            deliver(mSpeex.encodeJSpeex(samples, false));
        }
        deliver(mSpeex.encodeJSpeex(new short[0], true));
        mResponse.onReceiveSpeexEncodedBuffer(null, 0, 0);
    }

    private void deliver(byte[] framed) {
        if (framed.length == 0) {
            return;
        }
        int headerBytes = 0;
        for (int i = 0; i < framed.length; i += (framed[i] & 0xff) + 1) {
            headerBytes++;
        }
        mResponse.onReceiveSpeexEncodedBuffer(framed, framed.length - headerBytes, headerBytes);
    }
}

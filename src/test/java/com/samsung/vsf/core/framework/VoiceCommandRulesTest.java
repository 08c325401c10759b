/*
 * Tests cover the end point of `AudioFileStreamerEngine`, the framing of Speex output from
 * `Encoder`, and how a voice command ends or is refused. The first two feed synthetic PCM from the
 * speech helper to the class directly, in 320-sample blocks (20 ms at RATE), and collect what
 * comes out. The rest play audio to the microphone or send it from the client through `AppHost`,
 * and read the callbacks. They check the transcript's seconds with the helpers shared from
 * `VoiceCommandJobTest`. Each test gets a fresh host and an uninitialized client; the client is
 * finished and the host stopped afterwards.
 */
package com.samsung.vsf.core.framework;

import static com.samsung.vsf.core.framework.VoiceCommandJobTest.RATE;
import static com.samsung.vsf.core.framework.VoiceCommandJobTest.heard;
import static com.samsung.vsf.core.framework.VoiceCommandJobTest.names;
import static com.samsung.vsf.core.framework.VoiceCommandJobTest.result;
import static com.samsung.vsf.core.framework.VoiceCommandJobTest.speech;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.android.svoice.host.AppHost;
import com.samsung.svoice.sync.SyncApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules voice commands rest on: end point, Speex framing, and how a command ends early or is refused. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandRulesTest {
    private AppHost host;
    private AppHost.Client client;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        client = new AppHost.Client("client");
    }

    @After
    public void tearDown() throws Exception {
        host.finish(client);
        host.stop();
    }

    @Test
    public void endPointComesOnceAfterSpeechThenSilence() {
        // sent gathers every non-final buffer, and ends counts final-buffer calls.
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final int[] ends = new int[1];
        AudioFileStreamerEngine engine = new AudioFileStreamerEngine();
        engine.init(RuntimeEnvironment.getApplication(), null, null);
        engine.start(new AudioSink() {
            @Override
            public void addBuffer(byte[] buffer, int offset, int size, boolean isLastBuffer) {
                if (isLastBuffer) {
                    ends[0]++;
                } else {
                    sent.write(buffer, offset, size);
                }
            }

            @Override
            public void audiobufferSavedInFile(String filePath) {
            }
        });
        // The clip is 0.5 + 1.0 + 2.0 s, or 56000 samples, which splits into exactly 175 blocks of
        // 320, so no block is padded.
        short[] pcm = speech(0.5, 1.0, 2.0);
        for (int pos = 0; pos < pcm.length; pos += 320) {
            // Blocks keep coming after the end point, so the test also checks that nothing more is
            // sent.
            engine.processShortArray(Arrays.copyOfRange(pcm, pos, pos + 320), 0, 320, false, -1);
        }

        // One end and an inactive engine. Kept audio is 2.2 s × 16000 × 2 = 70400 bytes, with one
        // 640-byte block of slack.
        assertEquals(1, ends[0]);
        assertFalse(engine.isEngineActive());
        // Everything up to 0.7 s (11200 samples) of silence after the speech, and no more.
        assertEquals((1.5 + 0.7) * RATE * 2, sent.size(), 2 * 320);
    }

    @Test
    public void speexFramesDecodeToTheSpeechSent() throws Exception {
        // stream gathers encoded bytes; ends records the stream size each time a null buffer marks
        // the end.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final LinkedBlockingQueue<Integer> ends = new LinkedBlockingQueue<Integer>();
        Encoder encoder = new Encoder(new Encoder.SpeexEncoderResponse() {
            @Override
            public void onReceiveSpeexEncodedBuffer(byte[] buffer, int readSize, int offset) {
                if (buffer == null) {
                    ends.add(stream.size());
                } else {
                    // Bytes from index 0 up to readSize + offset are kept, so each frame's leading
                    // length byte stays in the stream.
                    stream.write(buffer, 0, readSize + offset);
                }
            }

            @Override
            public void onReceiveSpeexEncodedBufferWithOutHeaderByte(byte[] buffer, int readSize, int offset) {
            }
        });
        // The input queue and lock are set before init; the encoder takes its blocks from the
        // queue after being notified on the lock.
        encoder.mInBuffer = new LinkedBlockingQueue<byte[]>();
        encoder.mLockObject = new Object();
        encoder.init(RATE, 1);
        encoder.startEncode();
        // 6400 + 16000 + 6560 = 28960 samples make 90 full blocks and a last one of 160, so a
        // short final block is encoded too.
        short[] pcm = speech(0.4, 1.0, 0.41);
        for (int pos = 0; pos < pcm.length; pos += 320) {
            short[] block = Arrays.copyOfRange(pcm, pos, Math.min(pcm.length, pos + 320));
            // Each block is turned into native-order bytes, the layout a short array has in
            // memory.
            ByteBuffer bytes = ByteBuffer.allocate(block.length * 2).order(ByteOrder.nativeOrder());
            bytes.asShortBuffer().put(block);
            encoder.mInBuffer.add(bytes.array());
            // Notifying after each add wakes the encoder for the new block.
            synchronized (encoder.mLockObject) {
                encoder.mLockObject.notify();
            }
        }
        encoder.stopEncode();
        // Stopping twice must still give exactly one end mark; the 100 ms wait lets a second mark
        // show up if one were sent.
        encoder.stopEncode();
        assertNotNull(ends.poll(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertTrue(ends.isEmpty());

        // As the server reads audio/x-speex-with-header-byte: a length byte, then that frame.
        byte[] data = stream.toByteArray();
        // Arguments follow JSpeex init(mode, sampleRate, channels, enhanced).
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(1, RATE, 1, false);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        // 640 bytes hold one 320-sample frame of 16-bit PCM.
        byte[] frame = new byte[640];
        int frames = 0;
        // Each step reads one length byte, made unsigned with & 0xff, decodes that many bytes and
        // skips 1 + length to the next frame.
        for (int pos = 0; pos < data.length; pos += 1 + (data[pos] & 0xff)) {
            decoder.processData(data, pos + 1, data[pos] & 0xff);
            decoded.write(frame, 0, decoder.getProcessedData(frame, 0));
            frames++;
        }
        // (28960 + 319) / 320 = 91 frames; the half block counts as a whole frame.
        assertEquals((pcm.length + 319) / 320, frames);
        short[] out = new short[decoded.size() / 2];
        // Decoded bytes are read as little-endian shorts.
        ByteBuffer.wrap(decoded.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        assertEquals(frames * 320, out.length);
        // The first 0.35 s is only noise with a standard deviation of 20; speech starts at 0.4 s,
        // which leaves slack for codec delay.
        assertTrue(rms(out, 0, (int) (0.35 * RATE)) < 100);
        // Inside the loud stretch, tones of amplitude 5000 and 2000 give an RMS of about
        // sqrt(5000²/2 + 2000²/2) ≈ 3808, and the decoded audio must be within 800 of it.
        assertEquals(rms(pcm, (int) (0.5 * RATE), (int) (1.3 * RATE)),
                rms(out, (int) (0.5 * RATE), (int) (1.3 * RATE)), 800);
        // From 1.45 s, after speech ends at 1.4 s, to the end of the 91 × 320 decoded samples, the
        // audio must be quiet again.
        assertTrue(rms(out, (int) (1.45 * RATE), out.length) < 100);
    }

    /**
     * RMS over the half-open range from to to; it needs to > from, since equal bounds divide zero
     * by zero.
     */
    private static double rms(short[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    @Test
    public void stopBeforeTheEndPointSendsWhatWasHeard() throws Exception {
        // Four seconds of speech with no silence after it, so no end point can come before the
        // stop.
        AppHost.playToMic(speech(0.5, 4.0, 0));
        host.initialize(client, new Bundle());
        host.service.startRecognition(new Bundle(), new Bundle(), null);
        // Waiting for a partial result puts the stop in the middle of speech.
        assertNotNull(host.waitFor(client, "onPartialResults", 5000));
        assertEquals(0, host.service.stopRecognition());

        assertNotNull(names(client).toString(), host.waitForCommandEnd(client, 5000));
        assertTrue(names(client).indexOf("onEnd 0") < names(client).indexOf("onResults 101"));
        double heard = heard(result(client, 101))[0];
        // The server heard part of the 4 s, above 0.4 s and below 3 s, and the result still
        // arrives after onEnd.
        assertTrue(String.valueOf(heard), heard > 0.4 && heard < 3.0);
    }

    @Test
    public void stateListenersHearEachStateAndTheClientHearsItOnce() throws Exception {
        // Listeners may be called from service threads, so the record is a copy-on-write list.
        final List<String> states = new CopyOnWriteArrayList<String>();
        StateListeners.SystemStateListener listener = new StateListeners.SystemStateListener() {
            public void onListening() { states.add("listening"); }
            public void onIdle() { states.add("idle"); }
            public void onThinking(boolean isConversationMode) { states.add("thinking"); }
            public void onListeningGettingReady() { states.add("ready"); }
        };
        // The listener is added to a singleton; unregistering in finally keeps it from hearing
        // later tests.
        StateManager.getInstance().registerSystemListener(listener);
        try {
            AppHost.playToMic(speech(0.5, 1.0, 1.0));
            host.initialize(client, new Bundle());
            host.service.startRecognition(new Bundle(), new Bundle(), null);
            assertNotNull(names(client).toString(), host.waitForCommandEnd(client, 10000));
            // Idling lets the idle state arrive after the command has ended.
            host.idle(500);
        } finally {
            StateManager.getInstance().unRegisterSystemListener(listener);
        }

        // Each state is heard once and in order, and onReady, onBeginning and onEnd each reach the
        // client only once.
        assertEquals(Arrays.asList("ready", "listening", "thinking", "idle"), states);
        for (String callback : new String[] {"onReady", "onBeginning", "onEnd"}) {
            assertEquals(callback, 1, client.all(callback).size());
        }
    }

    @Test
    public void aFinalTranscriptWithoutIsLastIsTheResult() throws Exception {
        // The server sends its final transcript without marking it last, yet that transcript must
        // still become the type 101 result.
        host.server.setFinalIsLast(false);
        host.initialize(client, new Bundle());
        Bundle reco = new Bundle();
        reco.putBoolean("audio_recording_needed", false);
        host.service.startRecognition(reco, new Bundle(), null);
        host.idle(300);
        host.sendRecordedData(speech(0.5, 1.0, 1.0), 1000);

        assertNotNull(names(client).toString(), host.waitForCommandEnd(client, 10000));
        assertNotNull(names(client).toString(), result(client, 101));
        // Raw client PCM keeps the one second of speech exact to within 1 ms.
        assertEquals(1.0, heard(result(client, 101))[0], 0.001);
    }

    @Test
    public void cancelEndsWithoutResult() throws Exception {
        AppHost.playToMic(speech(0.5, 4.0, 0));
        host.initialize(client, new Bundle());
        host.service.startRecognition(new Bundle(), new Bundle(), null);
        assertNotNull(host.waitFor(client, "onPartialResults", 5000));
        // Cancel returns 0; the 2 s idle gives any late callback time to arrive.
        assertEquals(0, host.service.cancel());
        host.idle(2000);

        assertNotNull(client.find("onCancel"));
        assertNull(client.find("onResults"));
        // After a cancel the client gets onCancel but no result and no onEnd.
        assertNull(client.find("onEnd"));
    }

    @Test
    public void silenceEndsAfterFiveSecondsWithNothingHeard() throws Exception {
        // Eight seconds of noise with no speech at all.
        AppHost.playToMic(speech(8.0, 0, 0));
        host.initialize(client, new Bundle());
        host.service.startRecognition(new Bundle(), new Bundle(), null);
        AppHost.Call error = host.waitFor(client, "onError", 15000);

        // The no-speech end point stops listening; the server heard nothing ("No Reco").
        assertNotNull(names(client).toString(), error);
        // Error 4, after onEnd and with no result.
        assertEquals(4, error.args[0]);
        assertTrue(names(client).indexOf("onEnd 0") >= 0);
        assertNull(client.find("onResults"));
    }

    @Test
    public void refusedStarts() throws Exception {
        SyncApp.acceptTerms(host.app, false);
        host.service.deinitialize(client); // forgets terms an earlier test in this JVM saw accepted
        host.initialize(client, new Bundle());
        host.service.startRecognition(new Bundle(), new Bundle(), null);
        // With terms refused, a start is answered with error 21 within 2 s.
        assertEquals(21, host.waitFor(client, "onError", 2000).args[0]);

        SyncApp.acceptTerms(host.app, true);
        Bundle wrongType = new Bundle();
        // start_tone given as a string makes the start fail with error 9, the second onError after
        // the 21, and no onReady is ever sent.
        wrongType.putString("start_tone", "yes");
        host.service.startRecognition(wrongType, new Bundle(), null);
        host.idle(500);
        assertEquals(9, client.all("onError").get(1).args[0]);
        assertNull(client.find("onReady"));
    }
}

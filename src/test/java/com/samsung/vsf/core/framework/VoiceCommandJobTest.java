package com.samsung.vsf.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.android.svoice.host.AppHost;
import com.samsung.voicecontroller.SVResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice commands through the bound voice service: a voice command spoken into the microphone
 * (Robolectric's AudioRecord), and one whose audio the client sends. The speech-server stand-in
 * states how much speech it heard, so the results follow the audio fed.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandJobTest {
    static final int RATE = 16000;
    private static final Pattern HEARD =
            Pattern.compile("speech of ([0-9.]+) seconds in ([0-9.]+) seconds of audio");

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

    /** Quiet room noise, then a loud stretch standing for speech, then quiet again. */
    static short[] speech(double before, double loud, double after) {
        int start = (int) (before * RATE);
        int end = start + (int) (loud * RATE);
        short[] pcm = new short[end + (int) (after * RATE)];
        Random noise = new Random(7);
        for (int i = 0; i < pcm.length; i++) {
            double v = noise.nextGaussian() * 20;
            if (i >= start && i < end) {
                v += 5000 * Math.sin(2 * Math.PI * 220 * i / RATE) + 2000 * Math.sin(2 * Math.PI * 660 * i / RATE);
            }
            pcm[i] = (short) v;
        }
        return pcm;
    }

    /** The server's transcript as {seconds of speech, seconds of audio}. */
    static double[] heard(SVResult result) {
        Matcher m = HEARD.matcher(result.getUtterance());
        assertTrue(result.getUtterance(), m.matches());
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    /** The callbacks in arrival order (not onBufferReceived), with the result type of results. */
    static List<String> names(AppHost.Client c) {
        List<String> names = new ArrayList<String>();
        synchronized (c) {
            for (AppHost.Call call : c.calls) {
                if (call.name.equals("onResults") || call.name.equals("onPartialResults")) {
                    names.add(call.name + " " + ((SVResult) call.args[0]).getResultType());
                } else if (!call.name.startsWith("onUserDataSync") && !call.name.equals("onBufferReceived")) {
                    names.add(call.name + (call.args.length > 0 ? " " + call.args[0] : ""));
                }
            }
        }
        return names;
    }

    static SVResult result(AppHost.Client c, int type) {
        for (AppHost.Call call : c.all("onResults")) {
            if (((SVResult) call.args[0]).getResultType() == type) {
                return (SVResult) call.args[0];
            }
        }
        return null;
    }

    @Test
    public void voiceCommandFromTheMicrophone() throws Exception {
        AppHost.playToMic(speech(1.0, 1.2, 1.5));
        host.initialize(client, new Bundle());
        assertEquals(0, host.service.startRecognition(new Bundle(), new Bundle(), null));
        SVResult answer = host.waitForCommandEnd(client, 20000);

        assertNotNull(names(client).toString(), answer);
        List<String> names = names(client);
        int ready = names.indexOf("onReady 0");
        int beginning = names.indexOf("onBeginning 0");
        int partial = names.indexOf("onPartialResults 101");
        int end = names.indexOf("onEnd 0");
        int asr = names.indexOf("onResults 101");
        assertTrue(names.toString(), 0 <= ready && ready < beginning && beginning < partial
                && partial < end && end < asr && asr < names.indexOf("onResults 102"));
        assertNull(client.find("onError"));
        assertTrue(client.all("onBufferReceived").size() > 50);

        // Speex-coded on the way, the loud stretch still measures 1.2 s.
        double[] heard = heard(result(client, 101));
        assertEquals(1.2, heard[0], 0.1);
        assertTrue(heard[1] > 2.0 && heard[1] < 3.6);
        assertEquals(result(client, 101).getUtterance(), answer.getUtterance());
        assertEquals("Answer", answer.getActionName());
        assertEquals("You said: " + answer.getUtterance() + ".", answer.getDisplayText());
    }

    @Test
    public void voiceCommandFromClientAudio() throws Exception {
        host.initialize(client, new Bundle());
        Bundle reco = new Bundle();
        reco.putBoolean("audio_recording_needed", false);
        assertEquals(0, host.service.startRecognition(reco, new Bundle(), null));
        host.idle(300);
        host.sendRecordedData(speech(0.5, 1.0, 1.0), 1000);
        SVResult answer = host.waitForCommandEnd(client, 10000);

        assertNotNull(names(client).toString(), answer);
        assertTrue(names(client).indexOf("onReady 0") == 0);
        assertFalse(names(client).contains("onBeginning 0"));
        // Raw PCM, only the bytes the client filled: 1 s of speech, cut 0.7 s after it ends.
        double[] heard = heard(result(client, 101));
        assertEquals(1.0, heard[0], 0.001);
        assertEquals(2.2, heard[1], 0.1);
        assertEquals("Answer", answer.getActionName());

        // The end point already ended the stream, so this stop finds no audio of its own.
        assertEquals(0, host.service.stopRecognition());
        assertEquals(32, host.waitFor(client, "onError", 2000).args[0]);
    }

    @Test
    public void clientAudioStoppedBeforeItsEndPointIsAnswered() throws Exception {
        host.initialize(client, new Bundle());
        Bundle reco = new Bundle();
        reco.putBoolean("audio_recording_needed", false);
        assertEquals(0, host.service.startRecognition(reco, new Bundle(), null));
        host.idle(300);
        host.sendRecordedData(speech(0.5, 1.0, 0), 1000);
        host.idle(500);
        assertEquals(0, host.service.stopRecognition());
        SVResult answer = host.waitForCommandEnd(client, 10000);

        // The stop ends the stream: the server answers on the audio it got by then.
        assertNotNull(names(client).toString(), answer);
        assertTrue(heard(answer)[0] > 0);
    }
}

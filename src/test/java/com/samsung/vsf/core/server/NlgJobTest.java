package com.samsung.vsf.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.android.svoice.host.AppHost;
import com.samsung.voicecontroller.SVResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NLG through the bound voice service: NLG is asked in the voice session of a turn. */
@RunWith(RobolectricTestRunner.class)
public class NlgJobTest {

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

    /** Waits for the n-th onResults (from 0) and returns its result. */
    private SVResult result(int n) {
        long end = System.currentTimeMillis() + 15000;
        while (client.all("onResults").size() <= n && System.currentTimeMillis() < end) {
            host.idle(0);
        }
        assertTrue("results", client.all("onResults").size() > n);
        return (SVResult) client.all("onResults").get(n).args[0];
    }

    @Test
    public void nlgAfterAVoiceTurnAnswersFromTheRequestData() throws Exception {
        host.initialize(client, new Bundle());
        // The client records itself and hands the service 16 kHz PCM: 1 s of a tone, then silence.
        Bundle recognition = new Bundle();
        recognition.putBoolean("audio_recording_needed", false);
        assertEquals(0, host.service.startRecognition(recognition, new Bundle(), null));
        host.idle(300);
        for (int chunk = 0; chunk < 20; chunk++) {
            byte[] pcm = new byte[3200];
            for (int i = 0; chunk < 10 && i < 1600; i++) {
                short s = (short) (6000 * Math.sin(2 * Math.PI * 440 * i / 16000));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            host.service.setRecordedData(pcm, pcm.length, false);
            host.idle(100);
        }
        assertEquals(101, result(0).getResultType());
        assertEquals(102, result(1).getResultType());

        // The voice session is still open: NLG goes to the server and comes back as 108.
        Bundle nlg = new Bundle();
        nlg.putString("data", "{\"city\":\"Seoul\",\"temperature\":\"21\"}");
        nlg.putString("content-type", "application/json");
        host.service.requestNLG(nlg);
        SVResult answer = result(2);
        assertEquals(108, answer.getResultType());
        assertEquals("OK", answer.getStatus());
        assertEquals("city is Seoul, temperature is 21.", answer.getSpokenText());
        assertNotNull(answer.getResultData());
    }
}

package com.sec.vsf.hybrid;

import static org.junit.Assert.assertEquals;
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
import java.util.Arrays;
import java.util.List;

/**
 * A voice command recognised on the device from the grammar of the commands a client set,
 * or by the server when the embedded result is not confident enough or there is no pack.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedRecognitionJobTest {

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

    /** 16 kHz audio: silence, a loud voice-like sound of speechMs, then two seconds of silence. */
    private static short[] speech(int speechMs) {
        short[] pcm = new short[(300 + speechMs + 2000) * 16];
        for (int i = 300 * 16; i < (300 + speechMs) * 16; i++) {
            pcm[i] = (short) (4000 * Math.sin(i * 0.2) + 1000 * Math.sin(i * 0.013));
        }
        return pcm;
    }

    /** The service in en_US with the pack of packLocale and two commands set. */
    private void start(String packLocale) throws Exception {
        host.installPack(packLocale);
        host.initialize(client, new Bundle());
        host.waitForModels(20000);
        host.service.setCommands("phone", "IncomingCall", Arrays.asList("answer", "reject"));
        host.waitForModels(20000);
    }

    /** Speaks into the microphone and returns the results up to the one with the action. */
    private List<SVResult> recognise(short[] pcm) throws Exception {
        AppHost.playToMic(pcm);
        assertEquals(0, host.service.startRecognition(new Bundle(), new Bundle(), null));
        List<SVResult> results = new ArrayList<SVResult>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (results.isEmpty() || results.get(results.size() - 1).getResultType() != 102)) {
            host.idle(50);
            results.clear();
            for (AppHost.Call c : client.all("onResults")) {
                results.add((SVResult) c.args[0]);
            }
        }
        assertEquals(2, results.size());
        return results;
    }

    @Test
    public void aCommandIsRecognisedOnTheDevice() throws Exception {
        start("en_US");
        List<SVResult> results = recognise(speech(2000));
        assertEquals(101, results.get(0).getResultType());
        assertEquals("*answer", results.get(0).getUtterance());
        assertEquals("uid-embedded", results.get(0).getUtteranceId());
        assertEquals("Answer", results.get(1).getActionName());
        assertEquals("System", results.get(1).getAgentName());
        assertTrue(results.get(1).getJSONData().contains("\"type\":\"Task Complete\""));
    }

    @Test
    public void anUnsureResultIsLeftToTheServer() throws Exception {
        start("en_US");
        List<SVResult> results = recognise(speech(200));
        assertTrue(results.get(0).getUtterance(), results.get(0).getUtterance().startsWith("speech of 0.2"));
        assertEquals(results.get(0).getUtterance(), results.get(1).getUtterance());
    }

    @Test
    public void withoutAPackForTheLocaleTheServerAnswers() throws Exception {
        start("ko_KR");
        List<SVResult> results = recognise(speech(2000));
        assertTrue(results.get(0).getUtterance(), results.get(0).getUtterance().startsWith("speech of 2.0"));
    }
}

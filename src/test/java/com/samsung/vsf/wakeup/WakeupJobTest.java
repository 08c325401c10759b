/*
 * Tests software wake-up, seamless commands and the wake-up audio API through the bound voice
 * service, and SpotterEngine on its own. Microphone audio is synthetic PCM from speech or ramp at
 * 16000 samples per second, alternating faint noise with a 440 Hz tone; tests then wait for client
 * callbacks or read what the spotter hands to the recorder. forgetService clears
 * VSFClientManager's static instance before and after each test, so none carries over between
 * tests' apps. The spotter tests use the Recorder singleton directly and release it at the end.
 */
package com.samsung.vsf.wakeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.samsung.android.svoice.host.AppHost;
import com.samsung.android.voicerecognition.WakeupAudio;
import com.samsung.android.voicerecognition.WakeupAudioListener;
import com.samsung.android.voicewakeup.VoiceWakeupAudioService;
import com.samsung.voicecontroller.SVResult;
import com.samsung.vsf.core.framework.AudioInput;
import com.samsung.vsf.core.framework.RecognitionEngine;
import com.samsung.vsf.core.framework.Recorder;
import com.samsung.vsf.core.framework.SessionRuntime;
import com.samsung.vsf.core.framework.SpotterEngine;
import com.samsung.vsf.core.framework.VSFClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Software wake-up and seamless wake-up audio through the bound voice service. */
@RunWith(RobolectricTestRunner.class)
public class WakeupJobTest {

    private AppHost host;
    private AppHost.Client client;

    @Before
    public void setUp() throws Exception {
        forgetService();
        host = AppHost.start();
        client = new AppHost.Client("client");
        host.initialize(client, new Bundle());
    }

    @After
    public void tearDown() throws Exception {
        host.finish(client);
        host.stop();
        forgetService();
    }

    /**
     * Each test is a new app process: the service's binder object (a singleton holding the first
     * service instance as its context) must not outlive the test's app.
     */
    private static void forgetService() throws Exception {
        // Reflection reaches the private static field; setting it to null drops the held instance.
        Field f = VSFClientManager.class.getDeclaredField("mVSFClientManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stretches in seconds, starting quiet (faint noise), then loud (a tone), quiet, loud... */
    static short[] speech(double... seconds) {
        // total sums each stretch's samples; speech(1.0, 0.6, 1.0) gives 16000 + 9600 + 16000 =
        // 41600.
        int total = 0;
        for (double s : seconds) {
            total += (int) (s * 16000);
        }
        short[] pcm = new short[total];
        int i = 0;
        for (int k = 0; k < seconds.length; k++) {
            // end uses the same truncation as total, so i stops exactly at pcm.length.
            for (int end = i + (int) (seconds[k] * 16000); i < end; i++) {
                // Odd stretches are a 440 Hz sine of amplitude 8000; even ones are i*7 % 61 - 30,
                // values from -30 to 30.
                pcm[i] = k % 2 == 1 ? (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000))
                        : (short) (i * 7 % 61 - 30);
            }
        }
        return pcm;
    }

    private static Bundle seamless() {
        Bundle config = new Bundle();
        config.putBoolean("seamless_state", true);
        return config;
    }

    /** Waits for the NLU result that ends a command; returns its utterance. */
    private String commandResult() {
        SVResult result = host.waitForCommandEnd(client, 20000);
        assertNotNull("no result", result);
        return result.getUtterance();
    }

    @Test
    public void softwareWakeUpFiresOnceAfterTheLoudStretch() throws Exception {
        // Quiet 1 s, loud 0.6 s, quiet 1 s.
        AppHost.WakeupMic mic = AppHost.playToMic(speech(1.0, 0.6, 1.0));
        assertEquals(0, host.service.startSoftwareWakeUp(new Bundle()));
        host.idle(300);
        assertTrue(host.service.isSoftwareWakeUpActive());

        AppHost.Call hit = host.waitFor(client, "onSoftwareVoiceWakeupCommandRecognized", 10000);
        assertNotNull("no wake-up", hit);
        // The hit must come after the loud stretch ends, at 1.6 s = 16000 * 16 / 10 = 25600
        // samples played.
        assertTrue("woke at " + mic.position(), mic.position() >= 16000 * 16 / 10);
        assertEquals("1", hit.args[0]);
        assertEquals(true, hit.args[2]);
        // 1.5 s more of quiet audio must not bring a second hit, and wake-up stays active until
        // stopped.
        host.idle(1500);
        assertEquals(1, client.all("onSoftwareVoiceWakeupCommandRecognized").size());
        assertTrue(host.service.isSoftwareWakeUpActive());

        assertEquals(0, host.service.stopSoftwareWakeUp());
        host.idle(300);
        assertFalse(host.service.isSoftwareWakeUpActive());
    }

    @Test
    public void aLocaleWithoutAModelGivesError20() throws Exception {
        // With ja_JP set first, starting wake-up reports error 20 and leaves it inactive.
        host.service.setLanguage("ja_JP");
        host.idle(300);
        AppHost.playToMic(speech(0.5, 0.6, 0.5));
        host.service.startSoftwareWakeUp(new Bundle());
        AppHost.Call error = host.waitFor(client, "onError", 5000);
        assertNotNull(error);
        assertEquals(20, error.args[0]);
        assertFalse(host.service.isSoftwareWakeUpActive());
    }

    @Test
    public void aSeamlessCommandAfterTheWakeUpGetsThePreRollAndWhatFollows() throws Exception {
        // A 1.6 s wake phrase, then 0.3 s quiet, a 1.2 s tone and 2 s quiet.
        AppHost.playToMic(speech(1.0, 0.6, 0.3, 1.2, 2.0));
        host.service.startSoftwareWakeUp(new Bundle());
        assertNotNull(host.waitFor(client, "onSoftwareVoiceWakeupCommandRecognized", 10000));
        assertEquals(0, host.service.startRecognition(seamless(), new Bundle(), null));
        // The pre-roll holds the phrase's last 0.3 s; the 1.2 s command follows.
        assertTrue(commandResult().startsWith("speech of 1."));
    }

    @Test
    public void aSeamlessCommandTakesTheDeviceWakeUpAudio() throws Exception {
        // Installing VoiceWakeupAudioService gives the seamless command the device's wake-up
        // audio; the 1.2 s tone is the command.
        VoiceWakeupAudioService.install(host.app);
        AppHost.playToMic(speech(0.3, 1.2, 2.0));
        assertEquals(0, host.service.startRecognition(seamless(), new Bundle(), null));
        assertTrue(commandResult().startsWith("speech of 1.2"));
    }

    @Test
    public void aSeamlessCommandThatHearsNothingPromptsTheUser() throws Exception {
        VoiceWakeupAudioService.install(host.app);
        // An empty microphone: the command hears nothing at all.
        AppHost.playToMic(new short[0]);
        assertEquals(0, host.service.startRecognition(seamless(), new Bundle(), null));
        // After 5 s of silence the command is dropped and, 1.25 s later, the prompt comes.
        AppHost.Call prompt = host.waitFor(client, "onResults", 10000);
        assertNotNull("no prompt", prompt);
        // Result type 103 with the "Listening. Speak now." text is the prompt.
        assertEquals(103, ((SVResult) prompt.args[0]).getResultType());
        assertEquals("Listening. Speak now.", ((SVResult) prompt.args[0]).getDisplayText());
    }

    @Test
    public void wakeupAudioDeliversTheServiceAudioUntilStopped() throws Exception {
        VoiceWakeupAudioService.install(host.app);
        // 0.2 s quiet (3200 samples), 0.2 s tone, then 5 s quiet.
        short[] pcm = speech(0.2, 0.2, 5);
        AppHost.playToMic(pcm);
        final List<short[]> blocks = new ArrayList<short[]>();
        final List<Integer> flags = new ArrayList<Integer>();
        WakeupAudioListener listener = new WakeupAudioListener() {
            @Override
            public void onReceiveData(int status, short[] samples, int length, int speechType) {
                assertEquals(0, status);
                blocks.add(samples);
                flags.add(speechType);
            }

            @Override
            public void onRMSChanged(int rmsdB) {
            }
        };
        assertTrue(WakeupAudio.isVoiceWakeupAudioAvailable(host.app));
        assertTrue(WakeupAudio.prepareWakeupAudioBuffer(host.app, listener));
        assertTrue(WakeupAudio.startWakeupAudioBuffer());
        long end = System.currentTimeMillis() + 5000;
        // Waits for 25 blocks or 5 s, whichever comes first.
        while (blocks.size() < 25 && System.currentTimeMillis() < end) {
            host.idle(0);
        }
        // The count is taken 300 ms after stop; another 300 ms must add no block.
        assertTrue(WakeupAudio.stopWakeupAudioBuffer());
        host.idle(300);
        int received = blocks.size();
        host.idle(300);
        assertEquals(received, blocks.size());

        for (int b = 0; b < 20; b++) {
            // Blocks are 320 samples in order from the start; 3200 / 320 = 10, so blocks 10 to 19
            // hold the tone and carry speech type 1.
            assertArrayEquals(Arrays.copyOfRange(pcm, b * 320, b * 320 + 320), blocks.get(b));
            assertEquals(b >= 10 ? 1 : 0, (int) flags.get(b));
        }
    }

    @Test
    public void withoutTheServiceWakeupAudioCannotPrepare() {
        // Without the service installed, prepare throws with a message ending "no
        // VoiceWakeupAudioService ", and start returns false.
        assertFalse(WakeupAudio.isVoiceWakeupAudioAvailable(host.app));
        try {
            WakeupAudio.prepareWakeupAudioBuffer(host.app, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("no VoiceWakeupAudioService "));
        }
        assertFalse(WakeupAudio.startWakeupAudioBuffer());
    }

    /** Like speech, but every sample differs from its neighbours, so a shifted copy shows. */
    private static short[] ramp(double... seconds) {
        short[] pcm = speech(seconds);
        for (int i = 0; i < pcm.length; i++) {
            // Tone samples (|x| > 100) become 3000 + i % 1000 with alternating sign; the rest
            // become i % 400 - 200, so any two neighbours differ.
            pcm[i] = Math.abs(pcm[i]) > 100 ? (short) ((i % 2 == 0 ? 1 : -1) * (3000 + i % 1000))
                    : (short) (i % 400 - 200);
        }
        return pcm;
    }

    /**
     * Runs a spotter over pcm in blocks of block samples, then stops it in the seamless state;
     * returns what it handed on to the recorder's input. wokeAt[0]: samples fed up to its hit.
     */
    private short[] spotAndHandOn(short[] pcm, int block, int[] wokeAt) {
        // An array so the anonymous listener can count onProcessResult calls.
        final int[] hits = {0};
        SpotterEngine spotter = new SpotterEngine();
        assertTrue(spotter.init(host.app, new RecognitionEngine.RecognitionEngineListener() {
            @Override public void onStart() { }
            @Override public void onStop() { }
            @Override public void onError(int error) { }
            @Override public void onProcessResult(Bundle result) { hits[0]++; }
            @Override public void onRMSLevel(int level) { }
            @Override public void onBufferLevel(byte[] buffer) { }
            @Override public void onInitCompletion(int key) { }
        }, null));
        // Seamless is off and the recorder takes the spotter's audio parameters before start.
        Recorder.getInstance().setSeamless(false);
        Recorder.getInstance().setAudioParams(spotter.getAudioParameters());
        spotter.start(null);
        // The last slice is shorter: ramp(2.5, 0.5, 0.7) is 59200 samples, so 250-sample blocks
        // give 236 full ones and a tail of 200.
        for (int i = 0; i < pcm.length; i += block) {
            int n = Math.min(block, pcm.length - i);
            spotter.processShortArray(Arrays.copyOfRange(pcm, i, i + n), 0, n, false, 0);
            // wokeAt is the sample count fed by the end of the block in which the first hit
            // appeared.
            if (hits[0] > 0 && wokeAt[0] == 0) {
                wokeAt[0] = i + n;
            }
        }
        assertEquals(1, hits[0]);
        // stop runs with the seamless state set, which is when the test expects audio handed to
        // the recorder; the state is cleared right after.
        SessionRuntime.setSeamlessState(true);
        spotter.stop();
        SessionRuntime.setSeamlessState(false);
        AudioInput input = Recorder.getInstance().getAudioRecord();
        // Copies only the filled part of the input's buffer, up to its offset.
        short[] handed = Arrays.copyOf(input.getBuffer(), input.getBufferOffset());
        spotter.destroy();
        Recorder.getInstance().release();
        return handed;
    }

    @Test
    public void theSpotterHandsOnItsLast2560SamplesUpToTheHitAndWhatFollows() {
        // More than the spotter's 2 s window before the hit, in blocks that are not 320 long.
        short[] pcm = ramp(2.5, 0.5, 0.7);
        int[] wokeAt = {0};
        short[] handed = spotAndHandOn(pcm, 250, wokeAt);
        // 2.5 s quiet plus 0.5 s tone is 48000 samples; the hit must come within the next 0.1 s
        // (1600 samples).
        assertTrue(wokeAt[0] > 3 * 16000 && wokeAt[0] < 3 * 16000 + 1600);
        // Handed audio starts 2560 samples (0.16 s) before the hit block's end and runs to the
        // last sample fed.
        assertArrayEquals(Arrays.copyOfRange(pcm, wokeAt[0] - 2560, pcm.length), handed);
    }

    @Test
    public void afterAHitTheSpotterKeepsTheLatestAudioUpTo3s() {
        short[] pcm = ramp(0.5, 0.5, 4.0);
        short[] handed = spotAndHandOn(pcm, 250, new int[1]);
        // Once 3 s (48000 samples) would be passed, each block pushes the oldest out.
        assertTrue(handed.length > 48000 - 250 && handed.length <= 48000);
        // 5 s is 80000 samples; handed must be their tail, over 47750 and at most 48000 long.
        assertArrayEquals(Arrays.copyOfRange(pcm, pcm.length - handed.length, pcm.length), handed);
    }
}

/*
 * Drives ASRService through its binder interface and records every IAsrResponse callback as a
 * short string in a blocking queue, which await and drainFor read. The first test runs four phases
 * on one binding: microphone audio, client-sent PCM that ends on its own silence, a cancelled
 * utterance and an unreachable server, with destroy and setConfig resetting the session between
 * them. The second test denies the microphone and follows the settings notification that results.
 * Service calls whose work lands on the main looper are followed by idle(), which runs that work.
 */
package com.samsung.android.svoice.asrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.svoice.asrserviceinterface.IAsrResponse;
import com.samsung.android.svoice.asrserviceinterface.IAsrService;
import com.samsung.android.svoice.asrserviceinterface.ResponseObject;
import com.samsung.android.svoice.permission.NotificationActivity;
import com.sec.svoice.server.SpeechServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ASRService as another app runs it: bind ASRService through its manifest entry, configure it
 * for the speech-server stand-in and listen to microphone audio (Robolectric's AudioRecord
 * source) or to audio the client sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ASRServiceJobTest {
    private static final int RATE = 16000;
    /**
     * Group 1 is the length of speech the server reports and group 2 the time it took; only group
     * 1 is checked, against the length of the tone played.
     */
    private static final Pattern HEARD = Pattern.compile("speech of ([0-9.]+) seconds in ([0-9.]+) seconds");

    private Application mApp;
    private SpeechServer mServer;
    private ASRService mAsrService; // held as the system holds a bound service: its handler only keeps a weak reference
    private IAsrService mService;
    /**
     * Callbacks may arrive on other threads, so they go into a blocking queue that the test thread
     * polls with a timeout.
     */
    private final LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    /**
     * Events consumed by await, in arrival order; used for the ordering checks, maxRms and failure
     * messages.
     */
    private final List<String> mSeen = new ArrayList<String>();

    private final IAsrResponse.Stub mResponse = new IAsrResponse.Stub() {
        @Override
        public void onReadyForSpeech(ResponseObject params) {
            mEvents.add("ready " + params.getBundle().getString("sessionid"));
        }

        @Override
        public void onBeginningOfSpeech() {
            mEvents.add("beginning");
        }

        @Override
        public void onRmsChanged(int rmsdB) {
            mEvents.add("rms " + rmsdB);
        }

        @Override
        public void onEndOfSpeech() {
            mEvents.add("end");
        }

        @Override
        public void onPartialResults(ResponseObject partialResults) {
            mEvents.add("partial " + partialResults.getBundle().getString("utterance"));
        }

        @Override
        public void onResults(ResponseObject results) {
            Bundle b = results.getBundle();
            // Every result bundle must carry an instance id and a latency besides the utterance.
            assertNotNull(b.getString("instanceId"));
            assertNotNull(b.getString("asrLatency"));
            mEvents.add("results " + b.getString("utterance"));
        }

        @Override
        public void onError(String code) {
            mEvents.add("error " + code);
        }

        @Override
        public void onErrorString(String code) {
            mEvents.add("errorString " + code);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            mEvents.add("buffer");
        }
    };

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = SpeechServer.start();
        Intent intent = new Intent().setClassName(mApp, ASRService.class.getName());
        // Resolving by class name proves the manifest declares the service, as a client in another
        // app needs.
        assertNotNull(mApp.getPackageManager().resolveService(intent, 0));
        mAsrService = Robolectric.buildService(ASRService.class, intent).create().get();
        mService = IAsrService.Stub.asInterface(mAsrService.onBind(intent));
    }

    @After
    public void tearDown() throws Exception {
        // idle runs the work that destroy posted, before the server goes away.
        mService.destroy();
        idle();
        mServer.stop();
    }

    @Test
    public void asrServiceRecognizesMicrophoneAndClientAudio() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final Microphone mic = new Microphone();
        ShadowAudioRecord.setSource(mic);
        // Without clientOwnsRecorder the service records on its own, here from the Microphone
        // source.
        mService.setConfig(new ResponseObject(config(mServer.getPort(), false)));
        mService.registerResponseListener(mResponse);
        mService.startListening();
        idle();
        assertTrue(await("ready").startsWith("ready session-"));
        await("beginning");
        // stopListening comes only once speech is over in the audio, so the reported length covers
        // the whole tone.
        mic.awaitSpoken();
        mService.stopListening();
        idle();
        await("end");
        // The 1 s tone must be reported as between 0.94 and 1.06 s.
        assertHeard(await("results "), 1.0, 0.06);
        assertTrue(mSeen.indexOf("beginning") < mSeen.indexOf("end"));
        // The tone's amplitude of 8000 must lift some level report to 60 or more; the noise alone,
        // within ±50, is far quieter.
        assertTrue(maxRms() >= 60);

        // Client audio, raw PCM: the end of speech is heard 0.5 s after the tone.
        mService.destroy();
        mService.setConfig(new ResponseObject(config(mServer.getPort(), true)));
        mService.startListening();
        // speech(0.2, 0.8, 0.6) is 25600 samples, 51200 bytes. The 0.6 s of noise after the tone
        // outlasts the 500 ms end-point threshold in the config, so end and results arrive before
        // stopListening.
        mService.sendAudio(pcm(speech(0.2, 0.8, 0.6)));
        idle();
        await("ready");
        await("beginning");
        await("end");
        // Client audio must be measured to within 0.001 s of the 0.8 s tone.
        assertHeard(await("results "), 0.8, 0.001);
        mService.stopListening();
        idle();

        // Cancelled before stopListening: no end of speech, no result.
        mSeen.clear();
        mService.startListening();
        // No noise follows the 1.5 s tone, so no end of speech is found in the audio and the
        // utterance stays open until it is cancelled.
        mService.sendAudio(pcm(speech(0.2, 1.5, 0)));
        idle();
        await("beginning");
        mService.cancelRecognition();
        mService.stopListening();
        idle();
        // drainFor returns null only after a full second passes with neither an end nor a result
        // among the events.
        assertNull(drainFor("end", "results"));

        // No server listening at the configured address.
        SpeechServer gone = SpeechServer.start();
        // A server started and stopped at once yields a port with nothing listening on it.
        int port = gone.getPort();
        gone.stop();
        mService.destroy();
        mService.setConfig(new ResponseObject(config(port, true)));
        mService.startListening();
        idle();
        assertEquals("error no_network", await("error "));
        // The error text must name the port that could not be reached.
        assertTrue(await("errorString ").contains(String.valueOf(port)));
    }

    @Test
    public void startWithoutMicrophonePermissionPostsSettingsNotification() throws Exception {
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The platform's definition of the microphone permission and its group.
        PermissionGroupInfo group = new PermissionGroupInfo();
        // Registering the group with the platform's label resource lets the notification name the
        // permission group as Microphone.
        group.name = Manifest.permission_group.MICROPHONE;
        group.labelRes = Resources.getSystem().getIdentifier("permgrouplab_microphone", "string", "android");
        shadowOf(mApp.getPackageManager()).addPermissionGroupInfo(group);
        PermissionInfo permission = new PermissionInfo();
        permission.name = Manifest.permission.RECORD_AUDIO;
        permission.group = group.name;
        shadowOf(mApp.getPackageManager()).addPermissionInfo(permission);
        ShadowAudioRecord.setSource(new Microphone());
        mService.setConfig(new ResponseObject(config(mServer.getPort(), false)));
        mService.registerResponseListener(mResponse);
        mService.startListening();
        idle();
        // Without the permission the start fails with an internal error, and no session begins.
        assertEquals("error internal error", await("error "));
        assertNull(drainFor("ready", "beginning"));
        mService.cancelRecognition();
        idle();

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        assertNotNull(notification);
        assertEquals("Voice Service needs permissions",
                notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertEquals("To use Voice Service, allow these permissions in Settings:\nMicrophone", text);
        assertEquals("Settings", notification.actions[0].title.toString());

        // Tap "Settings": NotificationActivity opens the app's details page and clears the notice.
        notification.actions[0].actionIntent.send();
        // The pending intent targets NotificationActivity. The settings intent, the dialog-closing
        // broadcast and the removal of the notice appear only once that activity is created.
        Intent tapped = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tapped).create().get();
        Intent settings = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
        boolean closed = false;
        for (Intent broadcast : shadowOf(mApp).getBroadcastIntents()) {
            closed |= Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(broadcast.getAction());
        }
        assertTrue(closed);
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(activity.isFinishing());
    }

    private Bundle config(int port, boolean clientAudio) {
        Bundle b = new Bundle();
        b.putString("serverAddress", "127.0.0.1");
        b.putInt("portNumber", port);
        b.putString("locale", "en-US");
        if (clientAudio) {
            // Client audio is switched on by a string flag, together with a 500 ms end-point
            // silence threshold; without the flag the service uses the microphone.
            b.putString("clientOwnsRecorder", "True");
            b.putInt("encodingType", 0);
            b.putInt("epdDurationThreshHold", 500);
        }
        return b;
    }

    private static void idle() {
        // Runs every task queued on the main looper so far, on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next event starting with prefix; the events on the way are kept in mSeen. */
    private String await(String prefix) throws InterruptedException {
        // One 20 s deadline covers the whole wait, not each poll. Math.max keeps the poll timeout
        // at least 1 ms, and an empty poll fails with the events seen so far.
        long end = System.currentTimeMillis() + 20000;
        String event;
        do {
            event = mEvents.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no " + prefix + " after " + mSeen, event);
            mSeen.add(event);
        } while (!event.startsWith(prefix));
        return event;
    }

    /** Returns the first of the events named that came in within a second, or null. */
    private String drainFor(String... names) throws InterruptedException {
        String event;
        // Events not named are dropped, not kept in mSeen; the loop ends when a second passes
        // without any event.
        while ((event = mEvents.poll(1, TimeUnit.SECONDS)) != null) {
            for (String name : names) {
                if (event.startsWith(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    private int maxRms() {
        int max = 0;
        for (String event : mSeen) {
            if (event.startsWith("rms ")) {
                // substring(4) drops the rms prefix and its space.
                max = Math.max(max, Integer.parseInt(event.substring(4)));
            }
        }
        return max;
    }

    private static void assertHeard(String result, double seconds, double tolerance) {
        Matcher m = HEARD.matcher(result);
        assertTrue(result, m.find());
        // assertEquals with a delta passes when the parsed length is within tolerance of seconds.
        assertEquals(result, seconds, Double.parseDouble(m.group(1)), tolerance);
    }

    /** Quiet noise, a 440 Hz tone, quiet noise again. */
    private static short[] speech(double before, double tone, double after) {
        // A fixed seed makes every call produce the same samples. Noise lies in -50..50 and the
        // tone peaks at 8000, so sums stay well inside the range of a short.
        Random random = new Random(7);
        int toneStart = (int) (before * RATE);
        int toneEnd = toneStart + (int) (tone * RATE);
        // For speech(0.2, 0.8, 0.6): toneStart is 3200, toneEnd 16000, and the length 25600
        // samples.
        short[] pcm = new short[toneEnd + (int) (after * RATE)];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (random.nextInt(101) - 50);
            if (i >= toneStart && i < toneEnd) {
                pcm[i] += (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            }
        }
        return pcm;
    }

    private static byte[] pcm(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        // Two bytes per sample, low byte first: the raw 16-bit PCM that sendAudio is given.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
        return bytes;
    }

    /** Plays 0.3 s of noise and a 1 s tone at once, then quiet noise in real time. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * 0.3 s of noise and the 1 s tone make 20800 samples, served without delay.
         */
        private final short[] mSpeech = speech(0.3, 1.0, 0);
        private final Random mRandom = new Random(3);
        /**
         * mPos counts samples served from mSpeech; mAfter counts samples served after them.
         */
        private int mPos;
        private int mAfter;

        @Override
        public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = mPos < mSpeech.length
                        ? mSpeech[mPos++] : (short) (mRandom.nextInt(101) - 50);
            }
            if (mPos >= mSpeech.length) {
                mAfter += sizeInShorts;
                // Wakes awaitSpoken, then waits as long as the block lasts in real time, e.g. 100
                // ms for 1600 samples. wait releases the lock, so awaitSpoken can check mAfter
                // meanwhile.
                notifyAll();
                try {
                    wait(sizeInShorts * 1000L / RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return sizeInShorts;
        }

        /** Waits until the tone and 0.2 s after it were read. */
        synchronized void awaitSpoken() throws InterruptedException {
            // RATE / 5 is 3200 samples, 0.2 s; polling every 100 ms also covers a missed
            // notifyAll.
            while (mAfter < RATE / 5) {
                wait(100);
            }
        }
    }
}

/*
 * Each test starts a host and a client, then initializes the client itself, so a test can change
 * the device or server first. Commands go in through the bound service, and answers come back as
 * client callbacks. nextResult pumps the host until a new onResults call appears and returns it,
 * so successive calls yield results in arrival order. Tests check the result types, display texts
 * and action names, and the error codes for missing server speech, a replaced client and empty
 * text.
 */
package com.samsung.vsf.core;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Text commands, follow-ups, server speech and the user data wipe and sync through the bound voice
 * service, the way a client app drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceJobTest {

    private AppHost host;
    private AppHost.Client client;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // No initialize here: tests such as the Bluetooth one must set up the device before the
        // client binds.
        client = new AppHost.Client("client");
    }

    @After
    public void tearDown() throws Exception {
        host.finish(client);
        host.stop();
    }

    /**
     * Remembers how many results the client already has, then idles the host until one more
     * arrives or 10 s pass. It returns the first new one, at index before, so two results landing
     * in one idle are still read in order.
     */
    private SVResult nextResult() {
        int before = client.all("onResults").size();
        long end = System.currentTimeMillis() + 10000;
        while (client.all("onResults").size() == before && System.currentTimeMillis() < end) {
            host.idle(0);
        }
        assertTrue("no result", client.all("onResults").size() > before);
        return (SVResult) client.all("onResults").get(before).args[0];
    }

    @Test
    public void textCommandsAreAnsweredFromTheirText() throws Exception {
        host.initialize(client, new Bundle());
        host.service.processText("what time is it");
        SVResult first = nextResult();
        host.service.processText("open camera");
        SVResult second = nextResult();

        // Type 102 is the answer to a text command.
        assertEquals(102, first.getResultType());
        assertEquals("what time is it", first.getUtterance());
        assertEquals("You said: what time is it.", first.getDisplayText());
        assertEquals("open camera", second.getUtterance());
        assertEquals("Launch App", second.getActionName());
        // Clears the follow-up state the open camera command may leave.
        host.service.clearNLUContext();
    }

    @Test
    public void aDeviceWithoutBluetoothIsAnswered() throws Exception {
        // Bluetooth support is switched off before initialize, so the service binds on a device
        // without it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.initialize(client, new Bundle());
        host.service.processText("what time is it");
        assertEquals("You said: what time is it.", nextResult().getDisplayText());
    }

    @Test
    public void followUpsGoBackToTheServer() throws Exception {
        host.initialize(client, new Bundle());
        host.service.processText("tea or coffee");
        SVResult question = nextResult();
        assertEquals("Select List Item", question.getActionName());
        assertEquals("Which one: tea or coffee?", question.getDisplayText());
        // The list event returns 0 and index 1 picks the second item; for tea or coffee, counting
        // from zero, that is coffee.
        assertEquals(0, host.service.processListEvent("{\"index\":1}"));
        assertEquals("You chose coffee.", nextResult().getDisplayText());

        assertEquals(0, host.service.processHapticEvent("{\"haptic\":\"on\"}"));
        assertEquals("Done: haptic is on.", nextResult().getDisplayText());

        // Text that is not JSON is refused at once with -1, with no result to wait for.
        assertEquals(-1, host.service.processDataResponse("not json"));
    }

    @Test
    public void serverSpeechIsDecodedToPcm() throws Exception {
        // Before any session, the app asks the server whether it speaks the locale.
        host.initialize(client, new Bundle());
        host.service.processTTSBufferRequest("hello");
        SVResult tts = nextResult();
        // Type 107 carries a server speech buffer. At 24000 samples/s, 0.08 s is 1920 samples of 2
        // bytes, so 3840 bytes a letter and 19200 for hello.
        assertEquals(107, tts.getResultType());
        // 24 kHz 16-bit PCM: one 80 ms tone per letter.
        assertEquals(5 * 3840, tts.getServerTTSBuffer().length);
    }

    @Test
    public void aServerWithoutSpeechGivesError13() throws Exception {
        // The server is told to refuse speech before the client binds.
        host.server.setServerTts(false);
        host.initialize(client, new Bundle());
        host.service.processText("hi");
        // The text command opens a server session before the speech request; its answer is the
        // only result.
        nextResult();
        host.service.processTTSBufferRequest("hello");
        AppHost.Call error = host.waitFor(client, "onError", 10000);
        assertNotNull(error);
        assertEquals(13, error.args[0]);
        // The failed speech request adds no result, so the count stays at the one text answer.
        assertEquals(1, client.all("onResults").size());
    }

    @Test
    public void aSecondClientReplacesTheFirst() throws Exception {
        host.initialize(client, new Bundle());
        AppHost.Client second = new AppHost.Client("second");
        host.initialize(second, new Bundle());
        // Initializing a second client sends error 33 to the first one only.
        assertEquals(33, host.waitFor(client, "onError", 10000).args[0]);
        assertNull(second.find("onError"));
        // The replaced client finishes late: the second one keeps its callbacks.
        host.finish(client);
        // Switching the field makes tearDown finish the second client, and makes nextResult read
        // its callbacks.
        client = second;
        host.service.processText("what time is it");
        assertEquals("You said: what time is it.", nextResult().getDisplayText());
    }

    @Test
    public void userDataWipeAndSyncReachTheClient() throws Exception {
        host.initialize(client, new Bundle());
        host.service.wipeUserDataOnServer();
        // The wipe is reported as one onUserDataWipe call whose argument is true.
        assertEquals(true, host.waitFor(client, "onUserDataWipe", 10000).args[0]);
        // Opening a server session asks the companion app to sync: it reports start and end.
        host.service.processText("hi");
        // Sync start and end both arrive with true before the text's own result is taken.
        assertEquals(true, host.waitFor(client, "onUserDataSyncStarted", 10000).args[0]);
        assertEquals(true, host.waitFor(client, "onUserDataSyncEnded", 10000).args[0]);
        nextResult();
    }

    @Test
    public void anEmptyTextIsNotRecognised() throws Exception {
        host.initialize(client, new Bundle());
        host.service.processText("");
        AppHost.Call error = host.waitFor(client, "onError", 10000);
        assertNotNull(error);
        // Empty text is refused with error 4.
        assertEquals(4, error.args[0]);
    }

}

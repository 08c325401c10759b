/*
 * Each test drives the `Recognizer` command queue with a handler that records each command's name,
 * or maps exceptions through `SpeechRecognizer.getErrorCode`. In the queue test the handler's
 * start blocks on a semaphore, so the test can pile commands up behind a running start and then
 * release it. Latches on stop and destroy tell the test when each phase has drained. The recorded
 * names then show which queued commands ran and which were dropped.
 */
package com.samsung.vsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.vsf.recognition.Recognizer;
import com.samsung.vsf.recognition.cmds.CancelCmd;
import com.samsung.vsf.recognition.cmds.CreateCmd;
import com.samsung.vsf.recognition.cmds.DestroyCmd;
import com.samsung.vsf.recognition.cmds.StartCmd;
import com.samsung.vsf.recognition.cmds.StopCmd;
import com.sec.svoice.api.SVoiceDNSLookupException;
import com.sec.svoice.api.SVoiceFatalException;
import com.sec.svoice.api.SVoiceIncompatibilityException;
import com.sec.svoice.api.SVoiceRPCTimeoutException;
import com.sec.svoice.api.SVoiceRuntimeException;
import com.sec.svoice.api.SVoiceTcpConnectionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The rules the ASR job rests on: the command queue's clear-queue rule and the error codes. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerRulesTest {

    @Test
    public void cancelAndDestroyDropPendingCommands() throws Exception {
        // The handler runs on a thread other than the test's, since start blocks there while the
        // test keeps adding commands, so the record is a synchronized list.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        // started tells the test a start has entered the handler; release holds that start until
        // the test lets it go.
        final Semaphore started = new Semaphore(0);
        final Semaphore release = new Semaphore(0);
        // Phase one ends when the stop queued behind the cancel runs.
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch destroyed = new CountDownLatch(1);
        Recognizer recognizer = new Recognizer(new Recognizer.CmdHandler() {
            @Override
            public void create(CreateCmd cmd) {
                ran.add("create");
            }

            @Override
            public void start(StartCmd cmd) {
                ran.add("start");
                started.release();
                // Each of the two starts takes one permit, so each waits for its own release call.
                release.acquireUninterruptibly();
            }

            @Override
            public void stop(StopCmd cmd) {
                ran.add("stop");
                stopped.countDown();
            }

            @Override
            public void cancel(CancelCmd cmd) {
                ran.add("cancel");
            }

            @Override
            public void destroy(DestroyCmd cmd) {
                ran.add("destroy");
                destroyed.countDown();
            }
        });
        // While a start runs, a cancel drops the stop and start behind it; what follows it stays.
        recognizer.addCmd(new StartCmd());
        // Waiting for the start to begin ensures the next four commands queue behind a running
        // start rather than racing it.
        assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
        recognizer.addCmd(new StopCmd());
        recognizer.addCmd(new CreateCmd());
        recognizer.addCmd(new CancelCmd());
        recognizer.addCmd(new StopCmd());
        // On release the queue holds stop, create, cancel, stop; the record gains only cancel then
        // stop, so the create also goes.
        release.release();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // A destroy drops everything pending, and the queue takes nothing after it.
        recognizer.addCmd(new StartCmd());
        assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
        recognizer.addCmd(new StopCmd());
        recognizer.addCmd(new DestroyCmd());
        // This start comes after the destroy and must never reach the handler.
        recognizer.addCmd(new StartCmd());
        release.release();
        assertTrue(destroyed.await(5, TimeUnit.SECONDS));
        // The pause gives any command left after the destroy time to show up in the record before
        // the comparison.
        Thread.sleep(100);
        assertEquals(Arrays.asList("start", "cancel", "stop", "start", "destroy"), ran);
    }

    @Test
    public void unreachableServerIsNoNetworkAndRefusalIsServerError() {
        // TCP connection, DNS lookup and RPC timeout failures all become no_network.
        assertEquals("no_network", SpeechRecognizer.getErrorCode(new SVoiceTcpConnectionException("refused")));
        assertEquals("no_network", SpeechRecognizer.getErrorCode(new SVoiceDNSLookupException("unknown host")));
        assertEquals("no_network", SpeechRecognizer.getErrorCode(new SVoiceRPCTimeoutException("no reply")));
        assertEquals("server_error", SpeechRecognizer.getErrorCode(new SVoiceRuntimeException("no session")));
        assertEquals("server_error", SpeechRecognizer.getErrorCode(new SVoiceFatalException("failed")));
        assertEquals("server_error", SpeechRecognizer.getErrorCode(new SVoiceIncompatibilityException("call")));
        // A plain `IllegalStateException`, outside the SVoice exception types, also maps to
        // server_error.
        assertEquals("server_error", SpeechRecognizer.getErrorCode(new IllegalStateException("no microphone")));
    }
}

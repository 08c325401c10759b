package com.samsung.android.svoice.host;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Robolectric creates the app from its manifest, a client binds
 * the voice service, initializes it and sends what the command line gives; every callback is
 * printed as it arrives. Not part of the test suite (no "Test" in its name).
 *
 *   -Dtext="a|b"      sentences for processText, one after the other
 *   -Dlocale=xx_YY    setLanguage before the texts
 *   -Dtts=text        processTTSBufferRequest
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceHost {

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        try {
            AppHost.Client client = new AppHost.Client("client");
            host.initialize(client, new Bundle());
            String locale = System.getProperty("locale");
            if (locale != null) {
                System.out.println("setLanguage(" + locale + ") = " + host.service.setLanguage(locale));
                host.idle(500);
            }
            String text = System.getProperty("text");
            if (text != null) {
                for (String t : text.split("\\|")) {
                    int before = client.all("onResults").size();
                    System.out.println("processText(" + t + ") = " + host.service.processText(t));
                    long end = System.currentTimeMillis() + 10000;
                    while (client.all("onResults").size() == before && System.currentTimeMillis() < end) {
                        host.idle(0);
                    }
                }
            }
            String tts = System.getProperty("tts");
            if (tts != null) {
                System.out.println("processTTSBufferRequest(" + tts + ") = " + host.service.processTTSBufferRequest(tts));
                host.idle(3000);
            }
            System.out.println("deinitialize = " + host.service.deinitialize(client));
            host.idle(500);
        } finally {
            host.stop();
        }
    }
}

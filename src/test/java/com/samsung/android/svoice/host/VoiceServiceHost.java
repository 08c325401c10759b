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
 *   -Dlist=json       processListEvent after the texts (e.g. {"index":1} after "tea or coffee")
 *   -Dhaptic=json     processHapticEvent;  -Ddata=json  processDataResponse
 *   -Dwipe=true       wipeUserDataOnServer
 *   -Dsettings=true   print the locale lists and the settings provider's language row
 *   -Dwakeup=f.pcm    software wake-up over f (16 kHz mono PCM/WAV) as the microphone, then on the
 *                     wake-up a seamless command (recognitionConfig seamless_state) to its result
 *   -Dwakeupaudio=f.pcm  a seamless command over the device's wake-up audio service (stand-in), reading f
 *   -Dpcm=f.wav       a voice command with f (16 kHz mono 16-bit PCM, raw or WAV) as the microphone
 *   -Dnlg=json        requestNLG after the -Dpcm voice command (NLG goes with a voice session)
 *   -Dclientpcm=f.wav a voice command on client audio: f sent by setRecordedData in 0.1 s chunks,
 *                     then stopRecognition
 *   -Dpack=xx_YY      install the language pack stand-in of xx_YY first: on-device recognition; at
 *                     the end, print the grammars and dictionaries written and their lines naming a
 *                     contact or app
 *   -Dcontacts="a|b"  starred contacts in the device's contacts first (for the personal grammar)
 *   -Dcommands="a|b"  setCommands (the on-device list-command grammar) before the commands
 *   -Ddebugmenu="a|b" open the developer options screen, print its rows, tap the rows labelled a, b
 *                     (printing the message a dialog shows)
 *   -Dupdate=10.0.01-1  the app-store stand-in offers this app at that version; the app's start checks
 *                     it, initialize follows, then the update prompt's update button: download, install
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceHost {

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        try {
            AppHost.Client client = new AppHost.Client("client");
            if (System.getProperty("contacts") != null) {
                com.android.providers.contacts.DeviceContacts.install();
                String[] names = System.getProperty("contacts").split("\\|");
                for (int i = 0; i < names.length; i++) {
                    com.android.providers.contacts.DeviceContacts.add(names[i], "555010" + i, true, 0);
                }
            }
            java.io.File models = null;
            if (System.getProperty("pack") != null) {
                models = host.installPack(System.getProperty("pack"));
                System.out.println("installPack = " + models);
            }
            if (System.getProperty("update") != null) {
                host.offerUpdate(System.getProperty("update"));
            }
            host.initialize(client, new Bundle());
            if (System.getProperty("update") != null) {
                host.acceptUpdate();
            }
            String locale = System.getProperty("locale");
            if (locale != null) {
                System.out.println("setLanguage(" + locale + ") = " + host.service.setLanguage(locale));
                host.idle(500);
            }
            if (models != null) {
                System.out.println("embedded models loaded = " + host.waitForModels(20000));
            }
            String commands = System.getProperty("commands");
            if (commands != null) {
                System.out.println("setCommands(" + commands + ") = " + host.service.setCommands("host",
                        "VoiceServiceHost", java.util.Arrays.asList(commands.split("\\|"))));
                System.out.println("embedded models loaded = " + host.waitForModels(20000));
            }
            String debugMenu = System.getProperty("debugmenu");
            if (debugMenu != null) {
                com.samsung.vsf.debug.DebugMenuActivity screen = org.robolectric.Robolectric.buildActivity(
                        com.samsung.vsf.debug.DebugMenuActivity.class).setup().get();
                android.widget.ListView list = (android.widget.ListView) screen.findViewById(
                        com.samsung.android.svoice.R.id.debug_options_list);
                for (String label : (" |" + debugMenu).split("\\|")) {
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        if (label.equals(list.getAdapter().getItem(i))) {
                            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                            break;
                        }
                    }
                    host.idle(500);
                    android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                    StringBuilder rows = new StringBuilder();
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        rows.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
                    }
                    String message = "";
                    if (shown != null && shown.isShowing()) {
                        message = org.robolectric.Shadows.shadowOf(shown).getMessage().toString().replace('\n', ' ') + "; ";
                        shown.dismiss();
                    }
                    System.out.println("debug menu [" + label.trim() + "] " + message + "rows: " + rows);
                }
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
            if (System.getProperty("list") != null) {
                System.out.println("processListEvent = " + host.service.processListEvent(System.getProperty("list")));
                host.idle(3000);
            }
            if (System.getProperty("haptic") != null) {
                System.out.println("processHapticEvent = " + host.service.processHapticEvent(System.getProperty("haptic")));
                host.idle(3000);
            }
            if (System.getProperty("data") != null) {
                System.out.println("processDataResponse = " + host.service.processDataResponse(System.getProperty("data")));
                host.idle(3000);
            }
            if (Boolean.getBoolean("wipe")) {
                host.service.wipeUserDataOnServer();
                host.idle(1000);
            }
            if (Boolean.getBoolean("settings")) {
                System.out.println("getSupportedLocaleArr = " + java.util.Arrays.toString(host.service.getSupportedLocaleArr()));
                System.out.println("getSupportedLocaleNameArr = " + java.util.Arrays.toString(host.service.getSupportedLocaleNameArr()));
                android.database.Cursor c = host.app.getContentResolver().query(android.net.Uri.parse(
                        "content://com.samsung.vsf.core.database.SettingsValuesDBProvider/language"), null, null, null, null);
                c.moveToFirst();
                System.out.println("provider language = " + c.getString(0));
                c.close();
            }
            String wakeup = System.getProperty("wakeup");
            String wakeupAudio = System.getProperty("wakeupaudio");
            if (wakeup != null || wakeupAudio != null) {
                if (wakeupAudio != null) {
                    com.samsung.android.voicewakeup.VoiceWakeupAudioService.install(host.app);
                }
                short[] pcm = AppHost.readPcm(wakeup != null ? wakeup : wakeupAudio);
                AppHost.playToMic(pcm);
                if (wakeup != null) {
                    System.out.println("startSoftwareWakeUp = " + host.service.startSoftwareWakeUp(new Bundle()));
                    host.idle(300);
                    System.out.println("isSoftwareWakeUpActive = " + host.service.isSoftwareWakeUpActive());
                    long end = System.currentTimeMillis() + pcm.length / 16 + 2000;
                    while (client.find("onSoftwareVoiceWakeupCommandRecognized") == null && client.find("onError") == null
                            && System.currentTimeMillis() < end) {
                        host.idle(0);
                    }
                }
                if (wakeupAudio != null || client.find("onSoftwareVoiceWakeupCommandRecognized") != null) {
                    Bundle seamless = new Bundle();
                    seamless.putBoolean("seamless_state", true);
                    System.out.println("startRecognition(seamless_state) = " + host.service.startRecognition(seamless, new Bundle(), null));
                    host.waitForCommandEnd(client, 20000);
                }
                System.out.println("stopSoftwareWakeUp = " + host.service.stopSoftwareWakeUp());
                host.idle(300);
                System.out.println("isSoftwareWakeUpActive = " + host.service.isSoftwareWakeUpActive());
            }
            if (System.getProperty("pcm") != null) {
                AppHost.playToMic(AppHost.readPcm(System.getProperty("pcm")));
                int from = client.calls.size();
                System.out.println("startRecognition = " + host.service.startRecognition(new Bundle(), new Bundle(), null));
                host.waitForCommandEnd(client, from, 30000);
            }
            if (System.getProperty("nlg") != null) {
                Bundle nlg = new Bundle();
                nlg.putString("data", System.getProperty("nlg"));
                nlg.putString("content-type", "application/json");
                host.service.requestNLG(nlg);
                host.idle(3000);
            }
            if (System.getProperty("clientpcm") != null) {
                Bundle reco = new Bundle();
                reco.putBoolean("audio_recording_needed", false);
                int from = client.calls.size();
                System.out.println("startRecognition(audio_recording_needed=false) = " + host.service.startRecognition(reco, new Bundle(), null));
                host.idle(300); // the client sends once it is ready
                host.sendRecordedData(AppHost.readPcm(System.getProperty("clientpcm")), 1600);
                host.waitForCommandEnd(client, from, 10000);
                System.out.println("stopRecognition = " + host.service.stopRecognition());
                host.waitForCommandEnd(client, from, 10000);
            }
            String tts = System.getProperty("tts");
            if (tts != null) {
                int from = client.calls.size();
                System.out.println("processTTSBufferRequest(" + tts + ") = " + host.service.processTTSBufferRequest(tts));
                host.waitForResult(client, from, 107, 10000);
            }
            if (models != null) {
                host.waitForModels(client, 5000); // a session's user data sync builds them again
                for (String dir : new String[] {"lm", "dict"}) {
                    java.io.File[] files = new java.io.File(models, dir).listFiles();
                    java.util.Arrays.sort(files);
                    for (java.io.File f : files) {
                        if (f.getName().endsWith(".org") || f.getName().contains("template")) {
                            continue; // the pack's own templates
                        }
                        System.out.println("written " + f);
                        for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
                            if (line.contains("slot_contact_start__") || line.contains("slot_app_start__")) {
                                System.out.println("    " + line);
                            }
                        }
                    }
                }
            }
            System.out.println("deinitialize = " + host.service.deinitialize(client));
            host.idle(500);
        } finally {
            host.stopStore();
            host.stop();
        }
    }
}

/*
 * Runs the personal grammar and dictionary build end to end under Robolectric and checks the files
 * it writes. Each test adds rows to the fake contacts provider and launcher apps, installs a
 * language pack through the AppHost fixture, starts a build with a service call or a broadcast,
 * waits until models are reported, and then reads the grammar (.fsg) and dictionary (.dict) files
 * from the pack's model folder. Only host and client are shared between the fixture methods and a
 * test, and both are recreated for every test. The packs covered are Latin, Korean, Chinese and
 * Japanese, plus the list grammar that setCommands writes.
 */
package com.samsung.plmgen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.providers.contacts.DeviceContacts;
import com.samsung.android.svoice.host.AppHost;
import com.sec.svoice.lang.LanguagePack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The personal grammar and dictionary built from the user's contacts and apps, started the
 * way the app starts it (service start, language change, the sync broadcasts, setCommands).
 */
@RunWith(RobolectricTestRunner.class)
public class PlmBuildJobTest {

    /**
     * Started anew for every test; the tests reach the app, the service and the model waits
     * through it.
     */
    private AppHost host;
    /**
     * The client whose callbacks waitForModels(client, ...) and find(...) look at.
     */
    private AppHost.Client client;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        client = new AppHost.Client("client");
        // Installed after the host starts, so the tests can add contacts before a pack is
        // installed.
        DeviceContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        // The client is finished while the host still runs; only then is the host stopped.
        host.finish(client);
        host.stop();
    }

    /**
     * Reads the file as UTF-8 so Hangul, Han and kana words compare correctly; a missing model
     * file throws and fails the test.
     */
    private static String read(File models, String path) throws Exception {
        return new String(Files.readAllBytes(new File(models, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void latinGrammarHoldsContactsAppsAndTheWakeUpPhrase() throws Exception {
        // The last two arguments decide who enters the grammar: John (true, 0) and Mary (false, 4)
        // are expected in it, and Nobody Else (false, 0) is not.
        DeviceContacts.add("John Smith", "5550100", true, 0);
        DeviceContacts.add("Mary Jones", "5550101", false, 4);
        DeviceContacts.add("Nobody Else", "5550102", false, 0);
        host.addLauncherApp("com.example.camera", "Camera Pro");
        host.addLauncherApp("com.example.notes", "Note Pad");
        // installPack returns the model folder, which every read below resolves against.
        File models = host.installPack("en_US");

        host.initialize(client, new Bundle());
        // The first build follows initialize, so this wait takes no client.
        assertTrue(host.waitForModels(20000));
        // The wake-up phrase is handed over first, so the sync build below can put it in the
        // dictionary.
        host.app.sendBroadcast(new Intent("com.sec.action.MYVOICE_PLM_REQUEST").putExtra("result", "hi galaxy"));
        host.app.sendBroadcast(new Intent("trigger.plm.sync").putExtra("locale", "en_US"));
        assertTrue(host.waitForModels(client, 20000));

        String fsg = read(models, "lm/svoice_wakeup.fsg");
        String dict = read(models, "dict/svoice.dict");
        // Spaces in a name become underscores between the slot markers: "John Smith" becomes
        // slot_contact_start__John_Smith__slot_contact_end.
        for (String word : Arrays.asList("slot_contact_start__John_Smith__slot_contact_end",
                "slot_contact_start__Mary_Jones__slot_contact_end",
                "slot_app_start__Camera_Pro__slot_app_end", "slot_app_start__Note_Pad__slot_app_end")) {
            // The leading space and the newline require the word to be the last token of a
            // TRANSITION line; the tab requires a dictionary line to start with it.
            assertTrue(word, fsg.contains(" " + word + "\n"));
            assertTrue(word, dict.contains(word + "\t"));
        }
        assertFalse(fsg.contains("Nobody"));
        // The pack's own transitions survive the expansion with their weights unchanged.
        assertTrue(fsg.contains("TRANSITION 1 2 0.5 call agent(call)\n"));
        assertTrue(dict, dict.contains("slot_app_start__Camera_Pro__slot_app_end\tK AE M ER AE P R AA\n"));
        // The phrase is filed under the fixed word WAKEUP, not under its own text.
        assertTrue(dict, dict.contains("slot_wakeup_start__WAKEUP__slot_wakeup_end\tHH IH G AE L AE K S Y\n"));
        // Contacts also get a grammar and dictionary of their own, beside the main ones.
        assertTrue(read(models, "lm/contact.fsg").contains(" slot_contact_start__John_Smith__slot_contact_end\n"));
        assertTrue(read(models, "dict/contact.dict").contains("slot_contact_start__John_Smith__slot_contact_end\t"));
    }

    @Test
    public void koreanGrammarComesThroughTheNluToolDatabase() throws Exception {
        // Here both contacts are expected in the grammar: one through the true flag, the other
        // through the count 2.
        DeviceContacts.add("김철수", "5550100", true, 0);
        DeviceContacts.add("이영희", "5550101", false, 2);
        host.addLauncherApp("com.example.camera", "카메라");
        host.addLauncherApp("com.example.memo", "메모장");
        File models = host.installPack("ko_KR");

        host.initialize(client, new Bundle());
        host.service.setLanguage("ko_KR"); // the session it reopens asks the sync app for the user data
        assertTrue(host.waitForModels(client, 20000));
        if (client.find("onUserDataSyncEnded") == null) { // the close dropped the open: a request opens one
            host.service.processText("hello");
            assertTrue(host.waitForModels(client, 20000));
        }

        String fsg = read(models, "lm/svoice.fsg");
        String dict = read(models, "dict/svoice.dict");
        // Hangul is kept as it is inside the slot word; contacts sit on the 1 to 3 transitions and
        // apps on the 2 to 3 transitions, all weighted 1.0.
        assertTrue(fsg.contains("TRANSITION 1 3 1.0 slot_contact_start__김철수__slot_contact_end\n"));
        assertTrue(fsg.contains("TRANSITION 1 3 1.0 slot_contact_start__이영희__slot_contact_end\n"));
        assertTrue(fsg.contains("TRANSITION 2 3 1.0 slot_app_start__카메라__slot_app_end\n"));
        assertTrue(fsg.contains("TRANSITION 2 3 1.0 slot_app_start__메모장__slot_app_end\n"));
        // Korean pronunciations use a lowercase phone set with some capitals, unlike the Latin
        // ARPAbet-style lines.
        assertTrue(dict, dict.contains("slot_contact_start__김철수__slot_contact_end\tg i M ch eo L s u\n"));
        assertTrue(dict, dict.contains("slot_app_start__카메라__slot_app_end\tk a m e r a\n"));
        assertTrue(dict, dict.contains("전화\tj eo N h wa\n"));
        assertTrue(read(models, "lm/contact.fsg").contains("slot_contact_start__이영희__slot_contact_end\n"));

        // a wake-up word the user set, handed to the pack by the sync app, which asks for a build
        Files.write(new File(models.getParentFile(), "plm/PLM_WAKEUP_INCREMENTAL_1.json").toPath(),
                "{\"docs\":[{\"type\":\"wakeup\",\"meta_data\":{\"formal\":\"Hi Galaxy (S)\"}}]}".getBytes(StandardCharsets.UTF_8));
        // This sync is what picks up the JSON file written beside the model folder and rebuilds
        // the main dictionary.
        host.app.sendBroadcast(new Intent("trigger.plm.sync").putExtra("locale", "ko_KR"));
        assertTrue(host.waitForModels(client, 20000));
        dict = read(models, "dict/svoice.dict");
        // startsWith: after the rebuild the wake-up line must be the first dictionary line.
        assertTrue(dict, dict.startsWith("slot_wakeup_start__WAKEUP__slot_wakeup_end\te i ch i a i g ae L r eo K ss i e s eu\n"));

        // Each command becomes one 0 to 1 transition in the list grammar, in the order given, and
        // the list dictionary follows the same order.
        host.service.setCommands("phone", "IncomingCall", Arrays.asList("받기", "거절"));
        assertTrue(host.waitForModels(20000));
        assertTrue(read(models, "lm/list.fsg").contains("TRANSITION 0 1 1.0 받기\nTRANSITION 0 1 1.0 거절\n"));
        assertTrue(read(models, "dict/list.dict").startsWith("받기\tb a T gg i\n거절\tg eo j eo L\n"));
    }

    @Test
    public void chineseGrammarsUseTheNativeToolsAndTheListCommands() throws Exception {
        // Slot-word dictionary lines are expected here with a leading space and plain words
        // without one; the last argument is the expected start of the list dictionary.
        buildsGrammarAndListCommands("zh_CN", new String[] {"张伟", "张三"}, new String[] {"相机", "笔记"},
                new String[] {" slot_contact_start__张三__slot_contact_end\tzh ang s an\n",
                        " slot_app_start__笔记__slot_app_end\tb i j i\n", "打电话\td a d ian h ua\n"},
                new String[] {"接听", "拒绝"}, "接听\tj ie t ing\n拒绝\tj v j ve\n");
    }

    @Test
    public void japaneseGrammarUsesTheNativeToolsAndTheListCommands() throws Exception {
        // The same checks as zh_CN; the Japanese readings are written in romanized kana units.
        buildsGrammarAndListCommands("ja_JP", new String[] {"山田太郎", "鈴木一郎"}, new String[] {"カメラ", "メモ帳"},
                new String[] {" slot_contact_start__鈴木一郎__slot_contact_end\ts u z u k i i ch i r o u\n",
                        " slot_app_start__メモ帳__slot_app_end\tm e m o ch o u\n", "に電話\tn i d e N w a\n"},
                new String[] {"応答", "拒否"}, "応答\to u t o u\n拒否\tk y o h i\n");
    }

    /**
     * With starred contacts and launcher apps handed to locale's pack: the grammar and dictionary
     * written on the switch to locale, then the list grammar and dictionary of two commands.
     */
    private void buildsGrammarAndListCommands(String locale, String[] contacts, String[] apps, String[] dictLines,
            String[] commands, String listDict) throws Exception {
        // apps is indexed with the contact index, so it needs at least as many entries as
        // contacts; the checks below also read contacts[1] and commands[1], so both need two or
        // more entries. Numbers run 5550100, 5550101 and so on.
        for (int i = 0; i < contacts.length; i++) {
            DeviceContacts.add(contacts[i], "555010" + i, true, 0);
            host.addLauncherApp("com.example.app" + i, apps[i]);
        }
        File models = host.installPack(locale);
        // The user data reaches the pack before the service starts, so the language switch can
        // build without a sync request.
        LanguagePack.deliverUserData(host.app, locale);

        host.initialize(client, new Bundle());
        // Here the build comes from switching language, not from a sync broadcast.
        host.service.setLanguage(locale);
        assertTrue(host.waitForModels(client, 20000));
        String fsg = read(models, "lm/svoice_wakeup.fsg");
        String dict = read(models, "dict/svoice.dict");
        for (int i = 0; i < contacts.length; i++) {
            assertTrue(contacts[i], fsg.contains(" slot_contact_start__" + contacts[i] + "__slot_contact_end\n"));
            assertTrue(apps[i], fsg.contains(" slot_app_start__" + apps[i] + "__slot_app_end\n"));
        }
        for (String line : dictLines) {
            assertTrue(dict, dict.contains(line));
        }
        assertTrue(read(models, "lm/contact.fsg").contains(" slot_contact_start__" + contacts[1] + "__slot_contact_end\n"));

        host.service.setCommands("phone", "IncomingCall", Arrays.asList(commands));
        // A build started by setCommands is awaited without a client, as in the Korean test.
        assertTrue(host.waitForModels(20000));
        assertTrue(read(models, "lm/list.fsg").contains(
                "TRANSITION 0 1 1.0 " + commands[0] + "\nTRANSITION 0 1 1.0 " + commands[1] + "\n"));
        assertTrue(read(models, "dict/list.dict").startsWith(listDict));
    }

    @Test
    public void otherChineseGrammarsUseTheirOwnToolsAndReadings() throws Exception {
        DeviceContacts.add("王明", "5550100", true, 0);
        DeviceContacts.add("陳小龍", "5550101", true, 0);
        host.addLauncherApp("com.example.photos", "相片");
        host.addLauncherApp("com.example.files", "文件");
        // Each row holds the locale, a plain dictionary line, and the expected readings of 陳小龍 and
        // 相片; zh_HK expects different readings from zh_TW and zh_SG.
        String[][] cases = {{"zh_TW", "打電話\td a d ian h ua\n", "ch en x iao l ong", "x iang p ian"},
                {"zh_HK", "打電話\td aa d in w aa\n", "c an s iu l ung", "s oeng p in"},
                {"zh_SG", "打电话\td a d ian h ua\n", "ch en x iao l ong", "x iang p ian"}};
        // All three packs are installed and given data before initialize, so each setLanguage
        // below only switches.
        for (String[] c : cases) {
            host.installPack(c[0]);
            LanguagePack.deliverUserData(host.app, c[0]);
        }
        host.initialize(client, new Bundle());
        for (String[] c : cases) {
            // installPack's return value is not kept, so the model folder is rebuilt from the pack
            // context's files dir plus the locale name.
            File models = new File(LanguagePack.context(host.app, c[0]).getFilesDir(), c[0]);
            host.service.setLanguage(c[0]);
            // The locale is the assertion message, so a timeout shows which pack failed to build.
            assertTrue(c[0], host.waitForModels(client, 20000));
            String fsg = read(models, "lm/svoice_wakeup.fsg");
            String dict = read(models, "dict/svoice.dict");
            for (String word : Arrays.asList("slot_contact_start__王明__slot_contact_end",
                    "slot_contact_start__陳小龍__slot_contact_end", "slot_app_start__相片__slot_app_end",
                    "slot_app_start__文件__slot_app_end")) {
                assertTrue(c[0] + word, fsg.contains(" " + word + "\n"));
            }
            assertTrue(dict, dict.contains(c[1]));
            assertTrue(dict, dict.contains(" slot_contact_start__陳小龍__slot_contact_end\t" + c[2] + "\n"));
            assertTrue(dict, dict.contains(" slot_app_start__相片__slot_app_end\t" + c[3] + "\n"));
            assertTrue(read(models, "lm/contact.fsg").contains(" slot_contact_start__陳小龍__slot_contact_end\n"));
        }
    }
}

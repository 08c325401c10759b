/*
 * Checks the pieces of the build directly, without the AppHost fixture: the return codes of
 * PocketSphinxHelper.syncUserData, FSGFileGenerator's expansion of slot and LIST_COMMAND lines in
 * a hand-written grammar, and PLMGenManager writing the list dictionary. Each test lays out its
 * own model folder, either in a temporary folder or in an installed pack, and reads back the exact
 * text written.
 */
package com.samsung.plmgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.providers.contacts.DeviceContacts;
import com.samsung.plmgen.asrgen.latin.FSGFileGenerator;
import com.sec.svoice.lang.LanguagePack;
import com.sec.vsf.hybrid.cmd.ConfigureCmd;
import com.sec.vsf.hybrid.recognition.pocketsphinx.PocketSphinxHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** The rules the personal grammar build rests on: the 1/0/-1 of a sync, grammar expansion and dictionary lines. */
@RunWith(RobolectricTestRunner.class)
public class PlmRulesTest {

    /**
     * A new folder for each test, removed afterwards by JUnit.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aSyncLoadsNewModelsKeepsUnchangedOnesAndFailsWithoutAPack() throws Exception {
        LanguagePack.install(app, "en_US");
        DeviceContacts.install();
        DeviceContacts.add("John Smith", "5550100", true, 0);
        PocketSphinxHelper helper = new PocketSphinxHelper(app);
        // The same command object is reused so that the second call sees data that has not changed
        // since the first.
        ConfigureCmd sync = new ConfigureCmd("en_US", 1, BuildCmd.ModelType.SVOICE, true);

        // 1 after the first build, 0 when nothing changed, 1 again once a new starred contact
        // exists, and -1 for fr_FR, whose pack was never installed.
        assertEquals(1, helper.syncUserData(sync, null));
        assertEquals(0, helper.syncUserData(sync, null));
        DeviceContacts.add("Mary Jones", "5550101", true, 0);
        assertEquals(1, helper.syncUserData(sync, null));
        assertEquals(-1, helper.syncUserData(new ConfigureCmd("fr_FR", 1, BuildCmd.ModelType.SVOICE, true), null));
    }

    @Test
    public void slotAndListCommandLinesBecomeOneLinePerItem() throws Exception {
        // The folder is named after the locale; config.txt names the grammar with a "-fsg", a tab
        // and a path, and the generator reads the template lm/a.fsg.org and writes lm/a.fsg.
        File models = tmp.newFolder("en_US");
        new File(models, "lm").mkdirs();
        Files.write(new File(models, "config.txt").toPath(), "-fsg\tlm/a.fsg\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(models, "lm/a.fsg.org").toPath(), Arrays.asList("FSG_BEGIN a",
                "TRANSITION 0 1 0.5 open agent(launchapp)", "TRANSITION 1 2 1.0 slot_app",
                "TRANSITION 0 2 0.2 slot_contact", "TRANSITION 0 2 0.3 LIST_COMMAND", "FSG_END"));
        AppInfo apps = new AppInfo(app);
        // Keys are underscored titles; the expected grammar lists Camera_Pro before Note_Pad even
        // though Note_Pad is put first.
        HashMap<String, String> titles = new HashMap<String, String>();
        titles.put("Note_Pad", "com.example.notes.Main_com.example.notes");
        titles.put("Camera_Pro", "com.example.camera.Main_com.example.camera");
        apps.syncAppHash(titles);
        BuildCmd cmd = new BuildCmd("en_US", EmbeddedEngineType.POCKETSPHINX);
        cmd.setAppInfo(apps);
        // "take photo" becomes take_photo, and each command copies the LIST_COMMAND line's states
        // 0 2 and weight 0.3.
        cmd.setCommandsList(Arrays.asList("take photo", "stop"));
        cmd.run(models);
        cmd.setIsUpdateAvailable(true);

        assertTrue(new FSGFileGenerator().generateFSGFile(cmd));
        // No contacts exist in this test, so the slot_contact line is dropped entirely instead of
        // being expanded.
        assertEquals("FSG_BEGIN a\n"
                + "TRANSITION 0 1 0.5 open agent(launchapp)\n"
                + "TRANSITION 1 2 1.0 slot_app_start__Camera_Pro__slot_app_end\n"
                + "TRANSITION 1 2 1.0 slot_app_start__Note_Pad__slot_app_end\n"
                + "TRANSITION 0 2 0.3 take_photo\n"
                + "TRANSITION 0 2 0.3 stop\n"
                + "FSG_END\n", read(new File(models, "lm/a.fsg")));
    }

    @Test
    public void dictionaryLinesKeepTheGrammarWordAndFileTheWakeUpPhrase() throws Exception {
        File models = LanguagePack.install(app, "en_US");
        Context pack = LanguagePack.context(app, "en_US");
        // The pack's plm/wakeup.txt supplies the phrase that is filed under the WAKEUP word.
        Files.write(new File(pack.getFilesDir(), "plm/wakeup.txt").toPath(), "hi galaxy".getBytes(StandardCharsets.UTF_8));
        BuildCmd cmd = new BuildCmd("en_US", EmbeddedEngineType.POCKETSPHINX);
        cmd.setModelType(BuildCmd.ModelType.LIST_COMMAND);
        cmd.setCommandsList(Arrays.asList("answer", "read message"));

        // Commands come first in the order given, with spaces turned into underscores, and the
        // wake-up line comes last.
        assertEquals(1, new PLMGenManager(pack, cmd).run());
        assertEquals("answer\tAE N S W ER\n"
                + "read_message\tR IY D M EH S AE G EH\n"
                + "slot_wakeup_start__WAKEUP__slot_wakeup_end\tHH IH G AE L AE K S Y\n",
                read(new File(models, "dict/list.dict")));
    }
}

package com.samsung.plmgen.asrgen.latin;

import android.util.Log;

import com.samsung.plmgen.AppInfo;
import com.samsung.plmgen.BuildCmd;
import com.samsung.plmgen.ContactInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Writes each FSG named by the config from its template "<fsg>.org" beside it. A template line
 * ending in a slot marker becomes one line per item, keeping the text before the marker:
 * "slot_app" gives "slot_app_start__<App_Title>__slot_app_end" for every app, "slot_contact" gives
 * "slot_contact_start__<Contact_Name>__slot_contact_end" for every contact, and "LIST_COMMAND"
 * gives every list command. With no items the line is dropped. Other lines are copied as they are.
 */
public class FSGFileGenerator {
    private static final String TAG = "FSGFileGenerator";
    private static final String APP_SLOT = "slot_app";
    private static final String CONTACT_SLOT = "slot_contact";
    private static final String COMMAND_SLOT = "LIST_COMMAND";

    private boolean mNewFsgFileCreated = false;

    public FSGFileGenerator() {
    }

    /**
     * An FSG is rewritten when an update is available, the config flag is 0 or the file is
     * missing. An FSG without a template is kept as it is. Returns false when no FSG is
     * configured, an FSG and its template are both missing, or a write fails.
     */
    public boolean generateFSGFile(BuildCmd cmd) {
        List<String> fsgFiles = new ArrayList<String>(cmd.getFsgFilesToGenerate());
        if (cmd.isOWCModelGenerationEnabled() && cmd.getOWCBuildCmd() != null) {
            fsgFiles.addAll(cmd.getOWCBuildCmd().getOWCFsgFilesToGenerate());
        }
        if (fsgFiles.isEmpty()) {
            Log.e(TAG, "No FSG file in the config");
            return false;
        }

        AppInfo appInfo = cmd.getAppInfo();
        ContactInfo contactInfo = cmd.getContactInfo();
        TreeSet<String> apps = new TreeSet<String>();
        if (appInfo != null) {
            for (String title : appInfo.getAppNames()) {
                apps.add("slot_app_start__" + title.trim().replace(" ", "_") + "__slot_app_end");
            }
        }
        TreeSet<String> contacts = new TreeSet<String>();
        if (contactInfo != null) {
            for (String name : contactInfo.getContactNames()) {
                contacts.add("slot_contact_start__" + name.trim().replace(" ", "_") + "__slot_contact_end");
            }
        }
        List<String> commands = new ArrayList<String>();
        for (String command : cmd.getCommandsList()) {
            commands.add(command.trim().replace(" ", "_"));
        }

        for (String path : fsgFiles) {
            File fsg = new File(path);
            if (fsg.exists() && !cmd.isUpdateAvailable() && cmd.getFlag() != 0) {
                continue;
            }
            File template = new File(path + ".org");
            if (!template.exists()) {
                if (fsg.exists()) {
                    continue;
                }
                Log.e(TAG, "No FSG and no template for " + path);
                return false;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(template),
                    StandardCharsets.UTF_8));
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fsg),
                            StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.endsWith(APP_SLOT)) {
                        writeSlot(writer, line, APP_SLOT, apps);
                    } else if (line.endsWith(CONTACT_SLOT)) {
                        writeSlot(writer, line, CONTACT_SLOT, contacts);
                    } else if (line.endsWith(COMMAND_SLOT)) {
                        writeSlot(writer, line, COMMAND_SLOT, commands);
                    } else {
                        writer.write(line + "\n");
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "FSG writing error : " + e.getMessage());
                return false;
            }
            Log.d(TAG, "FSG generated : " + path);
            mNewFsgFileCreated = true;
        }
        return true;
    }

    private void writeSlot(BufferedWriter writer, String line, String slot, Collection<String> items)
            throws IOException {
        String front = line.substring(0, line.length() - slot.length());
        for (String item : items) {
            writer.write(front + item + "\n");
        }
    }

    public boolean isNewFsgFileCreated() {
        return mNewFsgFileCreated;
    }
}

package com.samsung.plmgen.asrgen.latin;

import android.content.Context;
import android.util.Log;

import com.samsung.g2p.LatinG2P;
import com.samsung.plmgen.BuildCmd;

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
import java.util.List;
import java.util.TreeSet;

/**
 * Writes the dictionary of the words on the TRANSITION lines of the FSG files, one
 * "word<TAB>phones" line each, from the locale's G2P. The G2P is given the model directory as its
 * config. The wake-up word is spelt from the phrase in plm/wakeup.txt of the language pack.
 */
public class DictionaryGenerator {
    private static final String TAG = "DictionaryGenerator";
    private static final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
    private static final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";

    private final Context mContext;
    private boolean mNewDicFileGenerated = false;

    public DictionaryGenerator(Context context) {
        this.mContext = context;
    }

    /**
     * Writes the dictionary, and the OWC one when OWC generation is enabled. Returns false when no
     * dictionary is configured, an FSG cannot be read, the G2P fails (any result but 0) or a write
     * fails.
     */
    public boolean generateDictionary(BuildCmd cmd) {
        boolean ret = generate(cmd, cmd.getFsgFilesToGenerate(), cmd.getDicFileToGenerate());
        if (ret && cmd.isOWCModelGenerationEnabled() && cmd.getOWCBuildCmd() != null) {
            ret = generate(cmd, cmd.getOWCBuildCmd().getOWCFsgFilesToGenerate(),
                    cmd.getOWCBuildCmd().getOWCDicFileToGenerate());
        }
        return ret;
    }

    public boolean isNewDicFileGenerated() {
        return mNewDicFileGenerated;
    }

    /**
     * Same rule as the FSG: rewritten when an update is available, the config flag is 0 or the
     * file is missing.
     */
    private boolean generate(BuildCmd cmd, List<String> fsgFiles, String dicFile) {
        if (dicFile == null) {
            Log.e(TAG, "No dictionary in the config");
            return false;
        }
        File dic = new File(dicFile);
        if (dic.exists() && !cmd.isUpdateAvailable() && cmd.getFlag() != 0) {
            return true;
        }

        TreeSet<String> words = new TreeSet<String>();
        for (String fsg : fsgFiles) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fsg),
                    StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] tok = line.trim().split("\\s+");
                    if (tok.length >= 5 && tok[0].equals("TRANSITION")) {
                        words.add(tok[4]);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "FSG reading error : " + e.getMessage());
                return false;
            }
        }
        boolean hasWakeUp = words.remove(WAKEUPKEY);

        LatinG2P g2p = LatinG2P.getInstance(cmd.getLocale());
        String g2pCfg = cmd.getModelDir().getPath();
        ArrayList<String> output = new ArrayList<String>();
        if (!words.isEmpty() && g2p.getG2P(new ArrayList<String>(words), output, g2pCfg) != 0) {
            Log.e(TAG, "G2P error for " + cmd.getLocale());
            return false;
        }

        if (hasWakeUp) {
            // The phrase's pronunciations are filed under the wake-up key, e.g. "hi_there(2)\tp"
            // becomes WAKEUPKEY + "(2)\tp".
            String phrase = readWakeUpPhrase();
            ArrayList<String> input = new ArrayList<String>();
            ArrayList<String> wakeUpOutput = new ArrayList<String>();
            input.add(phrase);
            if (g2p.getG2P(input, wakeUpOutput, g2pCfg) != 0) {
                Log.e(TAG, "G2P error for the wake-up phrase");
                return false;
            }
            for (String line : wakeUpOutput) {
                if (line.startsWith(phrase)) {
                    output.add(WAKEUPKEY + line.substring(phrase.length()));
                }
            }
        }

        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dic),
                StandardCharsets.UTF_8))) {
            for (String line : output) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "Dictionary writing error : " + e.getMessage());
            return false;
        }
        Log.d(TAG, "Dictionary generated : " + dicFile + ", " + output.size() + " entries");
        mNewDicFileGenerated = true;
        return true;
    }

    /**
     * The phrase with spaces turned into underscores, or DUMMY_WORD when none is set.
     */
    private String readWakeUpPhrase() {
        String phrase = "";
        File file = new File(mContext.getFilesDir(), "plm" + File.separator + "wakeup.txt");
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                if (line != null) {
                    phrase = line.trim().replaceAll("\\s+", "_");
                }
            } catch (IOException e) {
                Log.e(TAG, "Wake-up phrase reading error : " + e.getMessage());
            }
        }
        return phrase.isEmpty() ? DUMMY_WORD : phrase;
    }
}

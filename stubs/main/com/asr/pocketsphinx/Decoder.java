package com.asr.pocketsphinx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PocketSphinx decoder of the vendor engine build (libEmbeddedAsr.so). It
 * recognises no speech. It loads the dictionary (-dict, lines "word phones") and the grammars
 * its config names (-fsg as model id 1, -fsg2 as id 2; with -fsg alone both ids select it), in
 * Sphinx FSG text form:
 *
 *   FSG_BEGIN name, NUM_STATES n, START_STATE s, FINAL_STATE f,
 *   TRANSITION from to prob [word [tag(value) ...]], FSG_END
 *
 * A word is one token (spaces written '_'); a slot word reads slot_x_start__Value__slot_x_end;
 * the tokens after the word are tags. A word without a dictionary entry can't be said, so its
 * transition is left out. Audio is cut into 10 ms frames (160 samples at 16 kHz); a frame whose
 * RMS level exceeds SPEECH_RMS counts as speech. When the utterance had speech, the hypothesis is
 * the most probable complete path from the start to the final state of the active grammar (ties
 * go to the transition listed first), so a grammar of one command yields that command. Its
 * confidence is the share of speech frames in the utterance, and its NLU string lists the tags
 * of the path in order, a slot word giving x(Value); each word's own tags are followed by those
 * the NLU rules (-rnlu, lines "word<TAB>tags", optional) give that word.
 * isInitialized needs the -hmm directory, the dictionary and the grammars.
 */
public class Decoder {

    private static final int FRAME_SIZE = 160;
    private static final double SPEECH_RMS = 300.0;
    private static final Pattern SLOT = Pattern.compile("slot_(.+?)_start__(.*)__slot_\\1_end");

    private final HashMap<String, String> mDict = new HashMap<String, String>();
    private final HashMap<String, String> mNluRules = new HashMap<String, String>();
    private final HashMap<Integer, List<Transition>> mPaths = new HashMap<Integer, List<Transition>>();
    private boolean mInitialized;
    private List<Transition> mActivePath;
    private int mFrames;
    private int mSpeechFrames;

    private static class Transition {
        int from;
        int to;
        double prob;
        String word;
        List<String> tags;
    }

    public Decoder(Config config) {
        String hmm = config.getString("-hmm");
        String fsg = config.getString("-fsg");
        String fsg2 = config.getString("-fsg2");
        mInitialized = hmm != null && new File(hmm).exists()
                && loadDict(config.getString("-dict"))
                && loadFsg(1, fsg)
                && loadFsg(2, fsg2 != null ? fsg2 : fsg)
                && loadNluRules(config.getString("-rnlu"));
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Selects the grammar of the model id: 0 on success, -1 for an id without a grammar.
     */
    public int setFsg(int modelId) {
        if (!mPaths.containsKey(modelId)) {
            return -1;
        }
        mActivePath = mPaths.get(modelId);
        return 0;
    }

    public void startUtt() {
        mFrames = 0;
        mSpeechFrames = 0;
    }

    /**
     * The counts stay readable until the next startUtt.
     */
    public void endUtt() {
    }

    /**
     * Counts the frames of the first nSamples samples and those of them that are speech; returns
     * the number of frames. Every frame counts, whether searched or not.
     */
    public int processRaw(short[] data, long nSamples, boolean noSearch, boolean fullUtt) {
        int n = (int) Math.min(nSamples, data.length);
        int frames = 0;
        for (int off = 0; off < n; off += FRAME_SIZE) {
            int end = Math.min(n, off + FRAME_SIZE);
            double sum = 0;
            for (int i = off; i < end; i++) {
                sum += (double) data[i] * data[i];
            }
            if (Math.sqrt(sum / (end - off)) > SPEECH_RMS) {
                mSpeechFrames++;
            }
            mFrames++;
            frames++;
        }
        return frames;
    }

    public Hypothesis getHyp() {
        if (!isSpeechHeard()) {
            return new Hypothesis("", 0f, "", "");
        }
        StringBuilder words = new StringBuilder();
        StringBuilder phones = new StringBuilder();
        StringBuilder tags = new StringBuilder();
        for (Transition t : mActivePath) {
            if (t.word != null) {
                append(words, t.word);
                append(phones, mDict.get(t.word));
                Matcher m = SLOT.matcher(t.word);
                if (m.matches()) {
                    append(tags, m.group(1) + "(" + m.group(2) + ")");
                }
            }
            for (String tag : t.tags) {
                append(tags, tag);
            }
            if (t.word != null && mNluRules.containsKey(t.word)) {
                append(tags, mNluRules.get(t.word));
            }
        }
        return new Hypothesis(words.toString(), getSpeechShare(), phones.toString(), tags.toString());
    }

    /**
     * The confidence of the slot (personal) word: the speech share when the path has one.
     */
    public float getSlotConfs() {
        return hasSlot() == 1 ? getSpeechShare() : 0f;
    }

    /**
     * The grammar's probability of the path.
     */
    public float getGramConfs() {
        if (!isSpeechHeard()) {
            return 0f;
        }
        double p = 1.0;
        for (Transition t : mActivePath) {
            p *= t.prob;
        }
        return (float) p;
    }

    /**
     * 1 when the path holds a slot word, else 0.
     */
    public int hasSlot() {
        if (isSpeechHeard()) {
            for (Transition t : mActivePath) {
                if (t.word != null && SLOT.matcher(t.word).matches()) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public void delete() {
        mPaths.clear();
        mDict.clear();
        mNluRules.clear();
        mActivePath = null;
        mInitialized = false;
    }

    private boolean isSpeechHeard() {
        return mActivePath != null && mSpeechFrames > 0;
    }

    private float getSpeechShare() {
        return mFrames == 0 ? 0f : (float) mSpeechFrames / mFrames;
    }

    private static void append(StringBuilder sb, String s) {
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(s);
    }

    private static List<String> readLines(String path) {
        if (path == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            System.err.println("Decoder: cannot read " + path + ": " + e);
            return null;
        }
        return lines;
    }

    /**
     * Dictionary lines are a word and its phones; alternatives "word(2)" share the word.
     */
    private boolean loadDict(String path) {
        List<String> lines = readLines(path);
        if (lines == null) {
            return false;
        }
        for (String line : lines) {
            String[] tok = line.split("\\s+", 2);
            if (tok.length == 2) {
                String word = tok[0].replaceAll("\\([0-9]+\\)$", "");
                if (!mDict.containsKey(word)) {
                    mDict.put(word, tok[1].trim());
                }
            }
        }
        return true;
    }

    /**
     * NLU rule lines are a grammar word and its tags, separated by a tab; no file is fine.
     */
    private boolean loadNluRules(String path) {
        List<String> lines = path == null ? new ArrayList<String>() : readLines(path);
        if (lines == null) {
            return false;
        }
        for (String line : lines) {
            String[] tok = line.split("\t", 2);
            if (tok.length == 2) {
                mNluRules.put(tok[0].trim(), tok[1].trim());
            }
        }
        return true;
    }

    private boolean loadFsg(int modelId, String path) {
        List<String> lines = readLines(path);
        if (lines == null) {
            return false;
        }
        Integer start = null;
        Integer end = null;
        List<Transition> arcs = new ArrayList<Transition>();
        try {
            for (String line : lines) {
                String[] tok = line.split("\\s+");
                if (tok[0].equals("START_STATE") || tok[0].equals("S")) {
                    start = Integer.parseInt(tok[1]);
                } else if (tok[0].equals("FINAL_STATE") || tok[0].equals("F")) {
                    end = Integer.parseInt(tok[1]);
                } else if (tok[0].equals("TRANSITION") || tok[0].equals("T")) {
                    Transition t = new Transition();
                    t.from = Integer.parseInt(tok[1]);
                    t.to = Integer.parseInt(tok[2]);
                    t.prob = Double.parseDouble(tok[3]);
                    t.word = tok.length > 4 ? tok[4] : null;
                    t.tags = tok.length > 5 ? Arrays.asList(tok).subList(5, tok.length) : new ArrayList<String>();
                    if (t.prob > 0 && (t.word == null || mDict.containsKey(t.word))) {
                        arcs.add(t);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.err.println("Decoder: bad grammar " + path + ": " + e);
            return false;
        }
        if (start == null || end == null) {
            System.err.println("Decoder: grammar " + path + " lacks a start or final state");
            return false;
        }
        mPaths.put(modelId, bestPath(arcs, start, end));
        return true;
    }

    /**
     * Dijkstra over the states with cost -ln(prob); null when the final state can't be reached.
     */
    private static List<Transition> bestPath(List<Transition> arcs, int start, int end) {
        HashMap<Integer, Double> cost = new HashMap<Integer, Double>();
        HashMap<Integer, Transition> via = new HashMap<Integer, Transition>();
        HashSet<Integer> done = new HashSet<Integer>();
        cost.put(start, 0.0);
        while (true) {
            Integer state = null;
            for (Map.Entry<Integer, Double> e : cost.entrySet()) {
                if (!done.contains(e.getKey()) && (state == null || e.getValue() < cost.get(state))) {
                    state = e.getKey();
                }
            }
            if (state == null) {
                return null;
            }
            if (state == end) {
                break;
            }
            done.add(state);
            for (Transition t : arcs) {
                if (t.from == state && !done.contains(t.to)) {
                    double c = cost.get(state) + Math.max(0.0, -Math.log(t.prob));
                    Double old = cost.get(t.to);
                    if (old == null || c < old) {
                        cost.put(t.to, c);
                        via.put(t.to, t);
                    }
                }
            }
        }
        LinkedList<Transition> path = new LinkedList<Transition>();
        for (int s = end; s != start; ) {
            Transition t = via.get(s);
            path.addFirst(t);
            s = t.from;
        }
        return path;
    }
}

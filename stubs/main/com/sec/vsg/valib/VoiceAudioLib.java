package com.sec.vsg.valib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's native voice audio library behind
 * com.sec.vsg.voiceframework.process.BaseAudioProcess (noise level, end-point detection, noise
 * suppression). Plain DSP in Java: each handle tracks the energy of the frames it is given (dB of
 * the mean square, +1 so that silence is 0 dB) and a noise floor that drops at once to a quieter
 * frame and rises slowly towards louder ones. A frame is speech when it is SPEECH_MARGIN_DB over
 * the floor and at least SPEECH_MIN_DB loud. Noise suppression passes the audio through unchanged.
 */
public class VoiceAudioLib {
    private static final double SPEECH_MARGIN_DB = 12;
    private static final double SPEECH_MIN_DB = 30;
    private static final double FLOOR_START_DB = 30;
    /** Share of the distance the floor moves up per frame (about 4 s for 10 ms frames). */
    private static final double FLOOR_RISE = 0.005;
    /** Share of the distance the environment level moves per frame. */
    private static final double LEVEL_SMOOTHING = 0.05;

    private static final VoiceAudioLib sInstance = new VoiceAudioLib();

    private final Map<Long, Tracker> mTrackers = new HashMap<Long, Tracker>();
    private long mNextId = 1;

    private static class Tracker {
        double floor = FLOOR_START_DB;
        double level = FLOOR_START_DB;

        /** Returns the frame energy in dB, after updating floor and level with it. */
        double update(short[] audio, int size) {
            double sum = 0;
            for (int i = 0; i < size; i++) {
                sum += (double) audio[i] * audio[i];
            }
            double db = 10 * Math.log10(sum / Math.max(size, 1) + 1);
            floor = (db < floor) ? db : floor + (db - floor) * FLOOR_RISE;
            level += (db - level) * LEVEL_SMOOTHING;
            return db;
        }
    }

    public static VoiceAudioLib getInstance() {
        return sInstance;
    }

    private synchronized long create() {
        long id = mNextId++;
        mTrackers.put(id, new Tracker());
        return id;
    }

    private synchronized void free(long id) {
        mTrackers.remove(id);
    }

    // Environment noise

    public long initializeENV() {
        return create();
    }

    /** Returns the noise floor (dB) after this frame. */
    public synchronized int processENVFrame(long id, short[] audio, int size) {
        Tracker t = mTrackers.get(id);
        if (t == null) {
            return 0;
        }
        t.update(audio, size);
        return (int) Math.round(t.floor);
    }

    /** Returns the smoothed environment level (dB). */
    public synchronized int getEnvResultValue(long id) {
        Tracker t = mTrackers.get(id);
        return (t == null) ? 0 : (int) Math.round(t.level);
    }

    public void freeMemoryDoENV(long id) {
        free(id);
    }

    // End-point detection

    public long initializeEPD() {
        return create();
    }

    public synchronized void resetEPD(long id) {
        if (mTrackers.containsKey(id)) {
            mTrackers.put(id, new Tracker());
        }
    }

    /** Returns 1 for a speech frame, 0 for silence. */
    public synchronized int processEPDFrame(long id, short[] audio, int size) {
        Tracker t = mTrackers.get(id);
        if (t == null) {
            return 0;
        }
        double floor = t.floor;
        double db = t.update(audio, size);
        return (db >= SPEECH_MIN_DB && db >= floor + SPEECH_MARGIN_DB) ? 1 : 0;
    }

    public void freeMemoryDoEPD(long id) {
        free(id);
    }

    // Noise suppression

    public long initializeNS() {
        return create();
    }

    /** Leaves the frame as it is. */
    public synchronized int processNSFrame(long id, short[] audio, int size) {
        return 0;
    }

    public void freeMemoryDoNS(long id) {
        free(id);
    }
}

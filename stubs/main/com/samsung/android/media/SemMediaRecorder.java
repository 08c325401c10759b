package com.samsung.android.media;

/**
 * Stand-in for the device vendor's MediaRecorder.semGetInputSource, a hidden method the stock
 * MediaRecorder lacks. Maps a source to the vendor's input path: 6 to 18 (the stereo path), 7 to
 * 19; other sources are returned unchanged.
 */
public class SemMediaRecorder {
    public static int semGetInputSource(int source) {
        if (source == 6) {
            return 18;
        }
        if (source == 7) {
            return 19;
        }
        return source;
    }
}

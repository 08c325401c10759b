/*
 * Wraps the library's noise suppressor as a BaseAudioProcess. The constructor takes a handle, and
 * processUnit runs processNSFrame on each 10 ms frame, which process then copies back over the
 * caller's samples. Without the library, or after destroy, frames pass through unchanged.
 */
package com.sec.vsg.voiceframework;

import com.sec.vsg.voiceframework.process.BaseAudioProcess;
import com.sec.vsg.voiceframework.process.ProcessLOGS;

/**
 * Noise suppression, in place on the buffer given to process.
 */
public class NoiseReduction extends BaseAudioProcess {
    private static final String TAG = NoiseReduction.class.getSimpleName();

    public enum Mode {
        DEFAULT
    }

    public NoiseReduction(Mode mode, int channel, int pcmSamplerate) {
        super(mode, channel, pcmSamplerate);

        if (null != VALib) {
            getMode(mode);
            id = VALib.initializeNS();
            ProcessLOGS.info(TAG, "NS initialized");
        }
    }

    @Override
    protected int processUnit(short[] audio, int sizeInShort) {
        int result = 0;
        if (null != VALib && -1 != id) {
            result = VALib.processNSFrame(id, audio, sizeInShort);
        }
        return result;
    }

    @Override
    public void destroy() {
        ProcessLOGS.info(TAG, "NS destroy()");
        long tmpId = id;
        // Cleared first, so no call after destroy uses the freed handle.
        id = -1;
        if (null != VALib && -1 != tmpId) {
            VALib.freeMemoryDoNS(tmpId);
        }
    }
}

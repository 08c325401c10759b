/*
 * Wraps the library's end-point detector as a BaseAudioProcess. The constructor takes a detector
 * handle, and processUnit hands each 10 ms frame that process cuts to processEPDFrame; the largest
 * frame result decides the buffer. With no library, or once destroy has run, every call does
 * nothing and process returns 0.
 */
package com.sec.vsg.voiceframework;

import com.sec.vsg.voiceframework.process.BaseAudioProcess;
import com.sec.vsg.voiceframework.process.ProcessLOGS;

/**
 * End-point detection: process returns a value above 0 when the buffer holds speech, 0 for
 * silence.
 */
public class EndPointDetector extends BaseAudioProcess {
    private static final String TAG = EndPointDetector.class.getSimpleName();

    public enum Mode {
        DEFAULT
    }

    public EndPointDetector(Mode mode, int channel, int pcmSamplerate) {
        super(mode, channel, pcmSamplerate);

        if (null != VALib) {
            getMode(mode);
            id = VALib.initializeEPD();
            ProcessLOGS.info(TAG, "EPD initialized");
        }
    }

    /** Forgets the noise heard so far. */
    public void reset() {
        if (null != VALib && -1 != id) {
            VALib.resetEPD(id);
        }
    }

    @Override
    protected int processUnit(short[] audio, int sizeInShort) {
        int result = 0;
        if (null != VALib && -1 != id) {
            result = VALib.processEPDFrame(id, audio, sizeInShort);
        }
        return result;
    }

    @Override
    public void destroy() {
        ProcessLOGS.info(TAG, "EPD destroy()");
        long tmpId = id;
        // The handle is cleared before it is freed, so a later process, reset or second destroy
        // sees -1 and never reaches the library with the freed handle.
        id = -1;
        if (null != VALib && -1 != tmpId) {
            VALib.freeMemoryDoEPD(tmpId);
        }
    }
}

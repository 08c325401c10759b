package com.sec.svoice.api;

import java.util.Properties;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): the receiver of the results the
 * server sends for a call. SVoice calls it from its own reader thread, in the order the server sent
 * the results.
 */
public abstract class SVoiceSentinel {

    /** Result of prepare2. Without an "err" property the prepare succeeded. */
    public abstract void resultPrepare(int type, Properties props);

    /** Recognition result: utterance, utteranceid, islast ("false" for a partial result). */
    public abstract void resultASR(int type, Properties props);

    /** Understanding result: "result" holds the answer JSON, plus status. */
    public abstract void resultNLU(int type, Properties props);

    /**
     * Understanding result with server speech: the answer (empty after the first chunk), and one
     * chunk of the audio asked for in prepare2's tts "accept", with audioProps "islast".
     */
    public abstract void resultNLU(int nluType, Properties nluProps, int audioType,
            Properties audioProps, byte[] data);

    /** Result of nlgRequest: err "0", result, status, spokenText. */
    public abstract void resultNLG(int err, Properties props);
}

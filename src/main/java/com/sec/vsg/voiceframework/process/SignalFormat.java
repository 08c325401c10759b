package com.sec.vsg.voiceframework.process;

/**
 * Sample layout conversions.
 */
public class SignalFormat {
    /**
     * Takes one channel (0 = first) of interleaved stereo: out[i] = in[2 * i + channel].
     */
    public static void parseStereoToMono(short[] in, short[] out, int outLen, int channel) {
        for (int i = 0; i < outLen; i++) {
            out[i] = in[2 * i + channel];
        }
    }
}

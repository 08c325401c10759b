package com.sec.vsf.hybrid.recognition;

/**
 * Where recognition runs: on the device only, or on the device alongside a server. Both paths
 * use the embedded engines; only a path with a server needs the Speex encoder.
 */
public enum RecognitionPath {
    EMBEDDED,
    HYBRID_PARALLEL
}

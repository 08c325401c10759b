package com.samsung.vsf.core.framework;

/**
 * Receives the audio an engine streams out. A null buffer with isLastBuffer set marks the end of
 * speech.
 */
public interface AudioSink {
    void addBuffer(byte[] buffer, int offset, int size, boolean isLastBuffer);

    void audiobufferSavedInFile(String filePath);
}

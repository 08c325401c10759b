package com.samsung.android.voicerecognition;

/**
 * Receives the audio WakeupAudio gets from the wake-up audio service.
 */
public interface WakeupAudioListener {
    /**
     * @param status     0 for audio; otherwise an error code, with a null buffer
     * @param samples    16-bit samples
     * @param length     samples in the buffer
     * @param speechType non-zero when the service heard speech in the buffer
     */
    void onReceiveData(int status, short[] samples, int length, int speechType);

    void onRMSChanged(int rmsdB);
}

package com.samsung.android.voicerecognition;

import com.samsung.android.voicerecognition.IWakeupAudioListener;

interface IVoiceWakeupAudioService {
    void prepareToSend(IWakeupAudioListener l);
    void start(IWakeupAudioListener l, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, boolean enableNS, boolean enableDRC, boolean enableSeamless, boolean enableAudioSurgery);
    void done(IWakeupAudioListener l);
    void cancel(IWakeupAudioListener l);
}

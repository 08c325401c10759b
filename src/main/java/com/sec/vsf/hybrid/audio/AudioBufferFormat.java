package com.sec.vsf.hybrid.audio;

/**
 * Defines the audio format handled by SHL.
 *
 */
public enum AudioBufferFormat
{
    PCM_RAW, // No pre-processing has been made to the audio buffer.
    PCM_NS,  // Noise Suppression has been applied to the audio buffer.
    SPEEX    // The audio buffer has been encoded with SPEEX encoder.
    
}

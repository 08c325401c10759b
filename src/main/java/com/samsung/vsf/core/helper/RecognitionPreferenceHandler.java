/*
 * Holds one client's recognition, audio, ASR and mode settings. The constructor fills in defaults,
 * some of them int codes taken from SVConstants enums. overrideRecognitionPreferences then
 * replaces only the settings whose keys appear in a Bundle. The getters return the current values
 * with no further checks.
 */
package com.samsung.vsf.core.helper;

import android.os.Bundle;

import com.samsung.vsf.shared.constants.SVConstants;
import com.samsung.vsf.shared.logging.VSFLog;

/**
 * RecognitionPreferenceHandler handles the following preferences
 * seamless
 * start_tone
 * epd_timeout
 * embedded_enabled
 * set_language 
 * 
 */
public class RecognitionPreferenceHandler {
    private String TAG = RecognitionPreferenceHandler.class.getName();

    // Recognition Settings
    private boolean mSeamlessState;
    private boolean mStartTone;
    /**
     * Defaults to 0.7f; the unit is set by whoever reads it, and no range is enforced.
     */
    private float mEpdTimeout;
    private boolean mEmbeddedEnabled;

    /**
     * Null means no language was chosen; it stays null unless an override supplies a string.
     */
    private String mSetLanguage;
 
    // Audio properties
    private int mAudioSource;
    private int mAudioSampleRate;
    private int mAudioChannel;
    private int mAudioFormat;
    private boolean mAudioRecordingNeeded;
    private boolean mAudioEncodingNeeded;
    private boolean mAudioRMSNeeded;
    private boolean mAudioBufferNeeded;
    private boolean mAudioEpdNeeded;
    private boolean mAudioNSNeeded;
    
    // ASR parameters
    private boolean mPartialASRResultNeeded;
    
    // Client Mode
    private int mClientMode;
    
    // Input Mode
    private int mInputMode;

    /**
     * Sets the default recognition preferences.
     */
    public RecognitionPreferenceHandler() {
        VSFLog.info(TAG, ": DefaultRecognitionHandler()");
        // Recognition Settings
        mSeamlessState = false ;
        mStartTone = true ;
        mEpdTimeout = 0.7f ;
        mEmbeddedEnabled = true ;
        mSetLanguage = null ;

        // Audio properties
        mAudioSource = SVConstants.RecognitionConfig.AudioSource.VOICE_RECOGNITION.getIntValue() ;
        // Audio settings are stored as the enum's int codes, so a Bundle override must supply an
        // Integer in that same encoding.
        mAudioSampleRate = SVConstants.RecognitionConfig.AudioSampleRate.SAMPLE_16K_HZ.getIntValue();
        mAudioChannel = SVConstants.RecognitionConfig.AudioChannel.MONO.getIntValue();
        mAudioFormat = SVConstants.RecognitionConfig.AudioFormat.ENCODING_PCM_16BIT.getIntValue();
        // By default every processing flag is on except RMS.
        mAudioRecordingNeeded = true;
        mAudioEncodingNeeded = true;
        mAudioRMSNeeded = false;
        mAudioBufferNeeded = true;
        mAudioEpdNeeded = true;
        mAudioNSNeeded = true;
        
        // ASR parameters
        mPartialASRResultNeeded = false;
        
        // Client Mode
        mClientMode = SVConstants.RecognitionConfig.ClientMode.GLOBAL_MODE.getIntValue();
        
        // Input Mode
        mInputMode = SVConstants.RecognitionConfig.InputMode.ASR_NLU_TTS.getIntValue();
    }
    
    /**
    * For asr preference
    * @param recognitionPrefs asr preferences
    * @throws ClassCastException if a preference value has an unexpected type
    */
    public void overrideRecognitionPreferences(Bundle recognitionPrefs)
            throws ClassCastException {
        VSFLog.debug(TAG, ": overrideRecognitionPreferences ");
        // A null Bundle leaves every setting at its current value.
        if (recognitionPrefs != null) {
           // Only keys that are present change a field; for example, {"start_tone": false, "foo":
           // 1} sets mStartTone to false and ignores "foo".
           for (String recognitionPref : recognitionPrefs.keySet()){
                 VSFLog.debug(TAG, ": overrideRecognitionPreferences recognitionPref" + recognitionPref);
               switch (recognitionPref) {
                   case "seamless_state":
                       // Each value is cast and then unboxed. A wrong type throws
                       // ClassCastException, and a key mapped to null throws NullPointerException.
                       // Fields set before the failure keep their new values, and Bundle does not
                       // promise a key order.
                       mSeamlessState = (Boolean)recognitionPrefs.get("seamless_state");
                       break;
                   case "start_tone":
                       mStartTone = (Boolean)recognitionPrefs.get("start_tone");
                       break;
                   case "epd_timeout":
                       // The value must be a boxed Float: putFloat("epd_timeout", 1.2f) sets 1.2,
                       // while a value stored with putDouble throws ClassCastException.
                       mEpdTimeout = (Float)recognitionPrefs.get("epd_timeout");
                       break;
                   case "embedded_enabled":
                       mEmbeddedEnabled = (Boolean)recognitionPrefs.get("embedded_enabled");
                       break;
                   case "set_language":
                       // Unlike the boxed fields, a null value here is accepted and resets the
                       // language to null.
                       mSetLanguage = (String)recognitionPrefs.get("set_language");
                       break;
                   case "audio_source":
                       // The Integer cases store any int without checking it against the
                       // SVConstants codes.
                       mAudioSource = (Integer)recognitionPrefs.get("audio_source");
                       break;
                   case "audio_sample_rate":
                       mAudioSampleRate = (Integer)recognitionPrefs.get("audio_sample_rate");
                       break;
                   case "audio_channel":
                       mAudioChannel = (Integer)recognitionPrefs.get("audio_channel");
                       break;
                   case "audio_format":
                       mAudioFormat = (Integer)recognitionPrefs.get("audio_format");
                       break;
                    case "audio_recording_needed":
                        mAudioRecordingNeeded = (Boolean)recognitionPrefs.get("audio_recording_needed");
                        break;
                    case "audio_encoding_needed":
                        mAudioEncodingNeeded = (Boolean)recognitionPrefs.get("audio_encoding_needed");
                        break;
                    case "audio_rms_needed":
                        mAudioRMSNeeded = (Boolean)recognitionPrefs.get("audio_rms_needed");
                        break;
                    case "audio_buffer_needed":
                        mAudioBufferNeeded = (Boolean)recognitionPrefs.get("audio_buffer_needed");
                        break;
                    // The keys must match exactly as written, including "epd_needed" and
                    // "noise_supression", which differ from their field names.
                    case "epd_needed":
                        mAudioEpdNeeded = (Boolean)recognitionPrefs.get("epd_needed");
                        break;
                    case "noise_supression":
                        mAudioNSNeeded = (Boolean)recognitionPrefs.get("noise_supression");
                        break;
                    case "partial_asr_result":
                        mPartialASRResultNeeded = (Boolean)recognitionPrefs.get("partial_asr_result");
                        break;
                    case "client_mode":
                        mClientMode = (Integer)recognitionPrefs.get("client_mode");
                        break;
                    case "input_mode":
                        mInputMode = (Integer)recognitionPrefs.get("input_mode");
                        break;
                   // Unknown keys are skipped silently, so a misspelled key leaves the default in
                   // place.
                   default:
                       break;
                }
            }
        }
    }

    /**
     * @return the mAudioEncodingNeeded
     */
    public boolean isAudioEncodingNeeded() {
        return mAudioEncodingNeeded;
    }

    /**
     * @return the mSeamlessState
     */
    public boolean isSeamlessState() {
        return mSeamlessState;
    }

    /**
     * @return the mStartTone
     */
    public boolean isStartTone() {
        return mStartTone;
    }

    /**
     * @return the mEpdTimeout
     */
    public float getEpdTimeout() {
        // Returns the stored value unchanged, whether it is the 0.7f default or the last override.
        return mEpdTimeout;
    }

    /**
     * @return the mEmbeddedEnabled
     */
    public boolean isEmbeddedEnabled() {
        return mEmbeddedEnabled;
    }

    /**
     * @return the mSetLanguage
     */
    public String getLanguage() {
        // May return null when no language was set or an override passed null.
        return mSetLanguage;
    }

    /**
     * @return the mAudioSource
     */
    public int getAudioSource() {
        return mAudioSource;
    }

    /**
     * @return the mAudioSampleRate
     */
    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    /**
     * @return the mAudioChannel
     */
    public int getAudioChannel() {
        return mAudioChannel;
    }

    /**
     * @return the mAudioFormat
     */
    public int getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * @return the mAudioRecordingNeeded
     */
    public boolean isAudioRecordingNeeded() {
        return mAudioRecordingNeeded;
    }

    /**
     * @return the mAudioRMSNeeded
     */
    public boolean isAudioRMSNeeded() {
        return mAudioRMSNeeded;
    }

    /**
     * @return the mAudioBufferNeeded
     */
    public boolean isAudioBufferNeeded() {
        return mAudioBufferNeeded;
    }

    /**
     * @return the mAudioEpdNeeded
     */
    public boolean isAudioEpdNeeded() {
        return mAudioEpdNeeded;
    }

    /**
     * @return the mAudioNSNeeded
     */
    public boolean isAudioNSNeeded() {
        return mAudioNSNeeded;
    }

    /**
     * @return the mPartialASRResultNeeded
     */
    public boolean isPartialASRResultNeeded() {
        return mPartialASRResultNeeded;
    }

    /**
     * @return the mClientMode
     */
    public int getClientMode() {
        // Returns the raw int code, to be compared with SVConstants ClientMode getIntValue values;
        // the default is GLOBAL_MODE.
        return mClientMode;
    }

    /**
     * @return the mInputMode
     */
    public int getInputMode() {
        // Returns the raw int code; the default is the ASR_NLU_TTS code.
        return mInputMode;
    }
}

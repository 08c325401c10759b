/*
 * Plays short raw audio resources as tones through AudioTrack, one at a time. play marks the
 * player busy and posts PLAY to a PlaybackHandler on the caller's looper. playInternal then loads
 * the resource into a static AudioTrack, cached per resource id, starts it and polls the playback
 * head with WAIT_FOR_STOP messages until every sample has played. Start and stop events reach an
 * optional Listener through a separate NotificationHandler. cleanup clears the busy flag, stops
 * the current track and drops both handler references; it runs at the end of a tone, on reset, on
 * failure and before a new tone replaces a busy one.
 */
package com.samsung.vsf.core.framework;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.samsung.vsf.utils.DeviceInfoUtils;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Player for the tones
 */

public class TonePlayer {

    /**
     * Callbacks run on the looper of the thread that called play, because NotificationHandler is
     * built there. onStarted receives the AudioTrack session id.
     */
    interface Listener {
        void onStarted(int sessionId);

        void onStopped();
    }

    private static final String TAG = TonePlayer.class.getSimpleName();
    /**
     * Volatile so that isBusy sees the flag from any thread. It is true from play until cleanup.
     */
    private volatile boolean busy;
    private static TonePlayer Instance;
    private AudioTrack audioTrack;
    private PlaybackHandler toneHandler;
    private NotificationHandler notificationHandler;
    /**
     * Holds tracks that reached STATE_INITIALIZED, keyed by resource id and never removed, so
     * replaying a tone skips reading the resource. mTotalSamplesArray holds the matching sample
     * counts.
     */
    private SparseArray<AudioTrack> mAudioTrackArray = new SparseArray<AudioTrack>();
    private SparseIntArray mTotalSamplesArray = new SparseIntArray();
    /**
     * Sample count of the tone now playing. WAIT_FOR_STOP compares it with the playback head to
     * decide when the tone is done.
     */
    private int totalSamples;
    private int toneResourceId;

    private TonePlayer() {
    }

    public static TonePlayer getInstance() {
        if (Instance == null) {
            synchronized (TonePlayer.class) {
                if (Instance == null) {
                    Instance = new TonePlayer();
                }
            }
        }
        return Instance;
    }

    public void play(final int toneResourceId) {
        play(null, toneResourceId);
    }

    public void play(final Listener listener, final int soundResourceId) {

        // Starting a tone while another is playing stops the old one first, and the old listener
        // gets no onStopped call.
        if (busy) {
            SVoiceLog.info(TAG, "TonePlayer in BUSY state so cleaning it up.");
            cleanup();
        }

        SVoiceLog.debug(TAG, "Playing Tone:" + soundResourceId);
        busy = true;

        this.toneResourceId = soundResourceId;

        // With no listener, notificationHandler stays null (an earlier cleanup already cleared
        // it), so no events are sent.
        if (listener != null)
            notificationHandler = new NotificationHandler(listener);

        // The no-argument Handler binds to the calling thread's Looper. play must therefore run on
        // a thread that has one, and playInternal and the polling run on that same thread.
        toneHandler = new PlaybackHandler();
        if (DeviceInfoUtils.isBluetoothAudioOn()) {
            // When Bluetooth audio is on, the start is delayed by 100 ms.
            toneHandler.sendEmptyMessageDelayed(PlaybackHandler.PLAY, 100);
        } else {
            toneHandler.sendEmptyMessage(PlaybackHandler.PLAY);
        }
    }

    private void playInternal() {
        InputStream inputStream = null;
        AssetFileDescriptor fileDescriptor = null;

        int streamType = AudioManager.STREAM_MUSIC;
        int sampleRate = 22050; //Assuming the default sample rate of 22050Hz
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int playerBufferSize;
        int bufferSize = 44100 * 1000;
        // one second of 16-bit mono audio at 22050Hz
        int totalBuffer = bufferSize / 1000;
        byte[] soundData = new byte[totalBuffer];

        int bytesRead, currentIndex = 0;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bytePerSample = 2;


        try {

            AudioTrack cachedAudioTrack = mAudioTrackArray.get(toneResourceId);

            if (cachedAudioTrack == null) {
                fileDescriptor = VoiceFrameworkService.getSerivceContext().getResources().openRawResourceFd(toneResourceId);
                inputStream = fileDescriptor.createInputStream();

                // Reads until end of stream or until the buffer is full. The read comes before the
                // length check, so on a full buffer it reads 0 bytes and the check ends the loop.
                // Any data past 44100 bytes is dropped.
                while ((bytesRead = inputStream.read(soundData, currentIndex, soundData.length - currentIndex)) != -1 && soundData.length != currentIndex)
                    currentIndex += bytesRead;

                // Each 16-bit sample takes two bytes. For example, an 8820-byte resource gives
                // 4410 samples, which is 0.2 s at 22050 Hz.
                totalSamples = currentIndex / bytePerSample;
                SVoiceLog.debug(TAG, "[LatencyCheck] AudioTrack totalSamples = " + totalSamples);

                int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                // A static track needs a buffer at least as large as the data written into it,
                // even when the tone is shorter than the minimum size.
                playerBufferSize = Math.max(minBufferSize, currentIndex);

                if (!DeviceInfoUtils.isBluetoothAudioOn()) {
                    SVoiceLog.info(TAG, "TonePlayer Normal Audiotrack : " + Thread.currentThread());
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, playerBufferSize, AudioTrack.MODE_STATIC);
                } else {
                    SVoiceLog.debug(TAG, "TonePlayer BT Audiotrack");
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, playerBufferSize, AudioTrack.MODE_STATIC);
                    audioTrack.setVolume(1.0f);
                }

                SVoiceLog.debug(TAG, "[LatencyCheck] create AudioTrack instance");
                // In MODE_STATIC the whole tone is written once, before play.
                audioTrack.write(soundData, 0, currentIndex);

                // Only initialized tracks are cached, so a track that failed to initialize is
                // rebuilt on the next request for that tone.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrackArray.put(toneResourceId, audioTrack);
                    mTotalSamplesArray.put(toneResourceId, totalSamples);
                }
            } else {
                audioTrack = cachedAudioTrack;
                totalSamples = mTotalSamplesArray.get(toneResourceId);
            }

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
                SVoiceLog.debug(TAG, "[LatencyCheck] audioTrack.play()");
                int audioSession = audioTrack.getAudioSessionId();

                if (notificationHandler != null)
                    notificationHandler.obtainMessage(NotificationHandler.STARTED, audioSession, 0).sendToTarget();

                // Starts the polling loop. toneHandler is null here if cleanup has already run.
                if (toneHandler != null)
                    toneHandler.sendEmptyMessage(PlaybackHandler.WAIT_FOR_STOP);
            } else {
                if (notificationHandler != null)
                    notificationHandler.obtainMessage(NotificationHandler.STOPPED).sendToTarget();
                cleanup();
            }

        } catch (IOException ioe) {
            SVoiceLog.warn(TAG, "IOException : " + ioe.getMessage());

            if (notificationHandler != null)
                notificationHandler.obtainMessage(NotificationHandler.STOPPED).sendToTarget();

            cleanup();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    SVoiceLog.error(TAG, ioe.getMessage());
                }
        }
        if (fileDescriptor != null)
            try {
                fileDescriptor.close();
            } catch (Exception ioe) {
                SVoiceLog.error(TAG, ioe.getMessage());
            }
    }

    public void reset() {
        // Read once into a local so that the null check and the send use the same reference.
        PlaybackHandler handler = toneHandler;
        if (handler != null)
            handler.sendEmptyMessage(PlaybackHandler.RESET);
    }

    public boolean isBusy() {
        return busy;
    }

    private void cleanup() {
        SVoiceLog.debug(TAG, "Tone Player Cleaned start!!");

        busy = false;

        // audioTrack is nulled only when it was initialized. A cached track stays in
        // mAudioTrackArray after stop and is reused later.
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            SVoiceLog.debug(TAG, "Tone Player Cleaned Calling Stop");
            audioTrack.stop();
            audioTrack = null;
        }

        // Messages already queued on the old handler still run, but they act on the singleton's
        // current fields rather than on the tone that queued them.
        toneHandler = null;
        notificationHandler = null;

        SVoiceLog.debug(TAG, "Tone Player Cleaned end!!");
    }

    private static class PlaybackHandler extends Handler {
        private static final int PLAY = 1;
        private static final int WAIT_FOR_STOP = 2;
        private static final int RESET = 3;

        PlaybackHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // A static nested class has no outer instance, so it works on the singleton.
            TonePlayer tonePlayer = getInstance();

            switch (message.what) {
                case PLAY:
                    tonePlayer.playInternal();
                    break;
                case WAIT_FOR_STOP:
                    // Polls every 10 ms. With 4410 samples, for example, stop fires on the first
                    // poll after the head reaches 4410, then STOPPED is sent and cleanup runs.
                    if (tonePlayer.audioTrack != null && tonePlayer.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        int playbackHeadPosition = tonePlayer.audioTrack.getPlaybackHeadPosition();

                        if (playbackHeadPosition >= tonePlayer.totalSamples) {
                            tonePlayer.audioTrack.stop();
                            SVoiceLog.debug(TAG, "[LatencyCheck] audioTrack.stop since audioTrack.getPlaybackHeadPosition() >= totalSamples");
                            if (tonePlayer.notificationHandler != null)
                                tonePlayer.notificationHandler.obtainMessage(NotificationHandler.STOPPED).sendToTarget();
                            tonePlayer.cleanup();
                        } else
                            sendEmptyMessageDelayed(WAIT_FOR_STOP, 10);
                    } else if (tonePlayer.notificationHandler != null)
                        tonePlayer.cleanup();
                    break;
                case RESET:
                    try {
                        tonePlayer.cleanup();
                    } catch (IllegalStateException e) {
                        SVoiceLog.debug(TAG, "Tone Player reset Exception : " + e.getMessage());
                    }
                    break;
            }
        }
    }

    private static class NotificationHandler extends Handler {
        private Listener listener;
        private static final int STARTED = 1;
        private static final int STOPPED = 2;

        NotificationHandler(Listener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            SVoiceLog.debug(TAG, ".Handler Called.");
            if (listener != null)
                switch (message.what) {
                    case STARTED:
                        listener.onStarted(message.arg1);
                        break;
                    case STOPPED:
                        listener.onStopped();
                        break;
                }
        }
    }
}

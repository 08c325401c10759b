package com.samsung.android.voicewakeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.voicerecognition.IVoiceWakeupAudioService;
import com.samsung.android.voicerecognition.IWakeupAudioListener;

import org.robolectric.Robolectric;

/*
 * Stand-in for the device's wake-up audio service (action
 * com.samsung.android.voicerecognition.VoiceWakeupAudioService), part of another app on the
 * device. prepareToSend opens the microphone (AudioRecord; zero arguments mean 16 kHz mono 16-bit
 * voice recognition), start sends it on a thread of its own to the listener in 20 ms blocks: big-
 * endian 16-bit PCM with a speech flag (1 when the block's RMS is over SPEECH_RMS, else 0), and
 * the block's level in dB. done and cancel close the microphone and never call onStop, which a
 * client takes for an unexpected stop. install puts it on the Robolectric device: a package with
 * the service and its intent filter, and the service's binder for that bind intent.
 */
public class VoiceWakeupAudioService extends Service {

    public static final String ACTION = "com.samsung.android.voicerecognition.VoiceWakeupAudioService";
    public static final String PACKAGE = "com.samsung.android.voicewakeup";
    private static final int BLOCK = 320;
    private static final int SPEECH_RMS = 1000;

    private AudioRecord mRecord;
    private volatile Thread mSender;

    /** Installs the package and answers binds to the action with this service's binder. */
    public static void install(Application app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE;
        appInfo.enabled = true;
        ServiceInfo service = new ServiceInfo();
        service.name = VoiceWakeupAudioService.class.getName();
        service.packageName = PACKAGE;
        service.exported = true;
        service.applicationInfo = appInfo;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(pkg);

        ComponentName name = new ComponentName(PACKAGE, service.name);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
        Intent bind = new Intent(ACTION).setComponent(name);
        IBinder binder = Robolectric.buildService(VoiceWakeupAudioService.class, bind).create().get()
                .onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IVoiceWakeupAudioService.Stub mBinder = new IVoiceWakeupAudioService.Stub() {
        @Override
        public void prepareToSend(IWakeupAudioListener l) {
            open(0, 0, 0, 0, 0);
        }

        @Override
        public void start(IWakeupAudioListener l, int audioSource, int sampleRateInHz,
                int channelConfig, int audioFormat, int bufferSizeInBytes, boolean enableNS,
                boolean enableDRC, boolean enableSeamless, boolean enableAudioSurgery) {
            if (mRecord == null) {
                open(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            }
            send(l);
        }

        @Override
        public void done(IWakeupAudioListener l) {
            close();
        }

        @Override
        public void cancel(IWakeupAudioListener l) {
            close();
        }
    };

    private synchronized void open(int source, int rate, int channel, int format, int size) {
        close();
        rate = rate == 0 ? 16000 : rate;
        channel = channel == 0 ? AudioFormat.CHANNEL_IN_MONO : channel;
        format = format == 0 ? AudioFormat.ENCODING_PCM_16BIT : format;
        mRecord = new AudioRecord(source == 0 ? MediaRecorder.AudioSource.VOICE_RECOGNITION : source,
                rate, channel, format, Math.max(size, AudioRecord.getMinBufferSize(rate, channel, format)));
        mRecord.startRecording();
    }

    private synchronized void send(final IWakeupAudioListener l) {
        final AudioRecord record = mRecord;
        mSender = new Thread("VoiceWakeupAudioSender") {
            @Override
            public void run() {
                short[] block = new short[BLOCK];
                while (mSender == this) {
                    int n = record.read(block, 0, BLOCK);
                    if (n <= 0) {
                        break;
                    }
                    byte[] pcm = new byte[n * 2];
                    long sum = 0;
                    for (int i = 0; i < n; i++) {
                        pcm[2 * i] = (byte) (block[i] >> 8);
                        pcm[2 * i + 1] = (byte) block[i];
                        sum += block[i] * block[i];
                    }
                    double rms = Math.sqrt(sum / (double) n);
                    try {
                        l.onReceiveRawData(pcm, pcm.length, rms > SPEECH_RMS ? 1 : 0);
                        l.onRMSChanged((int) Math.round(20 * Math.log10(Math.max(rms, 1))));
                    } catch (RemoteException e) {
                        break;
                    }
                }
            }
        };
        mSender.start();
    }

    /** Stops sending (the sender ends after its current block) and closes the microphone. */
    private synchronized void close() {
        Thread sender = mSender;
        mSender = null;
        if (sender != null) {
            try {
                sender.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
        }
    }
}

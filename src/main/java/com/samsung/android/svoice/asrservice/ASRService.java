/*
 * Runs a single speech recognizer that every bound client shares. All requests arrive as messages
 * from ASRClientManager and are handled by SDKHandler on the main looper, so the recognizer,
 * config and listener fields change only on that thread. INIT, or DELAYED_INIT when an existing
 * recognizer is replaced, builds a Config from the client bundle, creates the recognizer and
 * attaches mClientResponseHandler. Start, stop, cancel and audio requests act only while a
 * recognizer exists, and DESTROY tears it down. Recognizer events pass through the anonymous
 * listener to the one registered IAsrResponse, and results are repacked into bundles on the way.
 */
package com.samsung.android.svoice.asrservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.svoice.VoiceServiceFrameworkApp;
import com.samsung.android.svoice.asrserviceinterface.IAsrResponse;
import com.samsung.android.svoice.asrserviceinterface.ResponseObject;
import com.samsung.android.svoice.permission.PermissionRequestPage;
import com.samsung.android.svoice.permission.PermissionUtil;
import com.samsung.vsf.RecognitionListener;
import com.samsung.vsf.SpeechRecognizer;
import com.samsung.vsf.samsungapps.UpdateManager;
import com.samsung.vsf.shared.logging.VSFLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Properties;

public class ASRService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * These are the message codes shared with ASRClientManager. handleMessage switches on them, so
     * they must stay distinct.
     */
    public static final int ASR_SERVICE_PARAMS = 14;
    public static final int CANCEL_RECOGNITION = 3;
    public static final int DELAYED_INIT = 8;
    public static final int DESTROY = 4;
    /**
     * Sent to the listener's onError when permissions are missing, or when a new INIT displaces an
     * existing recognizer.
     */
    public static final String ERROR_ASR_SERVICE = "internal error";
    public static final int INIT = 0;
    public static final int REGISTER_LISTENER = 6;
    public static final int SEND_AUDIO = 5;
    public static final int START_LISTENING = 1;
    public static final int STOP_LISTENING = 2;
    private static final String TAG = "ASR-Service";
    public static final int UNREGISTER_LISTENER = 7;
    private Context mContext;
    private Handler mHandler;
    /**
     * A null value means no recognizer is active. Every recognizer case in the handler checks this
     * before acting.
     */
    private SpeechRecognizer mRecognizer = null;
    /**
     * Holds one listener slot for all clients. Registering a listener replaces the previous one.
     */
    private IAsrResponse mResponse = null;
    private SpeechRecognizer.Config mConfig = null;

    /**
     * Each callback forwards to mResponse only when one is registered, otherwise the event is
     * dropped. A RemoteException from the client is logged and swallowed, so it never propagates
     * back into the recognizer.
     */
    private final RecognitionListener mClientResponseHandler = new RecognitionListener() {
        @Override // com.samsung.vsf.RecognitionListener
        public void onReadyForSpeech(Bundle params) {
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onReadyForSpeech(new ResponseObject(params));
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onBeginningOfSpeech() {
            Log.d("ASR-Service", "onBeginning");
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onBeginningOfSpeech();
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onRmsChanged(float rmsdB) {
            // The interface takes an int, so the level is rounded half up. For example, 3.5
            // becomes 4 and -2.5 becomes -2.
            int value = Math.round(rmsdB);
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onRmsChanged(value);
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onEndOfSpeech() {
            Log.d("ASR-Service", "onEnd");
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onEndOfSpeech();
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onPartialResults(Properties partialResults) {
            // The bundle is built even when no listener is registered.
            Bundle b = ASRService.this.generateResultBundle(partialResults);
            Log.d("ASR-Service", "onPartialResults:");
            if (ASRService.this.mResponse != null) {
                try {
                    Log.d("ASR-Service", "mResponse.onPartialResults " + ASRService.this.mResponse);
                    ASRService.this.mResponse.onPartialResults(new ResponseObject(b));
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onResults(Properties results) {
            // results is dereferenced here and in generateResultBundle, so it must be non-null.
            Log.d("ASR-Service", "onResults:" + results.getProperty("utterance"));
            Bundle b = ASRService.this.generateResultBundle(results);
            if (ASRService.this.mResponse != null) {
                try {
                    Log.d("ASR-Service", "mResponse.onResults " + ASRService.this.mResponse);
                    ASRService.this.mResponse.onResults(new ResponseObject(b));
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onError(String code) {
            Log.e("ASR-Service", "onError:" + code);
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onError(code);
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onErrorString(String code) {
            if (ASRService.this.mResponse != null) {
                try {
                    ASRService.this.mResponse.onErrorString(code);
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
        }

        @Override // com.samsung.vsf.RecognitionListener
        public void onBufferReceived(short[] baseBuffer) {
            // A null or empty buffer is ignored entirely and nothing is forwarded.
            if (baseBuffer != null && baseBuffer.length > 0) {
                System.out.print("short buffer in service: " + Arrays.toString(baseBuffer));
                // Each 16-bit sample becomes two bytes in the device's native order. For example,
                // 3 samples give 6 bytes, and on a little-endian device the sample 0x0102 becomes
                // the bytes 0x02, 0x01.
                byte[] rawBuffer = new byte[baseBuffer.length * 2];
                ByteBuffer.wrap(rawBuffer).order(ByteOrder.nativeOrder()).asShortBuffer().put(baseBuffer);
                if (ASRService.this.mResponse != null) {
                    try {
                        ASRService.this.mResponse.onBufferReceived(rawBuffer);
                    } catch (RemoteException e) {
                        VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                    }
                }
            }
        }
    };

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // The handler is created before any bind can happen. It holds the service only weakly.
        this.mHandler = new SDKHandler(this);
        this.mContext = this;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent serviceIntent) {
        Log.d("ASR-Service", "onBind");
        // Each bind gets a new stub, but every stub posts to this one handler and so drives the
        // same recognizer and listener slot.
        return new ASRClientManager(this.mHandler);
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public void onAudioFocusChange(int focusChange) {
    }

    private static class SDKHandler extends Handler {
        private final WeakReference<ASRService> mASRService;

        SDKHandler(ASRService asrService) {
            // Binding to the main looper serializes all message handling on the main thread.
            super(Looper.getMainLooper());
            this.mASRService = new WeakReference<>(asrService);
        }

        @Override
        public void handleMessage(Message insmsg) {
            // If the service has already been collected, the message is dropped.
            ASRService service = this.mASRService.get();
            if (service != null) {
                try {
                    switch (insmsg.what) {
                        case INIT:
                            // When handleServiceUpdate returns true, init is skipped and no
                            // recognizer is created for this INIT.
                            if (!UpdateManager.getInstance(VoiceServiceFrameworkApp.getAppContext()).handleServiceUpdate()) {
                                service.init((ResponseObject) insmsg.obj);
                                return;
                            }
                            return;
                        case START_LISTENING:
                            // The permission check runs first. It can report an error to the
                            // listener and open the permission request, and if it fails nothing
                            // starts.
                            if (service.checkForPermission() && service.mRecognizer != null) {
                                service.mRecognizer.startListening();
                                return;
                            }
                            return;
                        case STOP_LISTENING:
                            if (service.mRecognizer != null) {
                                service.mRecognizer.stopListening();
                                return;
                            }
                            return;
                        case CANCEL_RECOGNITION:
                            if (service.mRecognizer != null) {
                                service.mRecognizer.cancelRecognition();
                                return;
                            }
                            return;
                        case DESTROY:
                            // The config is cleared even when no recognizer exists.
                            service.mConfig = null;
                            if (service.mRecognizer != null) {
                                service.mRecognizer.destroy();
                                service.mRecognizer = null;
                                return;
                            }
                            return;
                        case SEND_AUDIO:
                            // A null or non-array obj fails the instanceof check, so nothing is
                            // sent.
                            if (service.mRecognizer != null && (insmsg.obj instanceof byte[])) {
                                service.mRecognizer.sendAudio((byte[]) insmsg.obj);
                                return;
                            }
                            return;
                        case REGISTER_LISTENER:
                            // The cast from msg.obj would throw if given another type. That
                            // exception is caught by the handler below.
                            service.mResponse = (IAsrResponse) insmsg.obj;
                            Log.d("ASR-Service", "REGISTER_LISTENER listener = " + service.mResponse);
                            return;
                        case UNREGISTER_LISTENER:
                            Log.d("ASR-Service", "UNREGISTER_LISTENER listener = " + service.mResponse);
                            service.mResponse = null;
                            return;
                        case DELAYED_INIT:
                            // This repeats the non-replacing path of init. Only init posts this
                            // message, and it does so 50 ms after destroying the old recognizer.
                            ResponseObject object = (ResponseObject) insmsg.obj;
                            service.mConfig = new SpeechRecognizer.Config(object.getBundle());
                            service.mRecognizer = SpeechRecognizer.createSpeechRecognizer(service, service.mConfig);
                            service.mRecognizer.setListener(service.mClientResponseHandler);
                            return;
                        // Unknown codes are ignored. The position of default does not matter
                        // because every case returns.
                        default:
                            return;
                        case ASR_SERVICE_PARAMS:
                            Log.d("ASR-Service", "ASR_SERVICE_PARAMS Received");
                            // The PID and UID keys come from setClientParams. clientPackageName is
                            // present only if the client put it into the bundle.
                            if (insmsg.obj instanceof Bundle) {
                                Bundle clientServiceParams = (Bundle) insmsg.obj;
                                Log.d("ASR-Service", "ASR_SERVICE_PARAMS Client package = " + clientServiceParams.getString("clientPackageName"));
                                Log.d("ASR-Service", "ASR_SERVICE_PARAMS Client PID = " + clientServiceParams.getInt("clientPID"));
                                Log.d("ASR-Service", "ASR_SERVICE_PARAMS Client UID = " + clientServiceParams.getInt("clientUID"));
                                return;
                            } else {
                                return;
                            }
                    }
                } catch (Exception e) {
                    // Any exception while handling a message is printed and swallowed, so a bad
                    // message cannot stop the main-thread handler.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false and notifies the registered listener with ERROR_ASR_SERVICE when a required
     * permission is missing.
     */
    private boolean checkForPermission() {
        if (!isPermissionGranted(this.mContext)) {
            Log.e("ASR-Service", "permission not granted");
            if (this.mResponse != null) {
                try {
                    Log.e("ASR-Service", " returning error message ");
                    this.mResponse.onError(ERROR_ASR_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * With no active recognizer, one is built at once from the bundle. Otherwise the listener
     * registered at this moment gets ERROR_ASR_SERVICE, the old recognizer is cancelled and
     * destroyed, and creation is deferred to DELAYED_INIT.
     */
    private void init(ResponseObject responseObject) {
        Log.e("ASR-Service", "ASRService Init ");
        if (this.mRecognizer != null) {
            Log.e("ASR-Service", "Already connected to other client , disconnecting......");
            if (this.mResponse != null) {
                try {
                    this.mResponse.onError(ERROR_ASR_SERVICE);
                } catch (RemoteException e) {
                    VSFLog.info("ASR-Service", "Exception ==> " + e.getMessage());
                }
            }
            this.mRecognizer.cancelRecognition();
            this.mRecognizer.destroy();
            this.mConfig = null;
            this.mRecognizer = null;
            // Re-create the recognizer for the new client after a short delay
            Message msg = new Message();
            msg.what = DELAYED_INIT;
            msg.obj = responseObject;
            // During these 50 ms mRecognizer is null, so start, stop, cancel and audio requests
            // handled in that window are ignored.
            this.mHandler.sendMessageDelayed(msg, 50);
            return;
        }
        // The recognizer reports events only through mClientResponseHandler, which is attached
        // immediately after creation.
        this.mConfig = new SpeechRecognizer.Config(responseObject.getBundle());
        this.mRecognizer = SpeechRecognizer.createSpeechRecognizer(this, this.mConfig);
        this.mRecognizer.setListener(this.mClientResponseHandler);
    }

    /**
     * Only these four properties are copied. A missing property is stored as a null string under
     * its key.
     */
    private Bundle generateResultBundle(Properties results) {
        Bundle b = new Bundle();
        b.putString("asrLatency", results.getProperty("asrLatency"));
        b.putString("itn", results.getProperty("itn"));
        b.putString("instanceId", results.getProperty("instanceId"));
        b.putString("utterance", results.getProperty("utterance"));
        return b;
    }

    private boolean isPermissionGranted(Context ctx) {
        boolean retVal = true;
        // The && short-circuits, so after the first missing permission the remaining entries are
        // not checked. An empty array yields true.
        for (int i = 0; i < PermissionRequestPage.PERMISSIONS_PLM.length; i++) {
            retVal = retVal && PermissionUtil.checkPermission(ctx, PermissionRequestPage.PERMISSIONS_PLM[i]);
        }
        Log.d("ASR-Service", " isPermissionGranted -> " + retVal);
        if (!retVal) {
            // The permission request is started with the service context, but this call still
            // returns false, so the current request is refused.
            new PermissionRequestPage().checkForPermissions(ctx);
        }
        return retVal;
    }
}

/*
 * Holds one process-wide callback per category in static fields and relays engine events to
 * whichever callback currently sits in the matching slot. A register method overwrites its slot,
 * so only the most recent listener of each kind hears events. An unregister method clears the slot
 * only when given null or a callback backed by the same binder. Each relay method checks its slot,
 * forwards the call with the arguments unchanged, and logs a RemoteException instead of throwing
 * it back to the caller. Recognition lifecycle events go to the recognition listener, errors go to
 * the error listener, and sync and wipe events go to the user-data listener.
 */
package com.samsung.vsf.core;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.voicecontroller.IVoiceServiceCallBack;
import com.samsung.voicecontroller.SVResult;
import com.samsung.vsf.shared.logging.VSFLog;

/**
 * This class listens to the callbacks and returns them back to the client defined listeners.
 */
public class SVClientInternal {

    private static final String TAG = "SVI";

    /**
     * These slots are static and public, so every caller in the process shares them, and each slot
     * holds at most one listener at a time.
     */
    public static IVoiceServiceCallBack mRecognitionResultListener;
    public static IVoiceServiceCallBack mErrorListener;
    public static IVoiceServiceCallBack mServiceResultListener;
    /**
     * This slot is private, so only the register and unregister pair below changes it, and only
     * the three user-data relays read it.
     */
    private static IVoiceServiceCallBack mUserDataChangeListener;

    /**
     * Replaces any earlier recognition listener without notifying it, and passing null simply
     * empties the slot.
     */
    public static void registerRecognitionResultListener(IVoiceServiceCallBack resultListener) {
        VSFLog.info(TAG, "registerRecognitionResultListener " + resultListener);
        mRecognitionResultListener = resultListener;
    }

    public static void unRegisterRecognitionResultListener(IVoiceServiceCallBack resultListener) {
        VSFLog.info(TAG, "unRegisterRecognitionResultListener " + resultListener);
        // The field is read once into a local, so the null check and the binder comparison both
        // see the same value.
        IVoiceServiceCallBack current = mRecognitionResultListener;
        // A null argument clears the slot unconditionally. Otherwise the underlying binders are
        // compared, so a different proxy object for the same remote callback still matches. If A
        // was registered and then replaced by B, unregistering A leaves B in place.
        if (resultListener == null || (current != null && current.asBinder() == resultListener.asBinder())) {
            mRecognitionResultListener = null;
        }
    }

    public static void registerErrorResultListener(IVoiceServiceCallBack errorListener) {
        VSFLog.info(TAG, "registerErrorResultListener" + errorListener);
        mErrorListener = errorListener;
    }

    public static void unRegisterErrorResultListener(IVoiceServiceCallBack errorListener) {
        VSFLog.info(TAG, "unRegisterErrorResultListener " + errorListener);
        IVoiceServiceCallBack current = mErrorListener;
        if (errorListener == null || (current != null && current.asBinder() == errorListener.asBinder())) {
            mErrorListener = null;
        }
    }

    /**
     * Despite the parameter name, this stores the listener for sync and wipe events and leaves the
     * error slot untouched.
     */
    public static void registerUserDataChangeListener(IVoiceServiceCallBack errorListener) {
        VSFLog.info(TAG, "mUserDataChangeListener" + errorListener);
        mUserDataChangeListener = errorListener;
    }

    /**
     * Uses the same null-or-same-binder rule as the recognition unregister.
     */
    public static void unRegisterUserDataChangeListener(IVoiceServiceCallBack errorListener) {
        VSFLog.info(TAG, "unRegisterUserDataChangeListener " + errorListener);
        IVoiceServiceCallBack current = mUserDataChangeListener;
        if (errorListener == null || (current != null && current.asBinder() == errorListener.asBinder())) {
            mUserDataChangeListener = null;
        }
    }

    /**
     * Overwrites the service result slot in the same way as the other register methods.
     */
    public static void registerServiceResultListener(IVoiceServiceCallBack serviceResultListener) {
        VSFLog.info(TAG, "registerServiceResultListener" + serviceResultListener);
        mServiceResultListener = serviceResultListener;
    }

    public static void unRegisterServiceResultListener(IVoiceServiceCallBack serviceResultListener) {
        VSFLog.info(TAG, "unRegisterServiceResultListener " + serviceResultListener);
        IVoiceServiceCallBack current = mServiceResultListener;
        if (serviceResultListener == null || (current != null && current.asBinder() == serviceResultListener.asBinder())) {
            mServiceResultListener = null;
        }
    }

    public static void onSoftwareVoiceWakeupCommandRecognized(String command, int speechStartTime, boolean isNeedReInitEngine) {
        VSFLog.info(TAG, "onSoftwareVoiceWakeupCommandRecognized ");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onSoftwareVoiceWakeupCommandRecognized(command, speechStartTime, isNeedReInitEngine);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onInitComplete() {
        VSFLog.info(TAG, "onInitComplete ");
        if (mRecognitionResultListener != null) {
            try {
                // The status argument is fixed at 0 here, and likewise in onReady and onEnd.
                mRecognitionResultListener.onInitComplete(0);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onReady() {
        VSFLog.info(TAG, "onReady ");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onReady(0);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onError(int errorcode, Bundle bundle) {
        VSFLog.info(TAG, "onError : " + errorcode);
        // Errors use their own slot, so a client registered only for recognition events receives
        // no error callbacks.
        if (mErrorListener != null) {
            try {
                mErrorListener.onError(errorcode, bundle);
            } catch (Exception rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onBeginning(int transactionID) {
        VSFLog.info(TAG, "onBeginning : " + transactionID);
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onBeginning(transactionID);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onRmsChanged(int rmsdb) {
        VSFLog.info(TAG, "onRmsChanged : " + rmsdb);
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onRmsChanged(rmsdb);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onBufferReceived(byte[] buffer) {
        VSFLog.info(TAG, "onBufferReceived");
        if (mRecognitionResultListener != null) {
            try {
                // The byte array is passed as received, with no copy made in this method.
                mRecognitionResultListener.onBufferReceived(buffer);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onCancel() {
        VSFLog.info(TAG, "onCancel");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onCancel();
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onEnd() {
        VSFLog.info(TAG, "onEnd");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onEnd(0);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onPartialResults(SVResult partialResult) {
        VSFLog.info(TAG, "onPartialResults");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onPartialResults(partialResult);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
       
        } else{
       	// Only the two result relays log a missing listener; the other relays return silently when
       	// their slot is empty.
       	VSFLog.info(TAG, "onPartialResults listener is null"); 
       }
    }

    public static void onResults(SVResult result) {
        VSFLog.info(TAG, "onResults");
        if (mRecognitionResultListener != null) {
            try {
                mRecognitionResultListener.onResults(result);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }catch(NullPointerException e){
            	VSFLog.info(TAG, "Exception: " + e.getMessage());
            }
       
        } else{
    	 VSFLog.info(TAG, "onResults listener is null");
    }
    }

    public static void onUserDataSyncStarted(boolean localDataExists) {
        VSFLog.info(TAG, "onUserDataSyncStarted ");
        if (mUserDataChangeListener != null) {
            try {
                // The three user-data relays share one slot and differ only in which callback
                // method they call.
                mUserDataChangeListener.onUserDataSyncStarted(localDataExists);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onUserDataSyncEnded(boolean isSuccess) {
        VSFLog.info(TAG, "onUserDataSyncEnded ");
        if (mUserDataChangeListener != null) {
            try {
                mUserDataChangeListener.onUserDataSyncEnded(isSuccess);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

    public static void onUserDataWipe(boolean isSuccess) {
        VSFLog.info(TAG, "onUserDataWipe ");
        if (mUserDataChangeListener != null) {
            try {
                mUserDataChangeListener.onUserDataWipe(isSuccess);
            } catch (RemoteException rae) {
                VSFLog.info(TAG, "Exception: " + rae.getMessage());
            }
        }
    }

}

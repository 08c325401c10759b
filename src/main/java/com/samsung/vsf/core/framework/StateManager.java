/*
 * Tracks one process-wide voice system state and fans each change out, first to SVClientInternal
 * and then to every registered SystemStateListener. Callers push a new state through
 * updateSystemStates. A value equal to the current one is dropped, so repeated reports cause no
 * duplicate callbacks. The stored state starts at 1, so a first update to 1 is ignored. As a
 * Recorder.RecorderListener it reacts only to recording failure: it forces the state back to 1 and
 * reports an error to the client.
 */
package com.samsung.vsf.core.framework;

import android.util.Log;

import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.ArrayList;

public class StateManager implements Recorder.RecorderListener {
    private static final String TAG = "StateManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile StateManager stateManager;
    public void init() {}
    /**
     * Created lazily on the first registration and null until then, which is why unregistering and
     * the notify loop both check for null.
     */
    private ArrayList<StateListeners.SystemStateListener> mSystemListenerList;

    // 1 = IDLE, 2 = THINKING, 3 = LISTENING, 4 = LISTENING GETTING READY
    private int mCurrentSystemState = 1;

    private StateManager(){
    }


    public static StateManager getInstance() {
        if (stateManager == null) {
            synchronized (StateManager.class) {
                if(stateManager == null) {
                    stateManager = new StateManager();
                }
            }
        }
        return stateManager;
    }

    public void registerSystemListener(StateListeners.SystemStateListener sclistener){
        if(mSystemListenerList == null){
            mSystemListenerList = new ArrayList<StateListeners.SystemStateListener>();
        }

        // Duplicates are found with equals and skipped, so registering the same listener twice
        // still gives one callback per state change.
        if(!mSystemListenerList.contains(sclistener)) {
            mSystemListenerList.add(sclistener);
        }
    }

    public void unRegisterSystemListener(StateListeners.SystemStateListener sclistener){
        if(mSystemListenerList != null){
            mSystemListenerList.remove(sclistener);
        }
    }

    public void updateSystemStates(int state) {
       updateSystemStates(state, false);
   }

    public void updateSystemStates(int state, boolean isNonVoice) {
        // Only a change gets past this check. For example, with the state at 3, a call with 3 logs
        // and returns. A call with 2 stores 2, calls SVClientInternal.onEnd and then calls
        // onThinking on each listener.
        if(state == mCurrentSystemState) {
            VSFLog.info(TAG, "Current System State is same as previous, so ignoring");
            return;
        }

        // Stored before any callback runs, so a listener that reads getSystemState sees the new
        // value. A value outside 1 to 4 is still stored but triggers no client or listener
        // callback.
        mCurrentSystemState = state;

        switch (state) {
            case 3:
                Log.d("SystemState", "updateSystemState to SYSTEM_STATE_LISTENING.");
                VSFLog.saveLogIntoDB(TAG, "updateSystemStates(), setting system state as : LISTENING");
                SVClientInternal.onBeginning(0);
                break;
            case 2:
                Log.d("SystemState", "updateSystemState to SYSTEM_STATE_THINKING.");
                VSFLog.saveLogIntoDB(TAG, "updateSystemStates(), setting system state as : THINKING");
                SVClientInternal.onEnd();
                break;
            case 4:
                Log.d("SystemState", "updateSystemState to SYSTEM_STATE_LISTENING_GETTING_READY.");
                VSFLog.saveLogIntoDB(TAG, "updateSystemStates(), setting system state as : LISTENING GETTING READY");
                SVClientInternal.onReady();
                break;

            case 1:
                Log.d("SystemState", "updateSystemState to SYSTEM_STATE_IDLE.");
                VSFLog.saveLogIntoDB(TAG, "updateSystemStates(), setting system state as : IDLE");
                break;

            default:
                break;
        }

        // The client is notified of the state change once, above; each registered listener here
        if (null != mSystemListenerList) {
            for (StateListeners.SystemStateListener listener : mSystemListenerList) {

                switch (state) {
                    case 3:
                        VSFLog.info(TAG, "Current System State Updated to  LISTENING");
                        listener.onListening();
                        break;
                    case 2:
                        VSFLog.info(TAG, "Current System State Updated to  THINKING isNonVoiceCommand:"+isNonVoice);
                        // isNonVoice is passed on only for this state; every other state ignores
                        // it.
                        listener.onThinking(isNonVoice);
                        break;
                    case 4:
                        VSFLog.info(TAG, "Current System State Updated to LISTENING Getting Ready");
                        listener.onListeningGettingReady();
                        break;
                    case 1:
                        VSFLog.info(TAG, "Current System State Updated to  IDLE");
                        listener.onIdle();
                        break;
                }
            }
        }
    }

    public int getSystemState() {
        return mCurrentSystemState;
    }


    @Override
    public void onRecordingStart() {
    }

    @Override
    public void onRecordingStop() {
    }

    @Override
    public void onRecordingFailed(int failReason) {
        Log.d("SystemState", "Updated by StateManager : onRecordingfailed ");
        // The state moves to 1 before the error is reported, so listeners get onIdle ahead of the
        // error. If the state is already 1, only the error goes out.
        updateSystemStates(1);
        SVClientInternal.onError(3, null);

    }

}

package com.samsung.voicewakeup.verify;

import android.util.Log;

public class WakeupVerifyWrapper {
    private final static String mClassName = WakeupVerifyWrapper.class.getSimpleName();

    private static WakeupVerify mInstance;

    private WakeupVerifyWrapper() {
    }

    /**
     * Returns null when the library fails to load; mInstance then stays null, so the next call
     * tries to load it again. Synchronization keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized WakeupVerify getInstance() {
        if (mInstance == null) {
            if (WakeupVerify.Initialize()) {
                mInstance = new WakeupVerify();
            } else {
                Log.e(mClassName, "failed to initialize WakeupVerify");
            }
        } else {
            // Each call after the first logs the native version at error level.
            Log.e(mClassName, "GetInstance() : version:" + WakeupVerify.VerifyVersion());
        }

        return mInstance;
    }

}

package com.samsung.vsf.debug;

import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.framework.ServerResponseObject;

import java.util.ArrayList;

/**
 * The developer options in effect for the running service. DebugMenuHelper changes them from the
 * developer options screen; the engines, the server client and the embedded manager read them.
 */
public class DebugMenu {

    private static DebugMenu sInstance;

    /** Writes the PCM dumps of each utterance under N66_SVoice/PCM. */
    public boolean dumpPCM = false;

    /** The server session asks for recognition only, no NLU. */
    public boolean isOnlyASRTest = false;

    public boolean usePOI = false;

    /** Above 0 it replaces the embedded engine's confidence threshold. */
    public float CONFIDENCE_LEVEL = 0f;

    /** Id of the current server session. */
    public String currentSessionId = "";

    /** The last server answers (ASR text and NLU result); ClientSDKManager fills it. */
    public ArrayList<ServerResponseObject> lastNluResponseList = null;

    public static synchronized DebugMenu getInstance() {
        if (sInstance == null) {
            sInstance = new DebugMenu();
        }
        return sInstance;
    }

    public void toggleEmbeddedEnable() {
        EmbeddedFrameworkManager.setEmbeddedFeature(
                !EmbeddedFrameworkManager.getInstance().isEmbeddedEnabled());
    }
}

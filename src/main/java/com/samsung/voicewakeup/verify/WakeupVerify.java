/*
 * Java front end to a native wake-up verification library. Initialize loads the shared library
 * named after this class and logs its version; it must succeed before any native method here is
 * called. Each of the three init methods checks that its required files exist, then calls the
 * native VerifyInit with a mode code of 0 (SV), 1 (KWD) or 2 (both), passing empty strings or
 * zeros for arguments that mode does not use. VerifyRun and VerifyDeinit are native calls made on
 * the same instance afterwards.
 */
package com.samsung.voicewakeup.verify;

import android.util.Log;

import java.io.File;

public class WakeupVerify {

    private static final String mVersion = "1.0.4";
    private final static String mClassName = WakeupVerify.class.getSimpleName();

    /**
     * Mode codes whose values match the mode argument each init method passes to VerifyInit: SV is
     * 0, KWD is 1, KWD_SV is 2.
     */
    public static final int VERIFY_SV = 0;
    public static final int VERIFY_KWD = 1;
    public static final int VERIFY_KWD_SV = 2;

    public static final int KWD_MODE_31K = 0;
    public static final int KWD_MODE_52K = 1;

    public static final int SV_MODE_IVEC = 0;
    public static final int SV_MODE_GMM = 1;

    public static final int KWD_SCORE_MODE_INV = 0;
    public static final int KWD_SCORE_MODE_INOOV = 1;

    /**
     * Returns false rather than throwing when loading fails. The VerifyVersion call sits inside
     * the try, so an UnsatisfiedLinkError from it is caught as well.
     */
    public static  boolean Initialize() {
        boolean isInit = true;
        try {
            Log.d(mClassName,"WakeupVerify Version : " + mVersion);
            Log.d(mClassName,"Trying to load lib"+mClassName+".so");
            System.loadLibrary(mClassName);
            Log.d(mClassName, "Loading lib"+mClassName+".so, Version : " + VerifyVersion());
            isInit = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(mClassName,"WARNING: Could not load lib"+mClassName+".so");
            isInit = false;
        } catch (Exception e) {
            e.printStackTrace();
            isInit = false;
        }
        return isInit;
    }

    //for SV only
    public int VerifySVInit(String ubm, String data, String model, int svmode){
        // Returns -1 without calling native code if the ubm or data path does not exist; the model
        // path is not checked here.
        int ret = -1;
        File gram_file = new File(ubm);
        if(!gram_file.exists()) {
            Log.e(mClassName, ubm+" is not exist");
            return ret;
        }

        File data_file = new File(data);
        if(!data_file.exists()) {
            Log.e(mClassName, data+" is not exist");
            return ret;
        }

        // Keyword arguments are blank: empty network and grammar paths, mode 0, kwdMode 0 and
        // kwdScoreSel 0.
        ret = VerifyInit("","",ubm,data,model, 0, 0, svmode, 0);
        return ret;
    }

    //for kwd only
    public int VerifyKWDInit(String dnnnet, String arpa, int kwdmode, int kwdscoremode){
        // Returns -1 if either the network or the grammar file is missing; the SV paths are then
        // passed as empty strings.
        int ret = -1;

        File net_file = new File(dnnnet);
        if(!net_file.exists()) {
            Log.e(mClassName, dnnnet+" is not exist");
            return ret;
        }

        File gram_file = new File(arpa);
        if(!gram_file.exists()) {
            Log.e(mClassName, arpa+" is not exist");
            return ret;
        }

        ret = VerifyInit(dnnnet, arpa, "","","",1,kwdmode,0,kwdscoremode);
        return ret;
    }

    //for kwd and sv
    public int VerifyKWDSVInit(String dnnnet, String arpa, String ubm, String data, String model, int kwdmode, int svmode, int kwdscoremode){
        // Paths are checked in this order, and the first missing one is logged and makes the
        // method return -1; the model path is not checked.
        int ret = -1;

        File net_file = new File(dnnnet);
        if(!net_file.exists()) {
            Log.e(mClassName, dnnnet+" is not exist");
            return ret;
        }

        File gram_file = new File(arpa);
        if(!gram_file.exists()) {
            Log.e(mClassName, arpa+" is not exist");
            return ret;
        }

        File ubm_file = new File(ubm);
        if(!ubm_file.exists()) {
            Log.e(mClassName, ubm+" is not exist");
            return ret;
        }

        File data_file = new File(data);
        if(!data_file.exists()) {
            Log.e(mClassName, data+" is not exist");
            return ret;
        }

        ret = VerifyInit(dnnnet,arpa,ubm,data,model, 2, kwdmode, svmode, kwdscoremode);
        return ret;
    }

    /**
     * Positional order matters: the three init methods fill these arguments by position.
     */
    private native int VerifyInit(String dnnnet, String arpa, String ubm, String data,
                                                  String model, int mode, int kwdMode, int svMode, int kwdScoreSel);

    public native int VerifyDeinit();

    public native String VerifyRun(short[] data, long msec, long timediff);

    public native void SetDebugMode(boolean debug);

    public static native int VerifyVersion();

}

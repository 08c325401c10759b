package com.sec.vsf.hybrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.samsung.plmgen.BuildCmd;
import com.sec.vsf.hybrid.audio.AudioBufferFormat;
import com.sec.vsf.hybrid.recognition.C;
import com.sec.vsf.hybrid.recognition.IRecognitionManager;
import com.sec.vsf.hybrid.recognition.RecognitionManager;
import com.sec.vsf.hybrid.recognition.RecognitionPath;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Provides static methods for configuring and using
 * SHL. Allows general configuration, e.g. language, recognition path, and external components needed
 * such as recognition server if the recognition service used is remote.
 * 
 */

public class SHL
{
    static final String TAG = "SHL";

    static final String ACTION_PLM_SYNC = "trigger.plm.sync";
    static final String ACTION_PLM_SYNC_CONTACTS = "trigger.plm.sync_contacts";
    static final String ACTION_WAKEUP_SYNC = "com.sec.action.MYVOICE_PLM_REQUEST";
    // Only apps signed like this one hold it, so no other app can send the actions above.
    static final String PERMISSION_PLM_SYNC = "com.samsung.android.svoice.PLM_SYNC";


    private static SHL sSHL = null;
    RecognitionManager mRecognitionManager;
    private Context mContext;

    /**
     * The BroadcastReceiver class that listen to events from clients of SHL. This also allows 
     * clients to explicitly select the language with which to initialize the SHL.
     */
    private BroadcastReceiver mSyncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            SVoiceLog.info(TAG, "SHL broadcast received " + action);
            if (action != null)
            {
                if (action.equals(ACTION_PLM_SYNC))
                {
					String locale = intent.getStringExtra("locale");
                    if(locale != null)
                    {
                        SVoiceLog.info(TAG, "Configure engines for " + locale);
                        SHL.configure(locale, 1);
                    }
                    else
                        SVoiceLog.error(TAG, "Locale is null");
                }
                else if (action.equals(ACTION_WAKEUP_SYNC))
                {
                    String result = intent.getStringExtra("result");
                    SHL.updateWakeUpPhrase(result);
                }
            }
        }
    };


    private SHL(Context ctx, Config config)
    {
        mRecognitionManager = new RecognitionManager(ctx, config);
        mContext = ctx;
    }


    /**
     * The static class allowing configuration of SHL.
     *
     */
    public static class Config
    {

        private Locale mLocale = Locale.US; // Default language
        private String mServerIP = null;
        private int mServerPort = 0;
        private RecognitionPath mRecognitionPath = RecognitionPath.HYBRID_PARALLEL; // Default recognition path
        private boolean mUseInternalRecorder = false;
        private boolean mUseInternalSpeechDetector = false;
        private boolean mEnableDRC = false;
        private AudioBufferFormat mInputFormat = AudioBufferFormat.PCM_RAW;
        private boolean mComputeRMS = false;
        private boolean mConfigureDuringInit = true;
        private boolean mEnableOWCEngine = false;
        private boolean mEnableMultipleEmbeddedEnginesMode = false;
        private Mode mCurrentMode = Mode.SVOICE; // Default recognition mode
        private BuildCmd.ModelType mModelType = BuildCmd.ModelType.SVOICE;
        private boolean mEnableOWCModelsGenerationAlongWithSVoice = mModelType == BuildCmd.ModelType.SVOICE ? true : false;

        /**
         * Returns the copy of the current instance of Config.
         */
        public Config copy()
        {
            Config c = new Config();
            c.mLocale = this.mLocale;
            c.mServerIP = this.mServerIP;
            c.mServerPort = this.mServerPort;
            c.mRecognitionPath = this.mRecognitionPath;
            c.mUseInternalRecorder = this.mUseInternalRecorder;
            c.mUseInternalSpeechDetector = this.mUseInternalSpeechDetector;
            c.mEnableDRC = this.mEnableDRC;
            c.mInputFormat = this.mInputFormat;
            c.mComputeRMS = this.mComputeRMS;
            c.mConfigureDuringInit = this.mConfigureDuringInit;
            c.mEnableOWCEngine = this.mEnableOWCEngine;
            c.mEnableMultipleEmbeddedEnginesMode = this.mEnableMultipleEmbeddedEnginesMode;
            c.mCurrentMode = this.mCurrentMode;
            c.mModelType = this.mModelType;
            c.mEnableOWCModelsGenerationAlongWithSVoice = this.mEnableOWCModelsGenerationAlongWithSVoice;
            return c;
        }

        /**
         * Sets the locale with which SHL will be initialized.
         *
         */
        public Config setLocale(Locale locale)
        {
            mLocale = locale;
            return this;
        }

        /**
         * Sets the recognition path with which SHL will be initialized.
         *
         */
        public Config setRecognitionPath(RecognitionPath path)
        {
            mRecognitionPath = path;
            return this;
        }

        /**
         * Sets the server IP address with which SHL will be initialized.
         * SHL uses this information to interact with the server if needed.
         *
         */
        public Config setServerIP(String ip)
        {
            mServerIP = ip;
            return this;
        }

        /**
         * Sets the server port with which SHL will be initialized.
         * SHL uses this information to interact with the server if needed.
         *
         */
        public Config setServerPort(int port)
        {
            mServerPort = port;
            return this;
        }

        /**
         * Sets the model type with which SHL will be initialized.
         *
         */
        public Config setModelType(BuildCmd.ModelType type)
        {
            mModelType = type;
            mEnableOWCModelsGenerationAlongWithSVoice = (mModelType == BuildCmd.ModelType.SVOICE);
            return this;
        }
        
        /**
         * Allows the use of internal speech detector in SHL. Internal speech detector is a module that is able
         * to detect the beginning and the end of speech.
         * Default value is false.
         *
         */
        public Config useInternalSpeechDetector(boolean use)
        {
            mUseInternalSpeechDetector = use;
            return this;
        }

        /**
         * Allows the use of internal audio recorder in SHL. Internal audio recorder is a module that is able
         * to record a buffer according to the audio requirements of SHL.
         * Default value is false. If not set to true, this action will have to be handled by clients.
         *
         */
        public Config useInternalRecorder(boolean use)
        {
            mUseInternalRecorder = use;
            return this;
        }

        /**
         * Enables the continuous RMS calculation for each block of audio read. Default value is false.
         *
         */
        public Config enableRMSComputation(boolean enable)
        {
            mComputeRMS = enable;
            return this;
        }

        /**
         * Enables the use of Dynamic Range Compressor on the client side before sending it to the recognition server.
         *
         */
        public Config enableDRC(boolean enable)
        {
            mEnableDRC = enable;
            return this;
        }

        /**
         * Enables the model generation for OWC during the SVoice model generation.
         *
         */
        public Config setOWCModelsGenerationAlongWithSVoice(boolean val)
        {
            mEnableOWCModelsGenerationAlongWithSVoice = val;
            return this;
        }

        /**
         * Sets the audio buffer format which will be handled by SHL. This format must be the same as the one
         * read by the AudioRecorder, in case the internal recorder is used. Otherwise, this format must be the same
         * as the one set when starting the recognition process. Default value is AudioBufferFormat.PCM_RAW.
         *
         */
        public Config setAudioBufferFormat(AudioBufferFormat inputFormat)
        {
            mInputFormat = inputFormat;
            return this;
        }

        /**
         * Allows SHL to configure internal objects during the init method. Otherwise, the configure method
         * has to be called before using SHL.
         * Default value is true.
         *
         */
        public Config configureDuringInit(boolean enable)
        {
            mConfigureDuringInit = enable;
            return this;
        }

        public Locale getLocale()
        {
            return mLocale;
        }

        public RecognitionPath getRecognitionPath()
        {
            return mRecognitionPath;
        }

        public Mode getMode()
        {
            return mCurrentMode;
        }

        public BuildCmd.ModelType getModelType()
        {
            return mModelType;
        }

        public boolean isOWCModelsGenerationAlongWithSVoiceEnabled()
        {
            return mEnableOWCModelsGenerationAlongWithSVoice;
        }

        public boolean isOWCEngineEnabled()
        {
            return mEnableOWCEngine;
        }

        public boolean isMultipleEmbeddedEnginesEnabled()
        {
            return mEnableMultipleEmbeddedEnginesMode;
        }

        public int getSamplingRate()
        {
            return 16000;
        }

        public String getServerIP()
        {
            return mServerIP;
        }

        public int getServerPort()
        {
            return mServerPort;
        }

        public boolean shouldUseInternalSpeechDetector()
        {
            return mUseInternalSpeechDetector;
        }

        public boolean shouldUseInternalRecorder()
        {
            return mUseInternalRecorder;
        }
        
        public boolean shouldComputeRMS()
        {
            return mComputeRMS;
        }

        public boolean isDRCEnabled()
        {
            return mEnableDRC;
        }

        public AudioBufferFormat getAudioBufferFormat()
        {
            return mInputFormat;
        }

        public boolean shouldConfigureDuringInit()
        {
            return mConfigureDuringInit;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("SHL Config:\n");
            sb.append("Locale: ").append(getLocale()).append("\n");
            sb.append("Recognition Path: ").append(getRecognitionPath()).append("\n");
            sb.append("Audio buffer format: ").append(getAudioBufferFormat()).append("\n");
            sb.append("Use internal recorder: ").append(shouldUseInternalRecorder()).append("\n");
            sb.append("Use internal EPD: ").append(shouldUseInternalSpeechDetector()).append("\n");
            return sb.toString();
        }

    }

    /**
     * The recognition modes: only SVOICE mode is used
     *
     */
    public enum Mode
    {
        SVOICE,
        OWC
    }

    /**
     * Initializes SHL with a specific Config, which contains information about
     * the language the device is using, the recognition path to be used for the
     * speech recognition.
     *
     */
    public static void init(Context ctx, Config config)
    {
        init(ctx, config, null);
    }

    /**
     * @hide
     *
     * Initializes SHL with a specific Config, a list of commands, which will be
     * used to generate the grammar.
     *
     */
    public static void init(Context ctx, Config config, List<String> commands)
    {
        if (sSHL == null)
            sSHL = new SHL(ctx, config);
        sSHL.initialize(commands);
    }

    private void initialize(List<String> commands)
    {
        SVoiceLog.info(TAG, "SHL Initialize");
        mRecognitionManager.initialize(commands);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_PLM_SYNC);
        iFilter.addAction(ACTION_WAKEUP_SYNC);

        mContext.registerReceiver(mSyncReceiver, iFilter, PERMISSION_PLM_SYNC, null);
    }

    private void cleanup()
    {
        mContext.unregisterReceiver(mSyncReceiver);
    }

    /**
     * Shuts down SHL and clean up resources used.
     *
     */
    public static void shutdown()
    {
        if (sSHL != null)
        {
            SVoiceLog.info(TAG, "SHL shutdown");
            sSHL.mRecognitionManager.shutdown();
            sSHL.cleanup();
            sSHL = null;
        }
    }

    /**
     * Returns the current instance of the recognition manager.
     *
     */
    public static IRecognitionManager getRecognitionManager()
    {
        return sSHL != null ? sSHL.mRecognitionManager : null;
    }

    /**
     * Configures the current instance of SHL to run on new locale.
     * The locale must be installed on the device to be able to be used.
     * 
     *	 
     */
    public static boolean changeLocale(Locale newLocale)
    {
        boolean ret = false;
        if (sSHL != null)
        {
            SVoiceLog.info(TAG, "SHL changeLocale");
            ret = sSHL.mRecognitionManager.configure(newLocale.toString(), 15);
        }
        return ret;
    }

    /**
     * If local user data has been updated, this method can be called to sync the engines.
     *
     */
    public static void syncUserData()
    {
        if (sSHL != null)
        {
            sSHL.mRecognitionManager.configure(sSHL.mRecognitionManager.getLocale(), 0);
        }
    }

    /**
     * Updates the wake-up phrase used.
     * @param wakeup the new wake-up phrase
     *
     */
    public static void updateWakeUpPhrase(String wakeup)
    {
        if (sSHL != null)
            sSHL.mRecognitionManager.updateWakeUpPhrase(wakeup);
    }

    /**
     * Configures the engines for the given locale, if it is the current one.
     * @param locale the language of the grammar
     * @param flag the type of engine to configure
     * 
     */
    public static void configure(String locale, int flag)
    {
        if (sSHL != null && locale.equals(sSHL.mRecognitionManager.getLocale()))
            sSHL.mRecognitionManager.configure(locale, flag);
    }

    /**
     * Configures the embedded and cloud engine with a word list grammar.
     * @hide
     * @param locale the language of the grammar
     * @param flags the type of engine to configure
     * @param grompts the new list of grompts
     * 
     */
    public static void configure(String locale, int flags, Collection<String> grompts)
    {
        if (sSHL != null)
        {
            sSHL.mRecognitionManager.getConfig().setModelType(BuildCmd.ModelType.LIST_COMMAND);
            sSHL.mRecognitionManager.configure(locale, flags, grompts);
        }
    }

    /**
     * Configures the embedded and cloud engine with a word list grammar using the current
     * instance language.
     *
     */
    public static void configure(String locale, Collection<String> grompts)
    {
        configure(locale, 0x0, grompts);
    }

    /**
     * Gets a string of a specific language from the separate language apk.
     * language apk name should be like com.sec.svoice.lang.en-US
     * @param stringName the name of the string in apk
     *
     */
    public static String getString(String stringName)
    {
        String ret = null;

        if (sSHL == null || sSHL.mRecognitionManager == null)
            return ret;

        String lang = sSHL.mRecognitionManager.getLocale();

        try
        {
            String pkName = "com.sec.svoice.lang." + lang;
            Context langContext = sSHL.mContext.createPackageContext(pkName, Context.CONTEXT_IGNORE_SECURITY);
            if (langContext != null)
                ret = langContext.getResources().
                getString(langContext.getResources().
                        getIdentifier(stringName, "string",
                                langContext.getPackageName()));
        } catch (PackageManager.NameNotFoundException e)
        {
            SVoiceLog.error(TAG, e.getMessage());
        }
        catch (Resources.NotFoundException e)
        {
            SVoiceLog.error(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * Returns a hash set of available language apk in the device.
     *
     */
    public static HashSet<String> getAvailableLocaleSet(PackageManager pm)
    {
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        HashSet<String> availableLang = new HashSet<String>();

        for (ApplicationInfo info : apps)
        {
            String pkName = info.packageName;
            if (pkName.contains("com.sec.svoice.lang."))
            {
                availableLang.add(pkName.replace("com.sec.svoice.lang.", ""));
            }
        }

        return availableLang;
    }

    /**
     * Returns a hash set of locale supported by SHL.
     *
     */
    public static HashSet<String> getSupportedLocaleSet()
    {
        return C.Locale.getSupportedLocaleSet();
    }

}

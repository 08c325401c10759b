/*
 * Connects an application to a bound Android service that records wakeup audio, and relays 16-bit
 * samples, RMS values and error codes back through a WakeupAudioListener. The static helpers
 * manage one shared mInstance, and construction selects a service and binds to it: either the
 * given component or the highest-ranked one from _getVoiceWakeupAudioServices. Commands become
 * Messages that wait in mPendingTasks until the binder arrives, and mHandler then runs them on the
 * main looper in order: prepareToSend first, then start, done or cancel. Service callbacks reach
 * ListenerToVoiceWakeupAudioService and are posted to the main looper before the application sees
 * them. An error delivered to the instance cancels it, and both stop and cancel end in shutdown,
 * which unbinds and clears mInstance.
 */
package com.samsung.android.voicerecognition;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * @class WakeupAudio
 * @short Receives audio data from VoiceWakeupAudioService and forwards it to the application through callback.
 * 
 * @see {@link WakeupAudioListener}
 */

//-----------------------------------------------------------
//
//
//
//-----------------------------------------------------------
public class WakeupAudio
{
  // ---------------------------------------------------------------- //
  private final static String szTag = WakeupAudio.class.getSimpleName();
  /** Intent instance for connecting to service that provides audio data from VoiceWakeupAudioService*/
  protected final static Intent SERVICE_INTENT = new Intent("com.samsung.android.voicerecognition.VoiceWakeupAudioService");

  /** WakeupAudio object */
  private static WakeupAudio mInstance = null;

  /** flags for debugging log*/  
  public boolean bDebugLog = true;

  /** A flag representing that WakeupAudio.start() has been called, not succeeded.*/
  private boolean mbCalled_start = false;
  /** A flag representing that WakeupAudio.stop() has been called, not succeeded.*/
  private boolean mbCalled_stop = false;
  /** A flag representing that WakeupAudio._cancel() has been called, not succeeded.*/
  private boolean mbCalled_cancel = false;
  /** A flag representing that WakeupAudio.shutdown() has been called, not succeeded.*/
  private boolean mbCalled_shutdown = false;

  /** AIDL instance for connecting to service that provides audio data from VoiceWakeupAudioService*/
  protected IVoiceWakeupAudioService mVoiceWakeupAudioService = null;
  /** Connection instance between WakeupAudio and VoiceWakeupAudioService*/
  protected Connection mConnection = null;
  /** A queue of messages waiting for the connection between WakeupAudio and VoiceWakeupAudioService*/
  private final Queue<Message> mPendingTasks = new LinkedList<Message>();

  /** Constants for Handler for connection between WakeupAudio and VoiceWakeupAudioService*/
  protected static final int HANDLER_MESSAGE_AFTER_BIND_SERVICE = 0; 
  /** Constants for Handler for connection between WakeupAudio and VoiceWakeupAudioService*/
  protected static final int HANDLER_MESSAGE_START = 10;
  /** Constants for Handler for connection between WakeupAudio and VoiceWakeupAudioService*/
  protected static final int HANDLER_MESSAGE_STOP = 20;
  /** Constants for Handler for connection between WakeupAudio and VoiceWakeupAudioService*/
  protected static final int HANDLER_MESSAGE_CANCEL = 30;

  /** Listener object between WakeupAudio and VoiceWakeupAudioService*/
  private final ListenerToVoiceWakeupAudioService mListener_ToService;
  /** WakeupAudioListener object */
  private final WakeupAudioListener mListener_FromApplication;

  /** Handler that sends the queued commands to VoiceWakeupAudioService on the main thread*/
  protected Handler mHandler = new Handler(Looper.getMainLooper())
  {
    @Override
      public void handleMessage(Message msg)
      {
        // Runs on the main looper, so commands to the service execute one at a time in the order
        // they were posted; anything held in mPendingTasks arrives here only after
        // onServiceConnected drains it.
        switch(msg.what)
        {
          // _bindService queues this message before any other, so prepareToSend registers
          // mListener_ToService before a later START. Unlike the other cases, a missing binder is
          // fatal here: _isServiceConnected posts code 50 and then a RuntimeException is thrown on
          // the main thread.
          case HANDLER_MESSAGE_AFTER_BIND_SERVICE:
            if(!_isServiceConnected("HANDLER_MESSAGE_AFTER_BIND_SERVICE"))
            {
              Log.e(szTag, "prepareToSend() is not called because service is not connected !");
              throw new RuntimeException("com.samsung.android.voicerecognition.WakeupAudio fails to prepareToSend(), service not connected");
            }
            try
            {
              mVoiceWakeupAudioService.prepareToSend(mListener_ToService);
              Log.d(szTag, "connection done and service prepareToSend command succeded");
            }
            catch(RemoteException e)
            {
              Log.e(szTag, "prepareToSend() failed", e);
              // A failed remote call is reported through the same listener the service uses, so it
              // is posted to mInternalHandler, reaches the application and cancels the instance
              // like a service-reported error.
              mListener_ToService.onError(190);
            }
            break;
          case HANDLER_MESSAGE_START:
            if(_isServiceConnected("HANDLER_MESSAGE_START"))
            {
              try
              {
                // Sends the recording settings fixed at construction; the non-deprecated
                // constructors set them all to 0 and false, and those values are still passed.
                mVoiceWakeupAudioService.start(mListener_ToService, m_AudioSource, m_SampleRateInHz, m_ChannelConfig, m_AudioFormat, m_BufferSizeInBytes, m_bEnableNS, m_bEnableDRC, m_bEnableSeamless, m_bEnableAudioSurgery);
                if (bDebugLog) Log.d(szTag, "service start command succeded");
              }
              catch(RemoteException e)
              {
                Log.e(szTag, "start() failed", e);
                mListener_ToService.onError(200);
              }
            }
            break;
          case HANDLER_MESSAGE_STOP:
            if(_isServiceConnected("HANDLER_MESSAGE_STOP"))
            {
              try
              {
                mVoiceWakeupAudioService.done(mListener_ToService);
                if (bDebugLog) Log.d(szTag, "service stop command succeded");
              }
              catch(RemoteException e)
              {
                Log.e(szTag, "stop() failed", e);
                mListener_ToService.onError(230);
              }
            }
            // shutdown runs whether or not done succeeded or the service was connected, so after
            // STOP the binding is released and mInstance is cleared; recording again needs a new
            // prepareWakeupAudioBuffer call.
            shutdown();
            break;
          case HANDLER_MESSAGE_CANCEL:
            if(_isServiceConnected("HANDLER_MESSAGE_CANCEL"))
            {
              try
              {
                mVoiceWakeupAudioService.cancel(mListener_ToService);
                if (bDebugLog) Log.d(szTag, "service cancel command succeded");
              }
              catch(RemoteException e)
              {
                Log.e(szTag, "cancel() failed", e);
                mListener_ToService.onError(240);
              }
            }
            // As with STOP, local cleanup runs even when the binder was missing or cancel threw.
            shutdown();
            break;
          default:
            break;
        }
      }
  };

  /** @see AudioRecord constructor argument*/
  protected final int m_AudioSource;
  /** @see AudioRecord constructor argument*/
  protected final int m_SampleRateInHz;
  /** @see AudioRecord constructor argument*/
  protected final int m_ChannelConfig;
  /** @see AudioRecord constructor argument*/
  protected final int m_AudioFormat;
  /** @see AudioRecord constructor argument*/
  protected final int m_BufferSizeInBytes;

  /** NS is enabled if true */
  protected final boolean m_bEnableNS;
  /** DRC is enabled if true */
  protected final boolean m_bEnableDRC;
  /** Seamless is enabled if true */
  protected final boolean m_bEnableSeamless;
  /** AudioSurgery is enabled if true */
  protected final boolean m_bEnableAudioSurgery;

  /** reference of Context, used to connect to and disconnect from the VoiceWakeupAudioService*/
  private final Context mContext;
  /** Component name of the VoiceWakeupAudioService with which WakeupAudio object connects.*/
  private final ComponentName mVoiceWakeupAudioServiceComponentName; 

  // ---------------------------------------------------------------- //

  public WakeupAudio(Context context, ComponentName service_component_name, WakeupAudioListener listener)
  {
    // Binding starts inside the constructor, so start and stop can be called at once; commands
    // issued before the service connects wait in mPendingTasks. A null context is rejected before
    // any field is assigned.
    _checkCalledFromMainThread();
    if(context == null)
    {
      throw new IllegalArgumentException("the first parameter, android.content.Context should not be null.)");
    }
    
    mListener_ToService = new ListenerToVoiceWakeupAudioService();
    mContext = context;
    // A null component name makes _bindService choose the highest-ranked installed service
    // instead.
    mVoiceWakeupAudioServiceComponentName = service_component_name;
    mListener_FromApplication = listener;

    m_AudioSource = 0;
    m_SampleRateInHz = 0;
    m_ChannelConfig = 0;
    m_AudioFormat = 0;
    m_BufferSizeInBytes = 0;

    m_bEnableNS = false;
    m_bEnableDRC = false;
    m_bEnableSeamless = false;
    m_bEnableAudioSurgery = false;

    // Throws RuntimeException if no service resolves or bindService returns false, so construction
    // fails rather than returning an unbound object.
    _bindService();
  }

  /** @deprecated use {@link #WakeupAudio(Context , ComponentName , WakeupAudioListener )} instead.*/
  @Deprecated
  public WakeupAudio(Context context, ComponentName service_component_name, WakeupAudioListener listener, int AudioSource, int SampleRateInHz, int ChannelConfig, int AudioFormat, int BufferSizeInBytes, boolean bEnableNS, boolean bEnableDRC, boolean bEnableSeamless, boolean bEnableAudioSurgery)
  {
    _checkCalledFromMainThread();
    if(context == null)
    {
      throw new IllegalArgumentException("the first parameter, android.content.Context should not be null.)");
    }
    
    mListener_ToService = new ListenerToVoiceWakeupAudioService();
    mContext = context;
    mVoiceWakeupAudioServiceComponentName = service_component_name;
    mListener_FromApplication = listener;

    // These values go to the service's start call as given; nothing here checks their ranges.
    m_AudioSource = AudioSource;
    m_SampleRateInHz = SampleRateInHz;
    m_ChannelConfig = ChannelConfig;
    m_AudioFormat = AudioFormat;
    m_BufferSizeInBytes = BufferSizeInBytes;

    m_bEnableNS = bEnableNS;
    m_bEnableDRC = bEnableDRC;
    m_bEnableSeamless = bEnableSeamless;
    m_bEnableAudioSurgery = bEnableAudioSurgery;

    _bindService();
  }

  public WakeupAudio(Context context, WakeupAudioListener listener)
  {
    _checkCalledFromMainThread();
    if(context == null)
    {
      throw new IllegalArgumentException("the first parameter, android.content.Context should not be null.)");
    }
    mListener_ToService = new ListenerToVoiceWakeupAudioService();
    mContext = context;

    // With no component given, _bindService picks one from the installed services.
    mVoiceWakeupAudioServiceComponentName = null;
    mListener_FromApplication = listener;

    m_AudioSource = 0;
    m_SampleRateInHz = 0;
    m_ChannelConfig = 0;
    m_AudioFormat = 0;
    m_BufferSizeInBytes = 0;

    m_bEnableNS = false;
    m_bEnableDRC = false;
    m_bEnableSeamless = false;
    m_bEnableAudioSurgery = false;

    _bindService();
  }

  /** @deprecated use {@link #WakeupAudio(Context , WakeupAudioListener)} instead.*/
  @Deprecated
  public WakeupAudio(Context context, WakeupAudioListener listener, int AudioSource, int SampleRateInHz, int ChannelConfig, int AudioFormat, int BufferSizeInBytes, boolean bEnableNS, boolean bEnableDRC, boolean bEnableSeamless, boolean bEnableAudioSurgery)
  {
    _checkCalledFromMainThread();
    if(context == null)
    {
      throw new IllegalArgumentException("the first parameter, android.content.Context should not be null.)");
    }
    
    mListener_ToService = new ListenerToVoiceWakeupAudioService();
    mContext = context;

    mVoiceWakeupAudioServiceComponentName = null;
    mListener_FromApplication = listener;

    m_AudioSource = AudioSource;
    m_SampleRateInHz = SampleRateInHz;
    m_ChannelConfig = ChannelConfig;
    m_AudioFormat = AudioFormat;
    m_BufferSizeInBytes = BufferSizeInBytes;

    m_bEnableNS = bEnableNS;
    m_bEnableDRC = bEnableDRC;
    m_bEnableSeamless = bEnableSeamless;
    m_bEnableAudioSurgery = bEnableAudioSurgery;

    _bindService();
  }

  // ---------------------------------------------------------------- //

  protected class ListenerToVoiceWakeupAudioService extends IWakeupAudioListener.Stub
  {
    /**
     * Codes for mInternalHandler only; that handler is separate from mHandler, so they only need
     * to differ from one another.
     */
    protected static final int HANDLER_MESSAGE_onReceiveRawData = 10;
    protected static final int HANDLER_MESSAGE_onStop = 30;
    protected static final int HANDLER_MESSAGE_onError = 40;

    public final Handler mInternalHandler = new Handler(Looper.getMainLooper())
    {
      @Override
        public void handleMessage(Message msg)
        {
          // Every callback except onRMSChanged arrives here, so the outer onReceiveRawData and
          // onError run on the main looper. Delivery goes to the static mInstance, not the
          // enclosing object, so callbacks are dropped after shutdown clears mInstance, and an
          // object that is not the stored mInstance never receives them.
          switch(msg.what)
          {
            case HANDLER_MESSAGE_onReceiveRawData:
              if (mInstance != null) mInstance.onReceiveRawData(((_Arguments) msg.obj).mBuffer_byte, ((_Arguments) msg.obj).mLength, ((_Arguments) msg.obj).mSpeechType);
              break;
            case HANDLER_MESSAGE_onError:
              if (mInstance != null) mInstance.onError((Integer) msg.obj);
              break;
            case HANDLER_MESSAGE_onStop:
              if (mInstance != null)
              {
                // unexpected onStop callback from the service
                mInstance.onError(555);
                // onError(555) queues CANCEL and stop then queues STOP, and both reach mHandler in
                // that order. CANCEL's shutdown has already dropped the binder when STOP runs, so
                // STOP finds no service and only repeats the local cleanup.
                mInstance.stop();
              }
              break;
            default:
              break;
          } 
        } 
    };

    @Override
      public void onReceiveRawData(byte[] buffer, int length, int speech_type)
      {
        // A Message carries a single obj, so the three arguments are wrapped in one _Arguments;
        // the byte array is passed on as received.
        Message.obtain(mInternalHandler, HANDLER_MESSAGE_onReceiveRawData, new _Arguments(buffer, length, speech_type)).sendToTarget();
      }

    @Override
      public void onStop()
      {
        Message.obtain(mInternalHandler, HANDLER_MESSAGE_onStop).sendToTarget();
      }

    @Override
      public void onError(int error)
      {
        Message.obtain(mInternalHandler, HANDLER_MESSAGE_onError, Integer.valueOf(error)).sendToTarget();
      }

    @Override
      public void onRMSChanged(int value)
      {
        // Unlike the other callbacks, this one is not posted to mInternalHandler: the application
        // listener runs on whatever thread invoked it. mInstance is read once into a local, so a
        // concurrent shutdown cannot clear it between the check and the call.
        if (bDebugLog) Log.d(szTag, "WakeupAudio.onRMSChanged("+value+") called");
        WakeupAudio instance = mInstance;
        if (instance != null)
          instance.mListener_FromApplication.onRMSChanged(value);
      }
  } // end of class

  //-----------------------------------------------------------
  protected class _Arguments
  {
    public final byte[] mBuffer_byte;
    public final int mLength;
    public final int mSpeechType;

    public _Arguments(byte[] buffer, int length, int speech_type)
    {
      mBuffer_byte = buffer;
      mLength = length;
      mSpeechType = speech_type;
    }
  } // end of class

  // ---------------------------------------------------------------- //

  static protected class _Info_VoiceWakeupAudioService
  {
    public final String mPackageName;
    public final String mClassName;
    public final ComponentName mComponentName;
    public final int mPriority;
    public final boolean mbSystem;
    /**
     * Copies the resolved service identity and its intent-filter priority; mbSystem is set to
     * false here, so _compare ends up ordering these entries by mPriority alone.
     */
    public _Info_VoiceWakeupAudioService(ResolveInfo resolve_info)
    {
      mPackageName = resolve_info.serviceInfo.packageName;
      mClassName = resolve_info.serviceInfo.name;
      mComponentName = new ComponentName(mPackageName, mClassName);
      mPriority = resolve_info.priority;
      mbSystem = false; 
    }
  } // end of class

  // ---------------------------------------------------------------- //

  public static boolean isVoiceWakeupAudioAvailable(Context context)
  {
    // True when at least one installed service handles the action; a null or empty query result
    // means none.
    List<ResolveInfo> list_ResolveInfo = context.getPackageManager().queryIntentServices(new Intent("com.samsung.android.voicerecognition.VoiceWakeupAudioService"), 0);
    return !(list_ResolveInfo==null || list_ResolveInfo.size()==0);
  }

  /** Package Visibility Only. returns 0 if equals. returns positive value if left is higher priority. one of them can be null.*/
  protected static int _compare(_Info_VoiceWakeupAudioService info1, _Info_VoiceWakeupAudioService info2)
  {
    // A present entry outranks a null one. Otherwise the difference of priorities decides:
    // priorities 5 and 3 give 2, so the first ranks higher, and equal priorities give 0.
    if(info1==null && info2==null)
    {
      return 0;
    }
    
    if(info1!=null && info2==null)
    {
      return 1;
    }
    
    if(info1==null && info2!=null)
    {
      return -1;
    }
    
    if(info1.mbSystem && !info2.mbSystem)
    {
      return 1;   
    }
    
    if(!info1.mbSystem && info2.mbSystem)
    {
      return -1;   
    }

    return (info1.mPriority-info2.mPriority);  
  }

  /** Package Visibility Only. Returns all VoiceWakeupAudioService. The first in the list is the one with highest priority.*/
  protected static ArrayList<_Info_VoiceWakeupAudioService> _getVoiceWakeupAudioServices(Context context)
  {
    List<ResolveInfo> list_ResolveInfo = context.getPackageManager().queryIntentServices(SERVICE_INTENT, 0);

    ArrayList<_Info_VoiceWakeupAudioService> list = new ArrayList<_Info_VoiceWakeupAudioService>();

    int n = 0;
    for(ResolveInfo resolve_info : list_ResolveInfo) 
    {
      _Info_VoiceWakeupAudioService v = new _Info_VoiceWakeupAudioService(resolve_info);
      boolean bAdd = false;
      
      // Insertion sort: the service is placed before the first one with lower priority.
      for(int i=0; i<n; i++)
      {
        // The strict comparison keeps ties in PackageManager order, because a new entry with equal
        // priority goes after the existing ones. Example: priorities arriving as 3, 5, 3 give [3],
        // then [5,3], then [5,3,3].
        if(_compare(v,list.get(i)) > 0)
        {
          bAdd = true;
          list.add(i,v);
          break;
        }
      }

      if(!bAdd)
      {
        list.add(v);
      }

      n++;
    }

    // The candidates are logged only when more than one service resolves.
    if(1<list_ResolveInfo.size())
    {
      Log.d(szTag, "-- Available Services --");
      for(_Info_VoiceWakeupAudioService v : list)
      {
        Log.d(szTag, v.mPackageName+"/"+v.mClassName);   
      }
    }

    return list;
  }

  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //

  @Deprecated
  public static synchronized boolean prepareWakeupAudioBuffer(Context context, WakeupAudioListener listener, int AudioSource, int SampleRateInHz, int ChannelConfig, int AudioFormat, int BufferSizeInBytes, boolean bEnableNS, boolean bEnableDRC, boolean bEnableSeamless, boolean bEnableAudioSurgery)
  {
    // Unlike the newer overloads, an existing instance is left running, and the call just returns
    // false.
    if (mInstance != null)
    {
      return false;
    }
    
    mInstance = new WakeupAudio(context, listener, AudioSource, SampleRateInHz, ChannelConfig, AudioFormat, BufferSizeInBytes, bEnableNS, bEnableDRC , bEnableSeamless, bEnableAudioSurgery);
    return true;
  }

  public static synchronized boolean prepareWakeupAudioBuffer(Context context, WakeupAudioListener listener)
  {
    // A call while an instance exists shuts it down, drops the reference and returns false;
    // the next call then creates a fresh instance.
    if (mInstance != null)
    {
      mInstance.shutdown();
      mInstance = null;
      return false;
    }
    // mInstance is assigned only after the constructor returns, so during its _bindService the
    // static is still null; a bind failure there reaches the caller only as the RuntimeException.
    mInstance = new WakeupAudio(context, listener);
    return true;
  }

  public static synchronized boolean prepareWakeupAudioBuffer(Context context, ComponentName component_name, WakeupAudioListener listener)
  {
    if (mInstance != null)
    {
      mInstance.shutdown();
      mInstance = null;
      return false;
    }

    mInstance = new WakeupAudio(context, component_name, listener);
    return true;
  }

  public static synchronized boolean startWakeupAudioBuffer()
  {
    if (mInstance == null)
    {
      return false;
    }
    // A return of true only means START was queued or posted, not that recording began; failures
    // arrive later through the listener as a non-zero status.
    mInstance.start();
    return true;
  }

  public static synchronized boolean stopWakeupAudioBuffer()
  {
    if (mInstance == null)
    {
      return false;
    }
    // Returns false when nothing is prepared; otherwise STOP is queued, and its handler ends in
    // shutdown, which clears mInstance.
    mInstance.stop();
    return true;
  }

  /** Converts big-endian 16-bit samples to shorts and forwards them to the application.*/
  protected void onReceiveRawData(byte buffer_byte[], int length_in_bytes, int speech_type)
  {
    // The byte count is clamped to the real array length and to zero, and an odd trailing byte is
    // dropped. Example: length 5 with a 4-byte array gives 4 valid bytes and 2 samples, and a
    // negative length gives none.
    int nAvailableBytes = (buffer_byte == null) ? 0 : buffer_byte.length;
    int nValidBytes = Math.max(0, Math.min(length_in_bytes, nAvailableBytes));
    int nShortLength = nValidBytes/2;
    short[] buffer_short = new short[nShortLength];
    for(int i=0; i<nShortLength; i++)
    {
      // Each sample is read high byte first (big-endian). The 0xFF masks stop sign extension from
      // leaking into the other byte. Example: bytes 0x01, 0x02 give 258, and 0xFF, 0xFE give -2.
      short H8bits = (short)((((short)buffer_byte[i*2+0])&0xFF)<<8);
      short L8bits = (short)((((short)buffer_byte[i*2+1])&0xFF)<<0);
      short S16bit = (short)(H8bits | L8bits);
      buffer_short[i] = S16bit;
    }
    // A status of 0 marks data; errors use the same callback with a non-zero status and no buffer.
    mListener_FromApplication.onReceiveData(0, buffer_short, nShortLength, speech_type);
  }

  protected void onError(int error)
  {
    // The error code goes to the application with a null buffer and zero length; the instance is
    // then cancelled, and the CANCEL handler ends in shutdown.
    mListener_FromApplication.onReceiveData(error, null, 0, 0);
    _cancel();
  }

  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //

  protected boolean _isServiceConnected(String szCaller)
  {
    // A missing binder does more than return false: code 50 is posted through mListener_ToService,
    // so a failed command also yields an asynchronous error, and with it a cancel, for the current
    // mInstance.
    if(mVoiceWakeupAudioService != null)
    {
      return true;
    }

    if(mListener_FromApplication != null)
    {
      mListener_ToService.onError(50);
    }
    
    Log.e(szTag, "com.samsung.android.VoiceRecognition.WakeupAudio is not connected to the service. ("+szCaller+")");
    
    return false;
  }

  private static void _checkCalledFromMainThread()
  {
    if(android.os.Looper.myLooper() != android.os.Looper.getMainLooper())
    {
      // calls from other threads are tolerated
      return;
    }
  }

  /**
   * Before onServiceConnected sets the binder, commands are queued in order; after that they go
   * straight to mHandler. Either way they run on the main looper in the order issued.
   */
  protected void _putMessage(Message msg)
  {
    if(mVoiceWakeupAudioService == null)
    {
      mPendingTasks.offer(msg);
    }
    else // Service is already connected
    {
      mHandler.sendMessage(msg);
    }
  }

  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //
  // ---------------------------------------------------------------- //

  protected void _cancel() 
  {
    _checkCalledFromMainThread();
    // onServiceDisconnected reads this flag to treat the resulting disconnect as expected instead
    // of reporting it.
    mbCalled_cancel = true;
    _putMessage(Message.obtain(mHandler, HANDLER_MESSAGE_CANCEL));
  }

  // ---------------------------------------------------------------- //  

  protected void _bindService()
  {
    _checkCalledFromMainThread();

    // A new Connection is created for each bind, so shutdown unbinds exactly the connection this
    // call made.
    mConnection = new Connection();

    Intent VoiceWakeupAudioServiceIntent = new Intent("com.samsung.android.voicerecognition.VoiceWakeupAudioService");      

    if (mVoiceWakeupAudioServiceComponentName == null)
    {
      ComponentName component_name = null;
      // Only the first, highest-ranked entry is used; the others are ignored.
      ArrayList<_Info_VoiceWakeupAudioService> service_list = _getVoiceWakeupAudioServices(mContext);

      // let's choose the first package whose priority is the highest.
      if(service_list!=null && service_list.size()>0)
      {
        component_name = service_list.get(0).mComponentName;
      }

      if(component_name==null)
      {
        Log.e(szTag, "no selected VoiceWakeupAudioService");
        if(mInstance != null)
          mInstance.onError(100);
        throw new RuntimeException("com.samsung.android.voicerecognition.Recognizer fail to bindService(), no VoiceWakeupAudioService ");
      }
      else
      {
        Log.d(szTag, "connecting default VoiceWakeupAudioService : "+component_name.toString());
        VoiceWakeupAudioServiceIntent.setComponent(component_name);
      }
    }
    else
    {
      Log.d(szTag, "specified connecting VoiceWakeupAudioService : "+mVoiceWakeupAudioServiceComponentName.toString());
      VoiceWakeupAudioServiceIntent.setComponent(mVoiceWakeupAudioServiceComponentName);
    }

    // A false result means the system could not bind. State is cleared, the error is reported to
    // any existing mInstance, and the constructor fails with an exception.
    boolean binded = mContext.bindService(VoiceWakeupAudioServiceIntent, mConnection, 1);
    if(!binded)
    {
      Log.e(szTag, "bind to recognition service failed");
      mConnection = null;
      mVoiceWakeupAudioService = null;
      if(mInstance != null)
        mInstance.onError(101);
      else
        Log.e(szTag, "VoiceWakeupAudioErrorDefinition.ERROR_WAKEUPAUDIO__BIND_SERVICE_FailToBindService could not be reported to application.");
      throw new RuntimeException("com.samsung.android.voicerecognition.WakeupAudio fail to bindService()");
    }

    // The call flags are reset only after a successful bind, so a later disconnect is judged
    // against calls made on this connection.
    mbCalled_start = mbCalled_stop = mbCalled_cancel = mbCalled_shutdown = false;

    // Queued before any command the caller can issue. mPendingTasks and the handler are both FIFO,
    // so prepareToSend always precedes START.
    _putMessage(Message.obtain(mHandler, HANDLER_MESSAGE_AFTER_BIND_SERVICE, null));
  }

  // ---------------------------------------------------------------- //  
  
  protected void start()
  {
    _checkCalledFromMainThread();

    mbCalled_start = true;
    
    // START carries no payload; the handler reads the recording settings from the final fields
    // when it runs.
    _putMessage(Message.obtain(mHandler, HANDLER_MESSAGE_START));
  }

  protected void stop()
  {
    _checkCalledFromMainThread();
    mbCalled_stop = true;
    // The flag is set before queuing, so a disconnect that happens while stopping is not reported
    // as code 566.
    _putMessage(Message.obtain(mHandler, HANDLER_MESSAGE_STOP));
  }

  public void shutdown()
  {
    // This can run more than once and from several paths: STOP, CANCEL, prepareWakeupAudioBuffer
    // on an existing instance, and destroy. A later run finds mConnection null and only clears
    // local state.
    mbCalled_shutdown = true;

    // The service is unbound whenever a connection exists, and is told to cancel only when the
    // binder is also present; otherwise only local state is cleared.
    if(mConnection != null)
    {
      if(mVoiceWakeupAudioService != null)
      {
        try
        {
          mVoiceWakeupAudioService.cancel(mListener_ToService);
          Log.d(szTag, "service removeListener command succeded");
        }
        catch(RemoteException e1)
        {
          e1.printStackTrace();
        }
      }

      try
      {
        mContext.unbindService(mConnection);
      }
      catch(IllegalArgumentException e2)
      {
        // shutdown may run more than once (onError -> _cancel -> shutdown, then the application may call shutdown again)
      }
    }

    // Clearing the queue discards commands that were never sent. mInstance is static and is
    // cleared even if this object is not the one stored there, so the helpers see no instance
    // afterwards.
    mPendingTasks.clear();
    mVoiceWakeupAudioService = null;
    mConnection = null;
    mInstance = null;
  }

  public void destroy()
  {
    shutdown();
  }

  protected class Connection implements ServiceConnection 
  {
    @Override
      public void onServiceConnected(ComponentName name, IBinder service)
      {
        // The binder is stored before the queue is drained, so _putMessage calls made afterwards
        // post directly instead of queuing. The queued commands are then replayed into mHandler in
        // their original order.
        mVoiceWakeupAudioService = com.samsung.android.voicerecognition.IVoiceWakeupAudioService.Stub.asInterface(service);
        if (bDebugLog) Log.d(szTag,"onServiceConnected - Success");
        
        while(!mPendingTasks.isEmpty())
        {
          mHandler.sendMessage(mPendingTasks.poll());
        }
      }

    @Override
      public void onServiceDisconnected(ComponentName name)
      {
        // Only a loss nobody asked for is reported; a stop, cancel or shutdown called since the
        // bind marks the disconnect as expected.
        if(mInstance != null && !mbCalled_stop && !mbCalled_cancel && !mbCalled_shutdown)
        {
          // disconnected by the remote service
          mInstance.onError(566);
        }

        // With the binder and connection gone, later commands fail through _isServiceConnected,
        // and any queued commands are discarded.
        mVoiceWakeupAudioService = null;
        mConnection = null;
        mPendingTasks.clear();
        if (bDebugLog) Log.d(szTag,"onServiceDisconnected - Success");
      }
  } // end of Inner Class

} // end of class

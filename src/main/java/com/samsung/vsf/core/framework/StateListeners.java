package com.samsung.vsf.core.framework;

import android.util.SparseArray;

/**
 * Listener interfaces for framework state changes, plus names for system state codes used in
 * logging.
 */
public class StateListeners {

	public interface VoiceMemoRecodingListener {
		/**
		 * Voice memo recording states.
		 */
		int STATE_IDLE = 0;
		int STATE_RECORDING = 1;
		int STATE_WAITING_FOR_STT = 2;

		void onVoiceMemoListeningStarted();

		void onVoiceMemoListeningStoped();
	}

	/**
	 * Codes 1 to 4 are the keys of systemStateMap.
	 */
	public interface SystemStateListener {
		/** System in idle state. */
		public static final int SYSTEM_STATE_IDLE = 1;
		/** System in Thinking state. */
		public static final int SYSTEM_STATE_THINKING = 2;
		/** System in Listening state. */
		public static final int SYSTEM_STATE_LISTENING = 3;
		/** System in listening getting ready state. */
		public static final int SYSTEM_STATE_LISTENING_GETTING_READY = 4;

		public void onListening();

		void onIdle();

		void onThinking(boolean isConversationMode);

		void onListeningGettingReady();
	}

	public interface NetworkStateListener {
		/** Network Connected */
		public static final int NETWORK_CONNECTED = 1;
		/** Network Disconnected */
		public static final int NETWORK_DISCONNECTED = 2;
		/** Network Server Session Failed */
		public static final int NETWORK_SERVER_SESSIONFAILED = 3;

		/**
		 * This function will call when Network connected
		 */
		void onNetworkConnected();

		/**
		 * This function will call when Network Disconnected
		 */
		void onNetworkDisconnected();

	}

	/**
	 * Filled once in the static block. get() on a code that is not listed returns null.
	 */
	public static SparseArray<String> systemStateMap;

	static {
		systemStateMap = new SparseArray<String>();
		systemStateMap.put(SystemStateListener.SYSTEM_STATE_IDLE, "SYSTEM_STATE_IDLE");
		systemStateMap.put(SystemStateListener.SYSTEM_STATE_LISTENING, "SYSTEM_STATE_LISTENING");
		systemStateMap.put(SystemStateListener.SYSTEM_STATE_LISTENING_GETTING_READY, "SYSTEM_STATE_LISTENING_GETTING_READY");
		systemStateMap.put(SystemStateListener.SYSTEM_STATE_THINKING, "SYSTEM_STATE_THINKING");

	}
}

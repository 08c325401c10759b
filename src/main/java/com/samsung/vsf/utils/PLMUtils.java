package com.samsung.vsf.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.SVClientInternal;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.shared.utils.Base62;

/**
 * Static helpers only; the shared static state is the registered receiver and the cached
 * terms-of-service result.
 */
public class PLMUtils {

	public static final String TAG = "PLMUtils";

	public static final Uri MYPLACE_CONTENT_URI_K = Uri.parse("content://com.samsung.android.internal.intelligence.useranalysis/place");
	public static final String PLAY_MUSIC_PLAYLIST = "content://com.google.android.music.MusicContent/playlists";
	public static final String PLAY_MUSIC_PLAYLIST_MEMBERS = "members";
	public static final Uri BOOKMARKS_CONTENT_URI = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
	/**
	 * Also used as the column name in the updateAliasNames where clause.
	 */
	public static final String PROFILE_KEY_ID_K = "_id";
	public static final String METHOD_TYPE_K = "location_type";
	public static final String GPS_LATITUDE_K = "latitude";
	public static final String GPS_LONGITUDE_K = "longitude";
	public static final String GPS_ADDRESS_K = "address";
	/**
	 * Length of a three-character type plus "_", for example "con_"; decodedId strips exactly this
	 * many characters.
	 */
	protected static final int PREFIX_LENGTH = 4;
	/**
	 * Padding width passed to Base62.encodeWithPading, so encoded ids of different ids line up in
	 * length.
	 */
	protected static final int MAX_LENGTH = 12;

	/**
	 * The id is prefixed with type plus "_", so encodedId(5, "con") yields "con_" followed by the
	 * padded Base62 form of 5; updateAliasNames matches rows by this form.
	 */
	public static String encodedId(long id, String type) {
		return Base62.encodeWithPading(id, MAX_LENGTH, type + "_");
	}

	/**
	 * Reverses encodedId only for three-character types; an id shorter than four characters makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public static String decodedId(String id) {
		return Base62.decode(id.substring(PREFIX_LENGTH)).toString();
	}

	private static final String AUTHORITY
		= "com.samsung.svoice.sync";
	private static final String PLM_ID_PATH
		= "plm_id";
	private static final String DEVICE_ID_PATH
		= "device_id";
	private static final String PLM_STATUS_PATH
		= "plm_status";
	private static final String HYBRID_SYNC_POLICY = "hybrid_policy";

	/**
	 * Same string as AUTHORITY: the provider and the upload service share one package.
	 */
	private static final String SYNC_PACKAGE
		= "com.samsung.svoice.sync";
	private static final String SYNC_SERVICE
		= "com.samsung.svoice.sync.PlmUploadService";

	/**
	 * Extra keys read by the sync service from the intents built below.
	 */
	private static final String IP
		= "ip";
	private static final String PORT
		= "port";
	private static final String LOCALE
		= "locale";
	private static final String FORCE
		= "force";

	private static final String APP_TABLE = "app";
	private static final String CONTACTS_TABLE = "Contacts";
	private static final String CONFIRMED_ALIAS = "confirmed_alias";
	private static final String CONFIRMED_PHONETIC_ALIAS = "confirmed_phonetic_alias";

	private static final String TOS_PATH =
			"tos_accepted";

	/**
	 * Set by registerPdssReceiver and cleared by unregisterPdssReceiver; only the most recently
	 * registered receiver is held.
	 */
	private static PdssReceiver mPdssReceiver;
	public static final String INTENT_PLM_SERVICE_START	=
		"com.svoice.upload.START";
	public static final String INTENT_PLM_LANGUAGE_CHANGE	=
			"com.svoice.upload.LANGUAGE_CHANGE";
	public static final String INTENT_PLM_SERVICE_STOP	=
			"com.svoice.upload.STOP";
	public static final String INTENT_PLM_APP_ACTIVE =
			"com.svoice.upload.APP_ACTIVE";
	public static final String INTENT_PLM_SERVICE_WIPE =
			 "com.svoice.upload.WIPE";
	public static final String INTENT_PLM_SERVICE_WIPE_ALL =
			 "com.svoice.upload.WIPE_ALL";
	public static final String INTENT_PLM_UPLOAD_FINISHED =
			 "com.svoice.upload.UPLOAD_FINISHED";
	public static final String INTENT_PLM_UPLOAD_STARTED =
			 "com.svoice.upload.UPLOAD_STARTED";
	public static final String INTENT_ACTION_MYVOICE_PLM_RESULT =
			"com.sec.action.MYVOICE_PLM_RESULT";
	// Only apps signed like this one, the sync app among them, hold it.
	private static final String PERMISSION_PLM_SYNC = "com.samsung.android.svoice.PLM_SYNC";

	/**
	 * @param force  true indicates it's a forced sync
	 * @param context
	 */
	public static void requestSync(boolean force, Context context) {

		String locale = VSFServiceUtils
				.getcurrentServiceLocale(context);
		String ip = ServiceConstants.SERVER_HOST_IP;
		int port = ServiceConstants.PORT;

		Log.i(TAG, "PLMUtils request sync force  = " + force);
		Intent intent = new Intent();
		// setClassName makes the intent explicit, so only the named sync service is started,
		// whatever other apps declare.
		intent.setClassName(SYNC_PACKAGE, SYNC_SERVICE);
		intent.setAction(INTENT_PLM_SERVICE_START);
		intent.putExtra(IP, ip);
		intent.putExtra(PORT, port);
		intent.putExtra(LOCALE, locale);
		intent.putExtra(FORCE, force);
		// The service gets the current locale and server address on every request; force=true
		// marks a forced sync.
		context.startService(intent);

	}

	public static void requestPLMWipe(Context context) {
		Intent intent = new Intent();
		intent.setClassName(SYNC_PACKAGE, SYNC_SERVICE);
		intent.setAction(INTENT_PLM_SERVICE_WIPE_ALL);
		// Asks for a full wipe; the outcome comes back as a broadcast of the same action, handled
		// by PdssReceiver.
		context.startService(intent);
	}

	public static void onLaunchageChange(String language, Context context) {

		Intent intent = new Intent();
		intent.setClassName(SYNC_PACKAGE, SYNC_SERVICE);
		intent.setAction(INTENT_PLM_LANGUAGE_CHANGE);
		// Carries the new language and the server address but, unlike requestSync, no force flag.
		intent.putExtra(LOCALE, language);
		intent.putExtra(IP, ServiceConstants.SERVER_HOST_IP);
		intent.putExtra(PORT, ServiceConstants.PORT);
		context.startService(intent);

	}

	public static void setAppLastActive(Context context) {
		Intent intent = new Intent();
		intent.setClassName(SYNC_PACKAGE, SYNC_SERVICE);
		// Carries no extras; the action alone tells the service the app was used.
		intent.setAction(INTENT_PLM_APP_ACTIVE);
		context.startService(intent);
	}

	public static void registerPdssReceiver(Context context) {
		mPdssReceiver = new PdssReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(INTENT_PLM_SERVICE_WIPE);
		iFilter.addAction(INTENT_PLM_SERVICE_WIPE_ALL);
		iFilter.addAction(INTENT_PLM_UPLOAD_FINISHED);
		iFilter.addAction(INTENT_PLM_UPLOAD_STARTED);
		// The permission argument means only senders holding PERMISSION_PLM_SYNC are delivered;
		// the null scheduler runs onReceive on the main thread.
		context.registerReceiver(mPdssReceiver, iFilter, PERMISSION_PLM_SYNC, null);
	}

	public static void unregisterPdssReceiver(Context context) {
		// The null check lets this run when nothing is registered; the field is cleared either way
		// so a second call does nothing.
		if (null != mPdssReceiver) {
			context.unregisterReceiver(mPdssReceiver);
		}
		mPdssReceiver = null;
	}

	public static int verifyPLMSync(String plmid, String agentName, Context context) {
		// A placeholder id is used when no plmid is given.
		Uri uri = Uri.parse("content://"
				+ AUTHORITY + "/"
				+ PLM_ID_PATH + "/" + agentName + "/" + ((plmid == null || plmid.isEmpty()) ?"123":plmid));

		// Stays 0 when the provider returns no cursor or an empty one; otherwise it is the int in
		// column 0 of the first row.
		int toReturn = 0;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getInt(0);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return toReturn;
	}

	public static String getDeviceId(Context context) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY + "/"
				+ DEVICE_ID_PATH);

		Cursor cursor = null;

		// A null context skips the query, so the method returns "" instead of throwing.
		if (null != context) {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(uri, null, null, null, null);
		}

		String toReturn = "";

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getString(0);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return toReturn;
	}

	public static String getPackageName(Context context, String appID) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + APP_TABLE);

		ContentResolver cr = context.getContentResolver();
		// The LIKE pattern matches any _id that contains appID; appID "12" matches both "112" and
		// "123", and the package from whichever row the cursor returns first is used.
		Cursor cursor = cr.query(uri, new String[] {"package"},
				"_id LIKE ?", new String[] {"%" + appID + "%"}, null);
		String toReturn = "";

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getString(0);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return toReturn;
	}

	public static String getPLMStatus(Context context) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY + "/"
				+ PLM_STATUS_PATH);

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		// Returned unchanged, as "", when there is no row; otherwise it is the string in column 0.
		String plmSyncStatus = "";

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				plmSyncStatus = cursor.getString(0);
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return plmSyncStatus;
	}

	public static String getHybridPolicy(Context context) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY + "/"
				+ HYBRID_SYNC_POLICY);

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		String hybridMode = "";
		// Read only for logging; the method returns the mode alone.
		long timeStamp = 0;

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hybridMode = cursor.getString(cursor.getColumnIndex("mode"));
				try {
					// Long.parseLong also throws NumberFormatException on null, so a missing
					// timestamp goes through the same catch and logs the current time instead.
					timeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp")));
				} catch (NumberFormatException e) {
					timeStamp = System.currentTimeMillis();
					VSFLog.debug(TAG, "PLM :: NumberFormatException happened. Hence, current time is substituted" + e.getMessage());
				}
			}
		}
		VSFLog.debug(TAG, "PLM :; hybrid policy is received as : " + hybridMode + " at : " + timeStamp);
		if (null != cursor) {
			cursor.close();
		}

		return hybridMode;
	}

	public static int updateAliasNames(Context context, String contactId, String aliasNamePhonetic) {
		VSFLog.debug(TAG, "PLM ::  update the alias names in plm contacts table with uri content://com.samsung.svoice.sync/Contacts");
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + CONTACTS_TABLE);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(CONFIRMED_PHONETIC_ALIAS, aliasNamePhonetic);
		// contactId must be a decimal long or parseLong throws; contact "42" is matched against
		// the _id encodedId(42, "con"). Only the phonetic alias column is written.
		return cr.update(uri, cv, PROFILE_KEY_ID_K + " = '" +
				encodedId(Long.parseLong(contactId), "con") + "'", null);

	}

	/**
	 * Returned by getTOSVersion when the provider has no row.
	 */
	public static final String DEFAULT_TOS_VERSION = "0.0";
	private static final String GPS_TOS_PATH = "gps_tos_accepted";
	private static final String LAST_TOS_QUERY_TIME_PATH = "tos_accepted_time";
	private static final String TOS_VERSION_PATH = "tos_version";
	private static final String WAKE_UP_SYNCED_PATH = "wake_up_synced";
	private static final String THIRD_PARTY_PROVISION_PATH = "third_party_provision";
	/**
	 * -1 means not yet confirmed and 1 means confirmed; this code never stores 0, so once it is 1
	 * the provider is skipped until resetTOSState.
	 */
	static int isAllTOSaccepted = -1;

	public static boolean isAllTOSAccepted(Context context) {
		boolean result = true;

		if (isAllTOSaccepted == 1) {
			VSFLog.info(TAG, "Local Query");
		} else if (DeviceInfoUtils.isKoreanDevice()) {
			if (getGPSTOSAccepted(context) == 1
					&& getTOSAccepted(context) == 1) {
				isAllTOSaccepted = 1;
			}

			// If the GPS terms return 0 while the general terms return 1, the result is false and
			// the cache stays -1, so the next call queries again.
			result = isAllTOSaccepted == 1;
		} else {
			if (getTOSAccepted(context) == 1) {
				isAllTOSaccepted = 1;
			}

			result =  isAllTOSaccepted  == 1;
		}

		return result;
	}
	public static void resetTOSState() {
		isAllTOSaccepted = -1;
	}
	public static int getTOSAccepted(Context context) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + TOS_PATH);

		// -1 means unknown: no cursor, no row, or an exception while reading.
		int toReturn = -1;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					toReturn = cursor.getInt(cursor.getColumnIndex("tos_accepted"));
				}
			}
		} catch (Exception e){
			VSFLog.info(TAG, "Exception==>"+e.getMessage());
			e.printStackTrace();
		}
		if (null != cursor) {
			cursor.close();
		}

		return toReturn;
	}

	public static int setTOSAccepted(Context context, boolean accepted) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + TOS_PATH);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("tos_accepted", accepted);
		// Does not touch isAllTOSaccepted; call resetTOSState afterwards so that isAllTOSAccepted
		// reads the new value.
		return cr.update(uri, cv, null, null);

	}


	public static int setGPSTOSAccepted(Context context, boolean accepted) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + GPS_TOS_PATH);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("gps_tos_accepted", accepted);
		return cr.update(uri, cv, null, null);

	}

	public static int getGPSTOSAccepted(Context context) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + GPS_TOS_PATH);

		// -1 when the provider gives no row, which isAllTOSAccepted treats as not accepted.
		int toReturn = -1;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getInt(cursor.getColumnIndex("gps_tos_accepted"));
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return toReturn;
	}

	public static boolean getWakeUpwordSyncedStatus(Context context) {

		VSFLog.info(TAG, "alex wakeup : get the wake up word sync status");
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+ "/" + WAKE_UP_SYNCED_PATH);
		int toReturn = 0;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				 toReturn = cursor.getInt(cursor.getColumnIndex("wake_up_synced"));
				VSFLog.info(TAG, "wake result obtained in cursor ");
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		VSFLog.info(TAG, "alex wakeup : get the wake up word sync status is : " + toReturn);

		// Only an exact 1 counts as synced; no row, 0 or any other value gives false.
		return toReturn == 1 ? true : false;
	}

	public static int resetWakeUpSyncStatus(Context context) {
		VSFLog.info(TAG, "alex wakeup : reseting the wake up word sync status");
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + WAKE_UP_SYNCED_PATH);
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("wake_up_synced", false);
		// Writes false; returns the number of rows the provider reports as updated.
		return cr.update(uri, cv, null, null);
	}

	public static int setThirdPartyProvision(Context context, boolean accepted){
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + THIRD_PARTY_PROVISION_PATH);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("third_party_provision", accepted);
		return cr.update(uri,cv,null,null);
	}

	public static int getThirdPartyProvision(Context context){
		Uri uri = Uri.parse("content://" + AUTHORITY + "/"+ THIRD_PARTY_PROVISION_PATH);

		// -1 when no row is returned, so callers can tell "unknown" apart from a stored 0.
		int toReturn = -1;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getInt(cursor.getColumnIndex("third_party_provision"));
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return toReturn;
	}
	private static final String	INTENT_ACTION_DEBUG_STATUS	= "com.svoice.action.DEBUG_STATUS";
	public static void broadcastDebugStatusToPLM(Context context, boolean isDebugEnabled) {
		Intent intent = new Intent();
		// Implicit broadcast with no target package and no permission, so any registered receiver
		// of this action gets it.
		intent.setAction(INTENT_ACTION_DEBUG_STATUS);
		intent.putExtra("isDebugEnabled", isDebugEnabled);
		// A null context is skipped rather than throwing.
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	public static String getTOSVersion(Context context) {
		Uri uri = getUri(TOS_VERSION_PATH);

		String toReturn = DEFAULT_TOS_VERSION;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// The column name is the same string as the path, TOS_VERSION_PATH.
				toReturn = cursor.getString(cursor.getColumnIndex(TOS_VERSION_PATH));
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return toReturn;
	}

	public static long getLastTOSQueryTime(Context context) {

		Uri uri = getUri(LAST_TOS_QUERY_TIME_PATH);
		// 0 when the provider has no row.
		long toReturn = 0;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				toReturn = cursor.getLong(cursor.getColumnIndex(LAST_TOS_QUERY_TIME_PATH));
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return toReturn;
	}

	private static Uri getUri(String path) {
		Uri uri = Uri.parse("content://"
				+ AUTHORITY
				+"/" + path);
		return uri;
	}

	public static void setLastTOSQueryTime(long lastTOSQueryTime,
			Context context) {
		Uri uri = getUri(LAST_TOS_QUERY_TIME_PATH);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(LAST_TOS_QUERY_TIME_PATH, lastTOSQueryTime);
		// The updated-row count is discarded, so callers cannot tell whether the write happened.
		cr.update(uri, cv, null, null);

	}

	public static void setTOSVersion(String tosVersion, Context context) {
		Uri uri = getUri(TOS_VERSION_PATH);

		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(TOS_VERSION_PATH, tosVersion);
		cr.update(uri, cv, null, null);

	}

	public static void resetTOSAcceptanceData(Context context) {

		// Clears only the general terms flag; neither the GPS terms flag nor the isAllTOSaccepted
		// cache is changed.
		PLMUtils.setTOSAccepted(context, false);

	}

	/**
	 * Keeps firstTime across broadcasts for the life of this instance, which links an upload start
	 * marked first-time to the next finish.
	 */
	static class PdssReceiver extends BroadcastReceiver {

		/**
		 * Set by any broadcast whose nested bundle has first_time true; cleared only after an
		 * UPLOAD_FINISHED is reported.
		 */
		private boolean firstTime = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			VSFLog.debug(TAG, "recieved PdssReceiver call back");
			// Expects the intent to carry extras; the flag sits in a nested Bundle under
			// Intent.EXTRA_INTENT, which may be absent.
			Bundle bundle = intent.getExtras().getBundle(Intent.EXTRA_INTENT);

			boolean result = false;
			// first-time flag carried by this broadcast only
			boolean isFirstTime = false;
			if (null != bundle) {
				isFirstTime = bundle.getBoolean("first_time");
				if (isFirstTime) {
					firstTime = true;
				}

			}

			if (null != action) {
				if (INTENT_PLM_SERVICE_WIPE
						.equalsIgnoreCase(action)
						|| INTENT_PLM_SERVICE_WIPE_ALL
						.equalsIgnoreCase(action)) {

					VSFLog.debug(TAG, "recieved pds wipe status broadcast");

					// Missing "success" counts as a failed wipe.
					result = intent.getBooleanExtra("success", false);
					SVClientInternal.onUserDataWipe(result);
				} else if(INTENT_PLM_UPLOAD_STARTED.equalsIgnoreCase(action)) {
					// Start is reported only when this same broadcast carries first_time; the
					// sticky field is not checked here.
					if (isFirstTime) {
						SVClientInternal.onUserDataSyncStarted(true);
					}
				} else if(INTENT_PLM_UPLOAD_FINISHED.equalsIgnoreCase(action)
						&& firstTime) {
					// For STARTED with first_time true, then FINISHED with no bundle, the end is
					// still reported because the field stayed true; a second FINISHED is ignored
					// once it resets.
					SVClientInternal.onUserDataSyncEnded(true);
					firstTime = false;
				}
			}

		}

	}

}

/*
 * Serves settings through a content provider. Three fixed paths return computed one-row cursors;
 * every other query, and every insert, update and delete, goes to the settings table through the
 * helper. The language path reports the current service locale, and the two list paths join the
 * supported locale names or ISO codes into one comma-separated string. onCreate must run first
 * because it captures the context and builds the helper that the other methods use. Each write
 * then notifies the content resolver so observers can refresh.
 */
package com.samsung.vsf.core.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;

/**
 * This class provides the setting values
 *
 */
public class SettingsValuesDBProvider extends ContentProvider {

    private static final String TAG = "SettingsDBProvider";

    public static final String LANGUAGE_PATH = "language";

    public static final String LANGUAGE_NAMES = "language_names";

    public static final String LANGUAGE_NAME_ISO = "language_name_iso";

    public static final int LANGUAGE_ID = 1;

    public static final int LANGUAGE_NAMES_ID = 2;

    public static final int LANGUAGE_NAME_ISO_ID = 3;

    /**
     * Built once for the class; only the three exact paths match, and any other URI yields
     * NO_MATCH and falls through to the table query.
     */
    private static final UriMatcher uriMatcher = getUriMatcher();
    private Context mContext;

    private static UriMatcher getUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(SettingsValueDBConstants.PROVIDER_NAME, LANGUAGE_PATH,
                SettingsValueDBConstants.LANGUAGE_ID);
        uriMatcher.addURI(SettingsValueDBConstants.PROVIDER_NAME, LANGUAGE_NAME_ISO,
                SettingsValueDBConstants.LANGUAGE_NAME_ISO_ID);
        uriMatcher.addURI(SettingsValueDBConstants.PROVIDER_NAME, LANGUAGE_NAMES,
                SettingsValueDBConstants.LANGUAGE_NAMES_ID);
        return uriMatcher;
    }

    private SettingValuesDBHelper mSettingValuesDBHelper = null;

    public SettingsValuesDBProvider() {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // The stored context is needed later for locale lookups and for the content resolver used
        // in notifications.
        mContext = getContext();
        mSettingValuesDBHelper = new SettingValuesDBHelper(mContext);
        return true;
    }

    /**
     * Queries records based on arguments passed.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        VSFLog.debug(TAG, "URI obtained is  " + uri);
        Cursor cursor;
		int matchedURI =uriMatcher.match(uri);
        switch (matchedURI) {
	        case SettingsValueDBConstants.LANGUAGE_ID:
	            String language = VSFServiceUtils.getcurrentServiceLocale(mContext);
	            cursor = new MatrixCursor(new String[] { SettingsValueDBConstants.KEY_LANGUAGE });
	            ((MatrixCursor) cursor).addRow(new String[] { language });
	            return cursor;
	
	        case SettingsValueDBConstants.LANGUAGE_NAMES_ID:
	            try {
	
	                // A RemoteException from this lookup ends the query with a null cursor instead
	                // of falling back to the table.
	                String[] localeNameArray = VSFServiceUtils.getSupportedLocaleNameArr(mContext);
	                cursor = new MatrixCursor(new String[]{LANGUAGE_NAMES});
	
	                // For example, the names {"English","Deutsch"} become the single cell
	                // "English,Deutsch".
	                StringBuffer localeNameString = getStringBuilder(localeNameArray);
	                ((MatrixCursor) cursor).addRow(new String[]{localeNameString.toString()});
	                return cursor;
	
	            } catch (RemoteException e) {
	                VSFLog.info(TAG, "RemoteException == >" + e.getMessage());
	                return null;
	            }
	
	        case SettingsValueDBConstants.LANGUAGE_NAME_ISO_ID:
	
	            try {
	                String[] localeIsoArray = VSFServiceUtils.getSupportedLocaleArr(mContext);
	                // The column name is language_names_iso, which differs from the path name, so
	                // clients must read it by this exact name.
	                cursor = new MatrixCursor(new String[]{"language_names_iso"});
	                StringBuffer localeISOString = getStringBuilder(localeIsoArray);
	                ((MatrixCursor) cursor).addRow(new String[]{localeISOString.toString()});
	                return cursor;
	
	            } catch (RemoteException e) {
	                e.printStackTrace();
	                // This branch also returns null on failure, but prints the stack trace instead
	                // of logging.
	                return null;
	            }
			default:
	        	VSFLog.debug(TAG, "URI didnt match");
	         // Breaking out of the switch leads to the table query below.
	         break;
        }
        // The table query passes the caller's projection and selection but no sort order, so rows
        // come back in the database's own order.
        cursor = mSettingValuesDBHelper.getData(projection, selection, selectionArgs, null);
        if (cursor != null) {
            // Tying the cursor to the URI lets it be refreshed when insert, update or delete calls
            // notifyChange on that URI.
            cursor.setNotificationUri(mContext.getContentResolver(), uri);
        }
        return cursor;
    }

    @NonNull
    private StringBuffer getStringBuilder(String[] localeNameArray) {
        StringBuffer ret = new StringBuffer("");
        for (int lang = 0; localeNameArray != null && lang < localeNameArray.length; lang++) {
            String namei = localeNameArray[lang];
            ret.append(namei);
            if (lang < localeNameArray.length - 1) {
                ret.append(',');
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    /**
     * Inserts a record and notifies observers of the new row.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        VSFLog.debug(TAG, " insert");
        // addData itself throws SQLException when the insert fails, so a failed insert never
        // reaches the notification.
        long rowID = mSettingValuesDBHelper.addData(values);
        if (rowID <= 0) {
            throw new SQLException("Failed to add a record into " + uri);
        }
        // The returned URI is built from CONTENT_URI rather than the URI passed in; for example,
        // row 7 becomes .../SettingsvalueTb/7.
        Uri _uri = ContentUris.withAppendedId(SettingsValueDBConstants.CONTENT_URI, rowID);
        mContext.getContentResolver().notifyChange(_uri, null);
        return _uri;
    }

    /**
     * Deletes the records matching the selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        VSFLog.debug(TAG, " delete");
        // The URI does not narrow the delete; the selection alone decides it, and a null selection
        // deletes every row. Observers are notified even when nothing was deleted.
        int count = mSettingValuesDBHelper.deleteData(selection, selectionArgs);
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Updates the records matching the selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        VSFLog.debug(TAG, "  update");
        // As with delete, only the selection chooses the rows, so a null selection updates every
        // row in the table.
        int count = mSettingValuesDBHelper.updateData(selection, selectionArgs, values);
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }
}

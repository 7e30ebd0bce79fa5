package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;

/**
 * Read-only provider over the contact lists table (contact_lists_2), queried by EditContactList
 * through its loader.
 */
public class ContactListProvider extends ContentProvider {
    public static Uri getContentUri()
    {
        String authority = "com.zalneren." + AppConfig.getProviderName() + ".contactlist";
        String uriCon = "content://" + authority;
        return Uri.parse(uriCon);
    }

	@Override
	public boolean onCreate() {
		DbHandler.getInstance(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (Logger.enabled) Logger.log("ContactListProvider", "start query uri="+uri.toString());
		
		SQLiteDatabase db = DbHandler.getInstance(getContext()).getDatabase();
		
		Cursor cursor = db.query(ContactListTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
        String authority = "com.zalneren." + AppConfig.getProviderName() + ".contactlist";
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new SQLException("Read-only access is allowed");
	}

}

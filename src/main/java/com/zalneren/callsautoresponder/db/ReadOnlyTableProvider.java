/*
 * Serves plain table queries of the app database to loaders. A subclass passes its table name and
 * suffix; query runs SQLiteDatabase.query on the shared DbHandler database and ties the cursor to
 * the request URI for change notifications. Every write throws.
 */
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
 * Read-only provider over one table of the app's database, at the authority
 * "com.zalneren." + provider name + "." + suffix.
 */
public abstract class ReadOnlyTableProvider extends ContentProvider {
	private final String table;
	private final String suffix;

	/**
	 * Package-private, so only providers in this package can extend it; table must exist in
	 * DbHandler's database, and suffix must equal the one the subclass passes to contentUri.
	 */
	ReadOnlyTableProvider(String table, String suffix) {
		this.table = table;
		this.suffix = suffix;
	}

	static Uri contentUri(String suffix) {
		return Uri.parse("content://com.zalneren." + AppConfig.getProviderName() + "." + suffix);
	}

	@Override
	public boolean onCreate() {
		// Opening the shared DbHandler here makes the database ready before the first query;
		// returning true tells the system the provider loaded.
		DbHandler.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (Logger.enabled) Logger.log(getClass().getSimpleName(), "start query uri="+uri.toString());

		SQLiteDatabase db = DbHandler.getInstance(getContext()).getDatabase();

		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// Loaders watching the cursor reload when notifyChange is called for this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The type mirrors the authority with the directory cursor prefix, since any query may
		// return many rows.
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.zalneren." + AppConfig.getProviderName() + "." + suffix;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert, delete and update all throw SQLException, so a caller writing through the
		// resolver gets an exception instead of a silent no-op.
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

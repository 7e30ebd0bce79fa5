/*
 * Serves rows of the sending_mms_v2 table read-only, either all rows or one row picked by a
 * numeric id in the path. A static UriMatcher is built lazily on the first query or getType call.
 * query turns a matched id into an extra _id condition joined to the caller's selection. Writes
 * throw SQLException.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;

public class SendingMmsContentProvider extends ContentProvider {

	
	@Override
	public boolean onCreate() {
		DbHandler.getInstance(getContext());
		return true;
	}
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (Logger.enabled) Logger.log("SendingMmsContentProvider.query()", "performing a query against the SendingMms table");

		// The matcher depends on AppConfig.getProviderName, so it is built on first use rather
		// than at class load.
		initUriMatcher();

		String whereClause = null;
		// If no sort order is specified use the default
		String orderBy = null;

		// For a URI ending in /42 with selection "status=3", the clause becomes "status=3 AND _id
		// = 42"; with no selection it is just "_id = 42". The "#" pattern accepts digits only, so
		// the appended segment is always numeric.
		if (uriMatcher.match(uri) == MESSAGES_ID) {
			whereClause = "";
			if (!TextUtils.isEmpty(selection)) whereClause = selection;

            whereClause += TextUtils.isEmpty(selection) ? "" : " AND ";
            whereClause += "_id" + " = " + uri.getPathSegments().get(0);
		}
		else
		{
			whereClause = "";
			if (!TextUtils.isEmpty(selection)) whereClause = selection;
		}

		// Without a sort order, rows come back ordered by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}

		// Open the database for reading
		SQLiteDatabase db = DbHandler.getInstance(getContext()).getDatabase();
		
		// Perform the query
		Cursor cursor = db.query(
				"sending_mms_v2", 
				projection, 
				whereClause, 
				selectionArgs, 
				null, 
				null, 
				orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}
	
	
	// Below are values used by the URI Matcher to determine the type of call being requested
	private static UriMatcher uriMatcher;
	private static final int ANY_INDEX = 1;
	private static final int MESSAGES_ID = 2;

	/**
	 * The matcher is static and shared by all instances, and it keeps the authority from the first
	 * call that builds it.
	 */
	private void initUriMatcher()
	{
		if (null == uriMatcher)
		{
            String authority = "com.zalneren." + AppConfig.getProviderName() + ".sending.mms";
	    	
	    	// Initialize the URI Matcher
	    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    	uriMatcher.addURI(authority, "", ANY_INDEX);
	    	// "" matches the bare authority and "#" matches one numeric segment; any other URI
	    	// gets NO_MATCH.
	    	uriMatcher.addURI(authority, "#", MESSAGES_ID);
		}
	}

	@Override
	public String getType(Uri uri) {
		initUriMatcher();

		// Determine the content type as appropriate
		switch (uriMatcher.match(uri)) {
		case ANY_INDEX:
			return "vnd.android.cursor.dir/com.zalneren.uinbox";
		case MESSAGES_ID:
			return "vnd.android.cursor.item/messages";
		default:
			// Unmatched URIs are rejected here, whereas query treats them like the whole-table
			// URI.
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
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

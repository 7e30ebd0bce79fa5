/*
 * Reports the sending history in sending_mms_v2 read-only. The bare URI gives one summary row per
 * profile and run, with counts of messages in each status from 1 to 5, and the details URI lists
 * the messages of one run. query builds the summary SQL from summarySelect, an optional caller
 * selection and summaryOrder, while the details SQL is fixed and filled from selectionArgs. The
 * static UriMatcher is built lazily, and writes throw SQLException.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;

public class SentListContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		DbHandler.getInstance(getContext());
		return true;
	}
	
	public static Uri getContentUri()
    {
        String authority = "com.zalneren." + AppConfig.getProviderName() + ".sentlist";
        String uriCon = "content://" + authority;
        return Uri.parse(uriCon);
    }
	
	/**
	 * Uses the same authority as getContentUri plus the details path, which the matcher maps to
	 * CODE_DETAILS.
	 */
	public static Uri getDetailsUri()
    {
        String authority = "com.zalneren." + AppConfig.getProviderName() + ".sentlist";
        String path = "details";
        String uriCon = "content://" + authority + "/" + path;
        return Uri.parse(uriCon);
    }
	
	/**
	 * Each count_N is a correlated subquery over the same profile_id and run_id. When a run has no
	 * row with that status, the subquery yields no row, so count_N is NULL rather than 0. The
	 * string ends after the FROM clause so that query can append a WHERE clause before
	 * summaryOrder.
	 */
	public static final String summarySelect = ""
			+ "select s._id as _id"
			+ ", s.profile_id"
			+ ", s.status_name"
			+ ", s.run_id"
			+ ", s.sending_time"
			+ ", "
			+ "( select count(s1.status)"
			+ " from sending_mms_v2 s1"
			+ " where s1.status=1 and s1.profile_id = s.profile_id and s1.run_id = s.run_id"
			+ " group by s1.profile_id, s1.run_id, s1.status )"
			+ " as count_1, "
			+ "( select count(s2.status)"
			+ " from sending_mms_v2 s2"
			+ " where s2.status=2 and s2.profile_id = s.profile_id and s2.run_id = s.run_id"
			+ " group by s2.profile_id, s2.run_id, s2.status )"
			+ " as count_2, "
			+ "( select count(s3.status)"
			+ " from sending_mms_v2 s3"
			+ " where s3.status=3 and s3.profile_id = s.profile_id and s3.run_id = s.run_id"
			+ " group by s3.profile_id, s3.run_id, s3.status )"
			+ " as count_3, "
			+ "( select count(s4.status)"
			+ " from sending_mms_v2 s4"
			+ " where s4.status=4 and s4.profile_id = s.profile_id and s4.run_id = s.run_id"
			+ " group by s4.profile_id, s4.run_id, s4.status )"
			+ " as count_4, "
			+ "( select count(s5.status)"
			+ " from sending_mms_v2 s5"
			+ " where s5.status=5 and s5.profile_id = s.profile_id and s5.run_id = s.run_id"
			+ " group by s5.profile_id, s5.run_id, s5.status )"
			+ " as count_5 "
			+ "from sending_mms_v2 s ";

		/**
		 * Grouping by profile_id and run_id gives one row per run. The ungrouped columns _id,
		 * status_name and sending_time come from one row of the group picked by SQLite, and runs
		 * are sorted by that sending_time, newest first.
		 */
		public static final String summaryOrder = ""
			+ " group by s.profile_id, s.run_id"
			+ " order by s.sending_time desc";

		/**
		 * Gives the same summary as summarySelect plus summaryOrder, adds start_time and end_time
		 * as the earliest and latest sending_time of each run, and has no place for a caller's
		 * selection.
		 */
		public static final String summaryQuery = ""
			+ "select s._id as _id"
			+ ", s.profile_id"
			+ ", s.status_name"
			+ ", s.run_id"
			+ ", s.sending_time"
			+ ", "
			+ "( select count(s1.status)"
			+ " from sending_mms_v2 s1"
			+ " where s1.status=1 and s1.profile_id = s.profile_id and s1.run_id = s.run_id"
			+ " group by s1.profile_id, s1.run_id, s1.status )"
			+ " as count_1, "
			+ "( select count(s2.status)"
			+ " from sending_mms_v2 s2"
			+ " where s2.status=2 and s2.profile_id = s.profile_id and s2.run_id = s.run_id"
			+ " group by s2.profile_id, s2.run_id, s2.status )"
			+ " as count_2, "
			+ "( select count(s3.status)"
			+ " from sending_mms_v2 s3"
			+ " where s3.status=3 and s3.profile_id = s.profile_id and s3.run_id = s.run_id"
			+ " group by s3.profile_id, s3.run_id, s3.status )"
			+ " as count_3, "
			+ "( select count(s4.status)"
			+ " from sending_mms_v2 s4"
			+ " where s4.status=4 and s4.profile_id = s.profile_id and s4.run_id = s.run_id"
			+ " group by s4.profile_id, s4.run_id, s4.status )"
			+ " as count_4, "
			+ "( select count(s5.status)"
			+ " from sending_mms_v2 s5"
			+ " where s5.status=5 and s5.profile_id = s.profile_id and s5.run_id = s.run_id"
			+ " group by s5.profile_id, s5.run_id, s5.status )"
			+ " as count_5, "
			+ "min(s.sending_time) as start_time, "
			+ "max(s.sending_time) as end_time "
			+ "from sending_mms_v2 s "
			+ " group by s.profile_id, s.run_id"
			+ " order by s.sending_time desc";
	
	/**
	 * The two placeholders take profile_id and then run_id from selectionArgs; the result has no
	 * ORDER BY.
	 */
	public static final String detailsQuery = ""
			+ "select _id, profile_id, run_id, sending_time, status, lookup, phone_number, message, keywords from sending_mms_v2 where profile_id=? AND run_id=?";
	
	// Below are values used by the URI Matcher to determine the type of call being requested
	private static UriMatcher uriMatcher;
	private static final int CODE_GENERAL = 1;
	private static final int CODE_DETAILS = 2;
	
	private void initUriMatcher()
	{
		if (null == uriMatcher)
		{
	    	// Initialize the URI Matcher
	    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    	String authority = "com.zalneren." + AppConfig.getProviderName() + ".sentlist";
	    	
	    	uriMatcher.addURI(authority, "", CODE_GENERAL);
	    	uriMatcher.addURI(authority, "details", CODE_DETAILS);
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (Logger.enabled) Logger.log("SentListContentProvider", "start query uri="+uri.toString());

		// Initialize the URI matcher
		initUriMatcher();

		// Both branches ignore projection and sortOrder; the columns and order are fixed by the
		// SQL strings.
		Cursor cursor = null;
		
		// Choose the proper action based on the URI type; anything but details gets the summary
		switch (uriMatcher.match(uri)) {
		case CODE_GENERAL:
		// Any URI the matcher does not recognise also gets the summary.
		default:
				{
				    // With selection "status_name=?", the SQL becomes summarySelect, then "where
				    // status_name=?", then the GROUP BY and ORDER BY. The selection filters the
				    // outer rows before grouping, but the count subqueries still count every row
				    // of the run.
				    StringBuilder summarySql = new StringBuilder(summarySelect);
					if (!TextUtils.isEmpty(selection)) {
                        summarySql.append("where ").append(selection);
					}

					summarySql.append(summaryOrder);
					if (Logger.enabled) Logger.log("SentListContentProvider", "start CODE_GENERAL query SQL="+summarySql.toString());


					cursor = DbHandler.getInstance(getContext()).getDatabase().rawQuery(summarySql.toString(), selectionArgs);
				}
				break;
		case CODE_DETAILS:
				{
                    if (Logger.enabled) Logger.log("SentListContentProvider", "start DETAILS_SQL query SQL="+detailsQuery);

                    // The caller's selection is ignored here; only selectionArgs reach the fixed
                    // detailsQuery, so they must hold exactly the two values it binds.
                    cursor = DbHandler.getInstance(getContext()).getDatabase().rawQuery(detailsQuery, selectionArgs);
				}
				break;
		}
		
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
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


	@Override
	public String getType(Uri uri) {
		initUriMatcher();

		// Determine the content type as appropriate
		switch (uriMatcher.match(uri)) {
			case CODE_GENERAL:
				return "vnd.android.cursor.dir/com.zalneren.sentlist";
			case CODE_DETAILS:
				return "vnd.android.cursor.item/com.zalneren.sentlist/details";
			default:
				// Unrecognised URIs get null here, even though query answers them with the
				// summary.
				return null;
		}
	}

}

/*
 * Stores and reads statuses in the SQLite table "statuses": it builds the create statement, seeds
 * default rows from resource arrays, and offers inserts, updates, deletes and lookups by id, name,
 * message id and type. Static methods take a database handle from the caller, while instance
 * methods use the database passed to the constructor. Every full-row read goes through the
 * allColumns projection and cursorToStatus, which reads columns by fixed position, so the two must
 * change together. Most methods catch exceptions, log them and return a fallback such as -1, null,
 * false or an empty list, while the static insert and assign helpers are declared to throw.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;

import java.util.ArrayList;

public class StatusesTable {

	private static final String TAG = "StatusesTbl";
	private Context context;
	/**
	 * Shared by all instance methods; the caller owns opening and closing it.
	 */
	private SQLiteDatabase database;

	// Creation SQL statement
	public static final String tableDefinition = "("
			+ "id"
			+ " integer primary key autoincrement, "
			+ "type"
			+ " integer, "
			+ "name"
			+ " text not null, "
			+ "message_id"
			+ " integer, "
			+ "is_default"
			+ " boolean NOT NULL,"
			+ "send_opt_in"
			+ " boolean NOT NULL default 0,"
			+ "add_legal_text"
			+ " boolean NOT NULL default 0,"
			+ "add_privacy_policy"
			+ " boolean NOT NULL default 0,"
			+ "add_signature"
			+ " boolean NOT NULL default 0,"
			+ "add_opt_out"
			+ " boolean NOT NULL default 0,"
			+ "subscription_id"
			+ " integer, "
			+ "keywords"
			+ " varchar(202), "
			+ "is_keyword_part_of_sentence"
			+ " boolean NOT NULL default 0, "
			+ "visible"
			+ " boolean NOT NULL default 1 );";

	/**
	 * The definition starts with "(", so the result is "create table statuses(id integer ...".
	 */
	public static final String createTableSql = "create table "
			+ "statuses"
			+ tableDefinition;

	public static final String whereId = "id" + "=?";

	/**
	 * Matches names regardless of case, so "Busy" matches a stored "busy"; whereName below is
	 * case-sensitive.
	 */
	private static final String whereNameNoCase = "name" + "=? COLLATE NOCASE";

	public static final String whereActive = "is_active" + "=1";

	public static final String whereType = "type" + "=?";

	/**
	 * Takes two arguments in this order: type, then the visible flag as "1" or "0".
	 */
	public static final String whereTypeVisible =
			"type" + "=? AND " + "visible" + "=?";

	private static final String whereMessageId = "message_id" + "=?";

	public static final String whereName =
			"name" + "=?";

	public static final String whereNameNot =
			"name" + "<>?";
	
	private static final String[] idColumn = { "id" };

	private static final String[] nameColumn = { "name" };

	public static final String[] idTypeColumns = { "id", "type" };

	/**
	 * cursorToStatus reads these by index, e.g. keywords at 4, is_keyword_part_of_sentence at 11
	 * and visible at 12. A new column must be appended here and read at its new index.
	 */
	private static final String[] allColumns = {
			"id",
			"type",
			"name",
			"message_id",
			"keywords",
			"subscription_id",
			"send_opt_in",
			"add_legal_text",
			"add_privacy_policy",
			"add_signature",
			"add_opt_out",
			"is_keyword_part_of_sentence",
			"visible"
	};

	public StatusesTable(Context context, SQLiteDatabase db) {
		this.context = context;
		this.database = db;
	}

	/**
	 * Inserts one row per name in the statuses array, with message_id set to its position plus
	 * one, so the first name gets message 1. The visibility array is read at the same index as the
	 * names.
	 */
	public static void initDefaults(Context context, SQLiteDatabase database) {
		if (Logger.log) {
			Logger.debug(TAG, "initDefault");
		}
		Resources res = context.getResources();
		String[] names = res.getStringArray(ArrayResources.statuses);
		int[] visibility = res.getIntArray(ArrayResources.statuses_visibility);
		final String transactionErrorInitStatuses = "Init Default Statuses exception : ";
		// All inserts share one transaction. If any step throws, for example when the visibility
		// array is shorter than the names array, setTransactionSuccessful is skipped and
		// endTransaction rolls back every row inserted so far.
		try {
			database.beginTransaction();
			for (int i = 0; i < names.length; i++) {
				// Only the value 1 makes a status visible; any other number hides it.
				boolean visible = visibility[i] == 1 ? true : false;
				ContentValues values = new ContentValues();
				values.put("name", names[i]);
				values.put("type", 1);
				values.put("message_id", i + 1);
				values.put("is_default", true);
				values.put("visible", visible);

				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected
				// row is only logged and the loop goes on.
				long status_id = database.insert("statuses", null, values);
				Logger.debug(TAG, "inserted next default status : id : " + status_id + " name : " + names[i] + " message id : " + (i + 1) + " visible=" + visible);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.log) {
				Logger.error(TAG, transactionErrorInitStatuses + e.toString());
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Leaves message_id null and always marks the row visible and default. Returns the new row id,
	 * or -1 if the insert failed.
	 */
	public static long insertDefaultStatus(SQLiteDatabase database, String statusName) throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", statusName);
		values.put("type", 1);
		values.put("visible", true);
		values.put("is_default", true);

		long status_id = database.insert("statuses", null, values);
		if (Logger.log) {
			Logger.debug(TAG, "inserted next default status : id : " + status_id + " statusName : " + statusName);
		}
		return status_id;
	}

	/**
	 * Same as insertDefaultStatus, but the caller chooses the default and visible flags.
	 */
	public static long insertStatusWithFlags(SQLiteDatabase database, String statusName, boolean isDefault,
	                                         boolean isVisible) throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", statusName);
		values.put("type", 1);
		values.put("is_default", isDefault);
		values.put("visible", isVisible);

		long status_id = database.insert("statuses", null, values);
		if (Logger.log) {
			Logger.debug(TAG, "inserted next default status : id : " + status_id + " statusName : " + statusName);
		}
		return status_id;
	}

	/**
	 * Instance wrapper around assignMessageToStatus that logs and drops any exception, so the
	 * caller gets no sign of failure.
	 */
	public void assignMessage(long statusId, long messageIdForStatus) {
		if (Logger.log) {
			Logger.debug(TAG, "assignMessage id " + statusId + " message_id " + messageIdForStatus);
		}
		try {
			assignMessageToStatus(database, statusId, messageIdForStatus);
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "assignMessage exception=" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Changes only message_id. If no row has this id, nothing is updated, and the affected-row
	 * count is not checked.
	 */
	public static void assignMessageToStatus(SQLiteDatabase db, long status_id, long message_id) throws Exception {
		ContentValues args = new ContentValues();
		args.put("message_id", message_id);
		db.update("statuses", args, whereId, new String[]{String.valueOf(status_id)});
		if (Logger.log) {
			Logger.debug(TAG, "assignMessage assign to status id " + status_id + " message_id " + message_id);
		}
	}

	/**
	 * Case-insensitive check: true when at least one row has this name, false when none does or
	 * the query fails.
	 */
	public boolean existStatusName(String statusName) {
		if (Logger.log) {
			Logger.debug(TAG, "existStatusName statusName=" + statusName);
		}
		Cursor cursor = null;
		try {
			cursor = database.query(
					"statuses",
					idColumn,
					whereNameNoCase,
					new String[]{statusName},
					null,
					null,
					null);
			// On a new cursor, moveToNext moves to the first row, so this is true whenever the
			// query returned any row.
			if (cursor != null && cursor.moveToNext()) return true;
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error check exist Status Name", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return false;
	}


	/**
	 * Several statuses can share a message id; the first row returned wins, and with no ORDER BY
	 * that row is not guaranteed. Returns -1 when nothing matches or the query fails.
	 */
	public static int getStatusIdByMessageId(SQLiteDatabase db, int messageId) {
		Cursor cursor = null;
		try {
			cursor = db.query("statuses",
					idColumn,
					whereMessageId,
					new String[]{String.valueOf(messageId)},
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				if (Logger.log) {
					Logger.debug(TAG, "Get StatusIdByMessageId found status " + id + " for Message id " + messageId);
				}
				return id;
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatusIdByMessageId", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		if (Logger.log) {
			Logger.debug(TAG, "Get StatusIdByMessageId NOT found status for Message id " + messageId);
		}
		return -1;
	}

	/**
	 * Returns hidden and visible statuses alike, ordered by id. If reading fails partway, the rows
	 * read before the error are still returned.
	 */
	public ArrayList<Status> getAllStatuses() {
		if (Logger.log) {
			Logger.debug(TAG, "getAllStatuses");
		}
		ArrayList<Status> statuses = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query("statuses", allColumns, null, null, null, null, "id" + " asc");
			if (cursor == null) {
				return statuses;
			}
			Status status;
			while (cursor.moveToNext()) {
				status = cursorToStatus(cursor);
				statuses.add(status);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getAllStatuses", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return statuses;
	}

	/**
	 * The loop returns on its first pass, so it acts as an if: the single row for this primary
	 * key, or null.
	 */
	public Status getStatus(int status_id) {
		if (Logger.log) {
			Logger.debug(TAG, "getStatus status_id=" + status_id);
		}
		Cursor cursor = null;
		try {
			cursor = database.query("statuses", allColumns, whereId,
					new String[]{String.valueOf(status_id)}, null, null, "id" + " asc");
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				return cursorToStatus(cursor);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error ge tStatuses", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public static String getStatusNameById(SQLiteDatabase db, int status_id) {
		if (Logger.log) {
			Logger.debug(TAG, "getStatusNameById statusId=" + status_id);
		}
		Cursor cursor = null;
		try {
			cursor = db.query("statuses",
					nameColumn,
					whereId,
					new String[]{String.valueOf(status_id)},
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatusNameById", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Static counterpart of getStatus for callers holding only a database handle; because id is
	 * the primary key, at most one row can match.
	 */
	public static Status getStatusById(SQLiteDatabase db, int status_id) {
		if (Logger.log) {
			Logger.debug(TAG, "getStatusNameById statusId=" + status_id);
		}
		Cursor cursor = null;
		try {
			cursor = db.query("statuses",
					allColumns,
					whereId,
					new String[]{String.valueOf(status_id)},
					null,
					null,
					null);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				return cursorToStatus(cursor);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatusNameById", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Requires a cursor positioned on a row and built with the allColumns projection. Each flag
	 * becomes true only when its stored value is exactly 1.
	 */
	private static Status cursorToStatus(Cursor cursor) {
		int id = cursor.getInt(0);
		int type = cursor.getInt(1);
		String name = cursor.getString(2);
		int messageId = cursor.getInt(3);
		String keywords = cursor.getString(4);
		// Reads columns in the order the Status constructor takes its arguments, not in projection
		// order, so the indexes here are not in sequence.
		int canBeAsPartOfSentenceInt = cursor.getInt(11);
		int subscriptionUpgrade = cursor.getInt(5);
		int sendOptInMsgInt = cursor.getInt(6);
		int addLegalTextInt = cursor.getInt(7);
		int addPrivPolInt = cursor.getInt(8);
		int addSignatureInt = cursor.getInt(9);
		int addOptOutMsgInt = cursor.getInt(10);
		int visibleInt = cursor.getInt(12);
		if (Logger.log) {
			Logger.debug(TAG, "initStatus id=" + id);
		}
		Status status = new Status(
				id,
				type,
				name,
				messageId,
				keywords,
				canBeAsPartOfSentenceInt == 1,
				subscriptionUpgrade,
				sendOptInMsgInt == 1,
				addLegalTextInt == 1,
				addPrivPolInt == 1,
				addSignatureInt == 1,
				addOptOutMsgInt == 1,
				visibleInt == 1);
		return status;
	}

	/**
	 * Returns only visible statuses of the given type, ordered by id; hidden rows are left out.
	 */
	public ArrayList<Status> getStatuses(int type) {
		if (Logger.log) {
			Logger.debug(TAG, "getStatusData type=" + type);
		}
		return queryStatuses(whereTypeVisible, new String[]{String.valueOf(type), "1"});
	}

	/**
	 * Shared query for filtered lists: it builds a Status per row in id order and returns an empty
	 * list when the cursor is null or the query throws.
	 */
	private ArrayList<Status> queryStatuses(String selection, String[] selectionArgs) {
		ArrayList<Status> statuses = new ArrayList<>();
		if (Logger.log) {
			Logger.debug(TAG, "getStatusData : selection=" + selection);
		}
		Cursor cursor = null;
		try {
			cursor = database.query("statuses", allColumns, selection, selectionArgs, null, null,
					"id" + " asc");
			if (cursor == null) {
				return statuses;
			}
			while (cursor.moveToNext()) {
				Status status = cursorToStatus(cursor);
				statuses.add(status);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatuses", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return statuses;
	}

	/**
	 * The pending flag is stored as is_default. Keywords are lowercased and stored only when
	 * non-empty; otherwise the column stays null. Subscription and opt-in flags are not set, so
	 * they take their column defaults of null or 0. Returns the new id, or -1.
	 */
	public long createStatus(Status status) {
		try {
			ContentValues values = new ContentValues();
			values.put("name", status.getName());
			values.put("type", status.getType());
			values.put("is_default", status.isPending());
			values.put("message_id", status.getMessageId());
			if (!TextUtils.isEmpty(status.getKeyWords())) {
				values.put("keywords", status.getKeyWords().toLowerCase());
			}
			values.put("is_keyword_part_of_sentence", status.isKeywordCanBePart());
			values.put("visible", status.isVisible());
			long status_id = database.insert("statuses", null, values);
			Logger.debug(TAG, "create new status " + status_id + " type " + status.getType() + " name " + status.getName());
			return status_id;
		} catch (Exception e) {
			Logger.debug(TAG, "Create New Status exception : " + e.toString(), e);
		}
		return -1;
	}

	/**
	 * Creates a visible, non-default row with no message. It dumps the whole table to the log
	 * after each insert, so the cost grows with the table size.
	 */
	public long createStatusOfType(String statusName, int type) {
		try {
			ContentValues values = new ContentValues();
			values.put("name", statusName);
			values.put("type", type);
			values.put("is_default", false);
			values.put("visible", true);
			long status_id = database.insert("statuses", null, values);
			if (Logger.log) {
				Logger.debug(TAG, "create status " + status_id + " type " + type + " name " + statusName);
			}
			Logger.debug(TAG, "#### PRINT ####");
			DbHandler.printTableData(database, "statuses");
			return status_id;
		} catch (Exception e) {
			if (Logger.log) {
				Logger.error(TAG, "Create New Status exception : " + e.toString());
			}
		}
		return -1;
	}

	/**
	 * Overwrites name, message, keywords, subscription and the opt-in flags of one row. Type,
	 * visibility and the default flag stay unchanged. Keywords must not be null: toLowerCase would
	 * throw, the exception is logged, and no update happens.
	 */
	public void updateStatus(
			int statusId,
			String statusName,
			int messageId,
			String keywords,
			boolean canBeAsPartOfSentence,
			int subscriptionUpgrade,
			boolean sendOptInMsg,
			boolean addLegalTextToOptInMsg,
			boolean addPrivacyPolicyToOptInCB,
			boolean addSignatureCB,
			boolean addOptOutMsgCB) {
		if (Logger.log) {
			Logger.debug(TAG, "updateStatus status id " + statusId + " name " + statusName
					+ " message_id=" + messageId
					+ " keywords=" + keywords
					+ " keywordCanBePart=" + canBeAsPartOfSentence
					+ " subscrId=" + subscriptionUpgrade
					+ " sendOptInCB=" + sendOptInMsg
					+ " addLegalTextToOptInCB=" + addLegalTextToOptInMsg
					+ " addPrivPolicyToOptInCB=" + addPrivacyPolicyToOptInCB
					+ " addSignaruteCB=" + addSignatureCB
					+ " addOptOutMsgCB=" + addOptOutMsgCB);
		}
		try {
			ContentValues args = new ContentValues();
			args.put("name", statusName);
			args.put("message_id", messageId);
			args.put("keywords", keywords.toLowerCase());
			args.put("is_keyword_part_of_sentence", canBeAsPartOfSentence);
			args.put("subscription_id", subscriptionUpgrade);
			args.put("send_opt_in", sendOptInMsg);
			args.put("add_legal_text", addLegalTextToOptInMsg);
			args.put("add_privacy_policy", addPrivacyPolicyToOptInCB);
			args.put("add_signature", addSignatureCB);
			args.put("add_opt_out", addOptOutMsgCB);
			int updatedRowsCount = database.update("statuses", args, whereId, new String[]{String.valueOf(
					statusId)});
			if (Logger.log) {
				Logger.debug(TAG, "update status id " + statusId + " name " + statusName + " updated raws=" + updatedRowsCount);
			}
			if (Logger.log) {
				DbHandler.printTableData(database, "statuses");
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.error(TAG, "Update Message exception : " + e.toString());
			}
		}
	}

	/**
	 * Returns true whenever the delete runs, even if no row had this id; it returns false only
	 * when an exception is thrown.
	 */
	public boolean deleteStatus(int statusId) {
		if (Logger.log) {
			Logger.debug(TAG, "deleteStatus id=" + statusId);
		}
		try {
			int deletedRows = this.database.delete("statuses", whereId, new String[]{String.valueOf(statusId)});
			Logger.info(TAG, "deleteStatus by id=" + statusId + " count=" + deletedRows);
			return true;
		} catch (Exception e) {
			if (Logger.log) {
				Logger.error(TAG, "Delete Status exception : " + e.toString());
			}
		}
		return false;
	}

	/**
	 * Uses the case-insensitive match, so every row whose name differs only in case is deleted
	 * too.
	 */
	public boolean deleteStatusByName(String statusName) {
		Logger.debug(TAG, "deleteStatusByName name=" + statusName);
		try {
			this.database.delete("statuses",
					whereNameNoCase,
					new String[]{String.valueOf(statusName)});
			return true;
		} catch (Exception e) {
			if (Logger.log) {
				Logger.error(TAG, "Delete Status exception : " + e.toString());
			}
		}
		return false;
	}

	/**
	 * Case-sensitive, unlike existStatusName: with a stored "Busy", existStatusName("busy") is
	 * true but this returns -1. Several matching rows yield the first one returned.
	 */
	public long getStatusIdByName(String name) {
		Cursor cursor = null;
		try {
			cursor = database.query("statuses",
					idColumn,
					whereName,
					new String[]{String.valueOf(name)},
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				if (Logger.log) {
					Logger.debug(TAG, "Get getStatusIdByName found status " + id + " for name " + name);
				}
				return id;
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatusIdByName", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		if (Logger.log) {
			Logger.debug(TAG, "Get getStatusIdByName NOT found status for name " + name);
		}
		return -1;
	}

	/**
	 * Static form of getStatusIdByName with the same exact match and the same -1 result when
	 * nothing is found.
	 */
	public static long findStatusIdByName(SQLiteDatabase db, String name) {
		Cursor cursor = null;
		try {
			cursor = db.query("statuses",
					idColumn,
					whereName,
					new String[]{String.valueOf(name)},
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				if (Logger.log) {
					Logger.debug(TAG, "Get getStatusIdByName found status " + id + " for name " + name);
				}
				return id;
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "Error getStatusIdByName", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		if (Logger.log) {
			Logger.debug(TAG, "Get getStatusIdByName NOT found status for name " + name);
		}
		return -1;
	}

	/**
	 * Returns the lowest-id status of this type, hidden rows included, unlike getStatuses. Returns
	 * null if the type has no rows.
	 */
	public Status getFirstStatus(int type) {
		if (Logger.log) {
			Logger.debug(TAG, "getFirstStatus type=" + type);
		}
		Cursor cursor = null;
		try {
			cursor = database.query("statuses", allColumns, whereType, new String[]{
					String.valueOf(type)}, null, null, "id" + " asc");
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				return cursorToStatus(cursor);
			}
		} catch (Exception e) {
			if (Logger.log) {
				Logger.debug(TAG, "getFirstStatus error.", e);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}

/*
 * Stores per-status contact list entries in the contact_lists_2 SQLite table and answers queries
 * over them. Rows are keyed by status id and list type, and each row keeps a contacts lookup
 * string, a cached contact id, a display name and an optional message id that points into the
 * message table reached through DbHandler. Inserts write only the lookup and the name, so
 * refreshContactIdsByLookups resolves each stored lookup to a current contact id through
 * ContactsHandler. isContactExist compares against those ids, so they need refreshing before
 * duplicate checks and after inserts. The batch insert methods report progress to a
 * ProgressListener, and insertContactsFromList wraps its inserts in one transaction on the shared
 * database handle.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class ContactListTable {

	private static final String TAG = "ContactListV2Tbl";

	// table names
	public static final String TABLE_NAME = "contact_lists_2";

	// Column names
	public static final String KEY_ID = "_id";

	private static final String KEY_STATUS_ID = "status_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_LOOKUP = "lookup";
	private static final String KEY_CONTACT_ID = "contact_id";
	private static final String KEY_DISPLAY_NAME = "display_name";
	private static final String KEY_MESSAGE_ID = "message_id";


	// Named column data
	public static final String[] ID_COLUMNS = { KEY_ID };
	public static final String[] LOOKUP_COLUMNS = { KEY_ID, KEY_LOOKUP };

	/**
	 * Column order here is the index order that readContact reads by: 0 id, 1 lookup, 2 contact
	 * id, 3 display name, 4 message id, so any cursor handed to readContact must come from a query
	 * on this array.
	 */
	public static final String[] FULL_COLUMNS = {
			KEY_ID, KEY_LOOKUP, KEY_CONTACT_ID, KEY_DISPLAY_NAME, KEY_MESSAGE_ID };


	/**
	 * Column definitions for CREATE_TABLE_SQL; display_name is NOT NULL, so insertContact with a
	 * null name makes db.insert fail and return -1.
	 */
	private static final String KEY_PREFACE = KEY_ID + " integer primary key autoincrement, "
			+ KEY_STATUS_ID + " integer, "
			+ KEY_TYPE + " integer, "
			+ KEY_LOOKUP + "  text default '',"
			+ KEY_CONTACT_ID + " long, "
			+ KEY_DISPLAY_NAME + " VARCHAR(500) NOT NULL, "
			+ KEY_MESSAGE_ID + " integer ";//message to send for notified contact

	// Table creation SQL
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
			+ "(" +
			KEY_PREFACE + ");";

	/**
	 * These selections bind their ? placeholders in order from the String[] that each query
	 * builds; for example, status 3 and type 1 become {"3","1"}.
	 */
	public static final String WHERE_STATUS_AND_TYPE = KEY_STATUS_ID + "=? AND " + KEY_TYPE + "=?";
	public static final String WHERE_STATUS_TYPE_CONTACT = KEY_STATUS_ID + "=? AND " + KEY_TYPE + "=? AND " + KEY_CONTACT_ID +"=?";
	private static final String WHERE_ID= KEY_ID + "=?";
	private static final String WHERE_TYPE= KEY_TYPE + "=?";
	private static final String WHERE_MESSAGE_ID= KEY_MESSAGE_ID + "=?";

	/**
	 * Sorts case-insensitively by display name, so "bob" comes before "Carl", whereas plain text
	 * order would put "Carl" first.
	 */
	public static final String ORDER_BY_NAME = "Upper("+KEY_DISPLAY_NAME+") asc";

	/**
	 * Assigned lazily by readContact and insertContact, where it is first needed; it is null until
	 * one of them has needed it.
	 */
	private DbHandler messageStore;
	private Context context;
	/**
	 * Shared handle supplied by the caller; every query, update, delete and transaction in this
	 * class goes through it.
	 */
	private SQLiteDatabase db;
	private ContactsHandler lookupResolver;


	private static final String[] MESSAGE_ID_COLUMN = { KEY_MESSAGE_ID };
	private static final String[] STATUS_ID_COLUMN = { KEY_STATUS_ID };


	/**
	 * lookupResolver is fetched once here and used to resolve lookups to contact ids and display
	 * names.
	 */
	public ContactListTable(Context context, SQLiteDatabase database) {
		this.context = context;
		this.db = database;
		lookupResolver = ContactsHandler.getInstance(this.context);
	}

	/**
	 * moveToNext on a fresh cursor lands on the first row, so this is true exactly when some row
	 * has the type, whatever its status; a null cursor or a query error gives false.
	 */
	public boolean hasContactsByType(int list_type) {
		Cursor c = null;

		try {
			c = db.query(TABLE_NAME, FULL_COLUMNS, WHERE_TYPE,
					new String[]{String.valueOf(list_type)}, null, null, null);
			if (c == null) {
				return false;
			}
			return c.moveToNext();
		} catch (Exception e) {
			if (Logger.IS_DEBUG) Logger.debug(TAG, "Error hasContactsByType", e);
		} finally {
			if (c != null)
				c.close();
		}

		return false;
	}

	/**
	 * get Contacts IDs List
	 * @param listId list ID
	 * @param type list type : blacklist / whitelist
	 * @return ArrayList<Long> ContactIDs
	 */
	public ArrayList<Long> getContactIdsList(int listId, int type){
		if (Logger.IS_DEBUG) Logger.debug(TAG, "getContactIdsList status_id=" + listId +" list_type=" + type);

		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = null;
		String where = WHERE_STATUS_AND_TYPE;
		String[] params = new String[]{String.valueOf(listId), String.valueOf(type)};

		try {
			// Row ids come back in display-name order because of ORDER_BY_NAME.
			c = db.query(TABLE_NAME, ID_COLUMNS, where, params, null, null,
					ORDER_BY_NAME);

			if (c != null) {
				while (c.moveToNext()) {
					ids.add(c.getLong(0));
				}
			}
		} catch (Exception e) {
			// the ids read before the failure are returned
		} finally {
			if (c != null)
				c.close();
		}

		if (Logger.IS_DEBUG) Logger.debug(TAG, "getContactIdsList return list size=" + ids.size());
		return ids;

	}

	/**
	 * Builds one ContactData per row of the status and type, in name order; no matching rows give
	 * an empty list, but a null cursor or any exception gives null, so callers must handle both.
	 */
	public ArrayList<ContactData> getContactsByStatus(int listId, int type) {

		String[] params = new String[] { String.valueOf(listId), String.valueOf(type) };
		Cursor c = null;
		ContactsHandler lookupResolver = ContactsHandler.getInstance(context);

		if (Logger.IS_DEBUG) 
			Logger.debug(TAG, "getContactsByStatus " + listId + " type " + type);

		try {
			c = db.query(TABLE_NAME, FULL_COLUMNS, WHERE_STATUS_AND_TYPE,
					params, null, null, ORDER_BY_NAME);

			if (c == null)
				return null;

			ArrayList<ContactData> contacts = new ArrayList<ContactData>();
			while (c.moveToNext()) {
				// Relies on the FULL_COLUMNS order used by the query above.
				ContactData next = readContact(lookupResolver, c);

				contacts.add(next);
				if (Logger.IS_DEBUG) Logger.debug(TAG, "add next contact " + next.toDebugString());
			}

			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "getContactsByStatus " + listId + " type "
						+ type + " found contacts size=" + contacts.size());

			return contacts;

		} catch (Exception e) {
			if (Logger.IS_DEBUG) Logger.debug(TAG, "Error get Statuses", e);
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	public void refreshContactIdsByLookups(Context context, int status_id,
									int list_type) {
		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "refreshContactIdsByLookups");

		ArrayList<String[]> data = getLookupsWithContactIds(context,
				status_id, list_type);
		// A null or empty list from the lookup step leaves the table unchanged.
		updateContactIds(data);
	}

	/**
	 * Each entry is {row _id, contact id}, both as strings. All updates share one transaction, so
	 * an exception skips setTransactionSuccessful and endTransaction rolls back every update made
	 * so far.
	 */
	private void updateContactIds(ArrayList<String[]> data) {
		// data format arrayList of String[] including {ID, CONTACT_ID}

		if (data == null || data.size() == 0) {
			if (Logger.IS_DEBUG) Logger.debug(TAG, "updateContactIds for null or empty list. return.");
			return;
		}

		try {
			db.beginTransaction();
            for (String[] next : data) {
                ContentValues newData = new ContentValues();
                newData.put(KEY_CONTACT_ID, next[1]);

                int result = db.update(TABLE_NAME, newData, WHERE_ID,
                        new String[]{next[0]});

                if (Logger.IS_DEBUG)
                    Logger.debug(TAG, "updateContactIds rows=" + result
                            + " id=" + next[0] + " contact_id=" + next[1]);
            }

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The error is logged only in debug builds, so a failed refresh is otherwise silent.
			if (Logger.IS_DEBUG)
				Logger.error(TAG, "updateContactIds exception : " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns one {row id, resolved contact id} pair per row; for example, row 5 whose lookup now
	 * resolves to 812 gives {"5","812"}. A null cursor or an exception returns null, which
	 * updateContactIds treats as nothing to do.
	 */
	private ArrayList<String[]> getLookupsWithContactIds(Context context,
														int status_id, int list_type) {
		ArrayList<String[]> result = new ArrayList<String[]>();
		ContactsHandler lookupResolver = ContactsHandler.getInstance(this.context);

		String[] params = new String[] { String.valueOf(status_id),
				String.valueOf(list_type) };
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, LOOKUP_COLUMNS, WHERE_STATUS_AND_TYPE,
					params, null, null, ORDER_BY_NAME);
			if (c == null) {
				if (Logger.IS_DEBUG)
					Logger.debug(TAG, "refreshContactIdsByLookups not need. No data.");
				return null;
			}

			while (c.moveToNext()) {
				String id = c.getString(0);
				String lookup = c.getString(1);
				// Each lookup is resolved against the current contacts, so a row whose contact id
				// has changed since it was stored picks up the new value.
				long contact_id = lookupResolver.getContactIdByLookup(lookup);
				if (Logger.IS_DEBUG)
					Logger.debug(TAG, "next data id=" + id + " lookup="
							+ lookup + " contactId=" + contact_id);

				result.add(new String[] {id, String.valueOf(contact_id)});
			}

		} catch (Exception e) {
			Logger.error(TAG, "RefreshContactIdsByLookups exception : " + e.getMessage());
			return null;
		} finally {
			if (c != null)
				c.close();
		}

		return result;
	}

	/**
	 * Reads the current cursor row by fixed index and does not move the cursor; index 4 is the
	 * message_id column, held here as kind.
	 */
	public ContactData readContact(ContactsHandler lookupResolver, Cursor c) {

        final int CONTACT_ID = 0;
        final int CONTACT_LOOKUP = 1;
        final int CONTACT_ANDROID_ID = 2;
        final int CONTACT_DISPLAY_NAME = 3;
        final int CONTACT_KIND = 4;

		int id = c.getInt(CONTACT_ID);
		String lookup = c.getString(CONTACT_LOOKUP);
		long android_id = c.getLong(CONTACT_ANDROID_ID);
		String displayName = c.getString(CONTACT_DISPLAY_NAME);
        int kind = c.getInt(CONTACT_KIND);

		ContactData contact = new ContactData(id, lookup, displayName);
		contact.setContactId(android_id);
        contact.setKind(kind);
		// insertContact stores -1 when there is no message text, so only positive ids are looked
		// up.
		if (kind>0){
			if (messageStore == null)
				messageStore = DbHandler.getInstance(context);
            Message msg = messageStore.getMessageTable().getMessage(kind);
            // Only non-empty message text is copied onto the contact, through setPhoto.
            if (!TextUtils.isEmpty(msg.getText()))
                contact.setPhoto(msg.getText());
        }

		if (Logger.IS_DEBUG) Logger.debug(TAG, "next contact " + id
				+ " lookup " + lookup + " displayName "
				+ displayName + " contactId=" + android_id + " msg " + contact.getPhoto());

		return contact;
	}

	/**
	 * Returns the status id of the first row whose message_id matches, or -1 when no row matches
	 * or the query fails; being static, it takes the database handle as an argument.
	 */
	public static int getStatusIdByMessageId(SQLiteDatabase db, int message_id) {

		Cursor cursor = null;
		int result = -1;
		try {
			cursor = db.query(ContactListTable.TABLE_NAME, ContactListTable.STATUS_ID_COLUMN,
					ContactListTable.WHERE_MESSAGE_ID, new String[] { String.valueOf(message_id) }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
					if (Logger.IS_DEBUG)
						Logger.debug(TAG, "getStatusIdByMessageId found status " + result + " by msg id : " + message_id);
					return result;
				}
			}
		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "Error ge tStatuses", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "getStatusIdByMessageId NOT found status by msg id : " + message_id);
		return -1;
	}

	/**
	 * Counts the rows of the status and type through Cursor.getCount; a null cursor or an error
	 * gives 0.
	 */
	public int countByStatus(int listId, int type) {

		String[] params = new String[] { String.valueOf(listId), String.valueOf(type) };
		Cursor c = null;

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "getContactsByStatus " + listId + " type "
					+ type);

		try {
			c = db.query(TABLE_NAME, FULL_COLUMNS, WHERE_STATUS_AND_TYPE,
					params, null, null, ORDER_BY_NAME);

			if (c == null)
				return 0;

			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "getContactsByStatus " + listId + " type "
						+ type + " return " + c.getCount());

			return c.getCount();

		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "Error getContactsCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "getContactsByStatus " + listId + " type "
					+ type + " return 0");
		return 0;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws. When messageText is
	 * non-empty, a message of type 1 is inserted first under the same status and its id is stored
	 * in message_id; otherwise -1 is stored. contact_id is left unset, which is why callers
	 * refresh contact ids afterwards.
	 */
	public long insertContact(int status_id, int type, String lookup,
					   String displayName, String messageText) {

		long id = -1;
		try {
			ContentValues cv = new ContentValues();

			long message_id = -1;

			// add new message with type 1
			if (!TextUtils.isEmpty(messageText)) {
				if (messageStore == null)
					messageStore = DbHandler.getInstance(context);
				message_id = messageStore.getMessageTable().insertMessage(
						1, messageText, status_id);
			}

			cv.put(KEY_STATUS_ID, status_id);
			cv.put(KEY_TYPE, type);
			cv.put(KEY_LOOKUP, lookup);
			cv.put(KEY_DISPLAY_NAME, displayName);
			cv.put(KEY_MESSAGE_ID, message_id);

			id = db.insert(TABLE_NAME, null, cv);

			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "insertContactsToList insert id " + id
						+ " for status " + status_id + " list type " + type
						+ " contact lookup " + lookup + " displayName "
						+ displayName);
		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.error(TAG, "Init Default Statuses exception : "
						+ e.toString());
		}
		return id;

	}

	/**
	 * Same as the five-argument form, with no message.
	 */
	public void insertContactsToList(int status_id, int list_type,
									 String[] contactsLookups, ProgressListener callback) {
		insertContactsToList(status_id, list_type, contactsLookups, null, callback);
	}

	/**
	 * Each entry of contacts is a lookup; its display name is fetched from lookupResolver before
	 * inserting, and lookups already present for the status and type are skipped.
	 */
	public void insertContactsToList(int status_id, int list_type,
									 String[] contacts, String message, ProgressListener callback) {

		if (contacts == null || contacts.length == 0) {
			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "insertContactsToList has null or empty list. return.");
			return;
		}

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "insertContactsToList status_id=" + status_id
					+ " list_type=" + list_type + " contactsLookups.size="
					+ contacts.length);

        final int total = contacts.length;
        int progress = 0;
        for (String next : contacts) {
            // isRefresh is false here, so the check compares against the contact ids stored at
            // this moment.
            if (!isContactExist(next, status_id, list_type, false)) {
                long id = insertContact(status_id, list_type, next,
                        lookupResolver.getContactDisplayName(next), message);

                if (Logger.IS_DEBUG) Logger.debug(TAG, "insert to list next contact id="
                        + id + " lookup=" + next);

            } else {
                if (Logger.IS_DEBUG) Logger.debug(TAG, "DON'T insert to list next contact lookup="
                        + next + " : already exist");
            }

            if (callback != null) {
                progress++;
                callback.onProgress(progress / total);
            }

        }

		// refresh contact_ids of the list items by their lookups
		refreshContactIdsByLookups(context, status_id, list_type);
	}

	public void insertContactsFromList(Context context, int status_id,
			int list_type, ArrayList<String[]> contactDataList, ProgressListener callback) {
		insertContactsFromList(context, status_id, list_type, contactDataList, null, callback);
	}
	
	/**
	 * Each entry is read as {lookup, display name, third field}. Entries with an empty third
	 * field, or whose contact already exists, are dropped, and the rest are inserted in one
	 * transaction. Each phase reports 0 to 50: with 4 entries, all new, the filter reports 12, 25,
	 * 37, 50 and the insert loop reports 12, 25, 37, 50 again.
	 */
	public void insertContactsFromList(Context context, int status_id, int list_type, ArrayList<String[]> contactDataList, String message, ProgressListener callback) {
        int total;
        final int STATE_STEP_1 = 50;

		if (contactDataList == null || contactDataList.isEmpty()) {
			if (Logger.IS_DEBUG)
				Logger.debug(TAG,
						"insertContactToList has null or empty list. return.");
			return;
		}

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "insertContactToList status_id=" + status_id
					+ " list_type=" + list_type + " contactDataList.size="
					+ contactDataList.size());

		// refresh all contactIds for correct compare contactIdToInsert with
		// contactIdsToInsert
		refreshContactIdsByLookups(context, status_id, list_type);

		ArrayList<String[]> contactsToInsert = new ArrayList<String[]>();
		total = contactDataList.size();
		int progress = 0;

		try {
			for (String[] next : contactDataList) {

				// check if DON'T NEED to SKIP : if contact_name is not empty
				// and not exist
				if (!TextUtils.isEmpty(next[2])
						&& !isContactExist(next[0], status_id, list_type, false)) {
					contactsToInsert.add(next);

					// *50/total - half progress for next state
					if (callback != null)
						callback.onProgress(++progress * STATE_STEP_1 / total);
				}
			}

		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.error(TAG,
						"remove existing and empty contacts from list exception : "
								+ e.toString());
		}


		// total now counts only the rows to insert; if it is 0, the loop below never divides by it
		// and onFinish still fires.
		total = contactsToInsert.size();
		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "contactsToInsert.size()=" + contactsToInsert.size());

		try {
			// insertContact catches its own exceptions, so a failing row only returns -1 and the
			// transaction still commits the other rows.
			db.beginTransaction();

            progress = 0;
            for (String[] next : contactsToInsert) {
                // lookup save and contact_name
                insertContact(status_id, list_type, next[0], next[1], message);

                // *50/total - progress of the inserted contacts
                if (callback != null)
                    callback.onProgress(++progress * STATE_STEP_1 / total);
            }

			db.setTransactionSuccessful();
			if (callback != null)
				callback.onFinish(1, null);
		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.error(TAG, "insertContactToList exception : "
						+ e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Builds a single IN clause from the ids: each id is followed by a comma and the last comma is
	 * replaced by the closing parenthesis, so [3, 7] gives "_id IN (3,7)". Null or empty input
	 * returns without deleting anything.
	 */
	public void deleteContactsById(ArrayList<Long> uniqueIds) {
		if (uniqueIds == null || uniqueIds.size() == 0) {
            return;
        }

		StringBuilder where = new StringBuilder();
		where.append(KEY_ID).append(" IN (");
        for (Long uniqueId : uniqueIds) {
            where.append(uniqueId).append(",");
        }
		where.replace(where.length() - 1, where.length(), ")");

		int result = db.delete(TABLE_NAME, where.toString(), null);

		if (Logger.IS_DEBUG) Logger.debug(TAG, "deleted from contact_lists_2 " + result + " rows.");
	}

	/**
	 * Matches on the contact id resolved from the lookup now, not on the lookup string, so stored
	 * contact_id values must be current; pass isRefresh as true to refresh them first. An empty
	 * lookup returns false without a query, and query errors also give false.
	 */
	public boolean isContactExist(String lookup, int status_id, int list_type,
			boolean isRefresh) {

		boolean result = false;
		if (TextUtils.isEmpty(lookup))
			return false;

		Cursor c = null;
		if (isRefresh)
			refreshContactIdsByLookups(context, status_id, list_type);

		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "getContactsByStatus lookup=" + lookup
					+ " status_id " + status_id + " type " + list_type);

		long contact_id = lookupResolver.getContactIdByLookup(lookup);
		if (Logger.IS_DEBUG)
			Logger.debug(TAG, "contactId=" + contact_id);

		String[] params = new String[] { String.valueOf(status_id),
				String.valueOf(list_type), String.valueOf(contact_id) };

		try {
			c = db.query(TABLE_NAME, ID_COLUMNS, WHERE_STATUS_TYPE_CONTACT,
					params, null, null, null);

			if (c != null && c.moveToFirst()) {
				result = true;
				if (Logger.IS_DEBUG)
					Logger.debug(TAG, "isContactExist return TRUE for lookup "
							+ lookup + " contactId=" + contact_id + " status "
							+ status_id + " list type " + list_type);
			}

		} catch (Exception e) {
			if (Logger.IS_DEBUG)
				Logger.debug(TAG, "Error isContactExist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (!result && Logger.IS_DEBUG)
			Logger.debug(TAG, "isContactExist return FALSE for lookup "
					+ lookup + " contactId=" + contact_id + " status "
					+ status_id + " list type " + list_type);

		return result;
	}
}

/*
 * Wraps the Android contacts provider for the app: it looks up contacts by phone number or lookup
 * key, reads names, numbers and photos, manages contact groups and their members, and moves group
 * contacts to and from CSV files. One shared instance, obtained through getInstance, holds the
 * context and a lazily filled map of account-type labels used when listing groups. Queries go
 * through ContentResolver, cursors are closed in finally blocks, and most failures are logged and
 * turned into null, false, -1 or a numeric result code rather than thrown. Import passes each CSV
 * row through importNextLine, createOrAddToGroupContact and then createContactInDB or
 * addContactToGroup, and each row yields one of the codes 10 to 13.
 */
package com.zalneren.callsautoresponder.db;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AccountInfo;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.ContactGroupData;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.CsvReader;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.service.ContactGroupListener;
import com.zalneren.callsautoresponder.service.LoadProgressListener;
import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Contacts are reached in two ways: through Contacts.CONTENT_LOOKUP_URI with a lookup key, or
 * through PhoneLookup.CONTENT_FILTER_URI with a phone number. Many methods chain the two, turning
 * a number into a lookup key and then the key into a contact id before reading Data rows for that
 * id.
 */
public class ContactsHandler {
	private static final String TAG = "ContactsHandler";

	private Context context;

	/**
	 * Created by the first getInstance call and kept for the life of the process, together with
	 * the context passed on that first call.
	 */
	private static ContactsHandler instance;
	
	/**
	 * Data._ID is the plain "_id" column. On a contact lookup URI or a phone lookup URI that
	 * column is the contact's id; on Data.CONTENT_URI it is the data row's id.
	 */
	private static final String[] DATA_ID_PROJECTION = {
		ContactsContract.Data._ID
	};
	
	private static final String[] ID_ONLY_PROJECTION = {
		ContactsContract.Contacts._ID
	};
	
	private static final String[] LOOKUP_PROJECTION = {
		ContactsContract.Contacts.LOOKUP_KEY
	};
	
	private static final String[] DISPLAY_NAME_PROJECTION = {
		ContactsContract.Contacts.DISPLAY_NAME
	};

	/**
	 * Read by index in getContactDataByPhoneNumber: 0 is the MIME type, which is only logged, 1
	 * the given name and 2 the family name.
	 */
	private static final String [] dataProjection = { 
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
		ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
	};
	
	/**
	 * getContactsGroupList and getContactGroupIds read these columns by position: 0 group id, 1
	 * title, 2 member count, 3 account name, 4 account type. Reordering them changes what those
	 * methods read.
	 */
	private static final String [] groupSummaryProjection = {
        ContactsContract.Groups._ID,
        ContactsContract.Groups.TITLE,
        ContactsContract.Groups.SUMMARY_COUNT,
        ContactsContract.Groups.ACCOUNT_NAME,
        ContactsContract.Groups.ACCOUNT_TYPE
	};
	
	/**
	 * Shared by the phone query in getContactPhoneNumberByLookup, where the single argument is the
	 * contact id as a string.
	 */
	private static final String contactIdSelection = ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + "=?";
	
	private static final String data1Selection = ContactsContract.Data.DATA1 + "=?";
	
	private static final String groupTitleSelection = ContactsContract.Groups.TITLE + "=?";
			
	/**
	 * Ends open after "IN (": callers append a comma-separated id list and the closing
	 * parenthesis. The single ? takes the group row id, so only membership rows in that one group
	 * match.
	 */
	private static final String groupMembershipSelection = ContactsContract.Data.MIMETYPE + "='" 
			+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND "
			+ ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "=? AND "
			+ ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID
			+ " IN (";
			
	/**
	 * Same open-ended form without a group condition, so it matches the listed contacts'
	 * membership rows in every group.
	 */
	private static final String groupMembershipContactsSelection = ContactsContract.Data.MIMETYPE + "='" 
			+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND "
			+ ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID
			+ " IN (";
	
	private static final String googleRawContactSelection = ContactsContract.RawContacts.CONTACT_ID + "=? AND "
		+ ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
		+ ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.google'";
	
	/**
	 * Leaves out groups that the provider has flagged as deleted but still keeps as rows.
	 */
	private static final String notDeletedSelection = ContactsContract.Groups.DELETED + "=0";
	
	/**
	 * Puts groups of one account next to each other, which the account-boundary check in
	 * getContactsGroupList relies on.
	 */
	private static final String accountNameOrder = ContactsContract.Groups.ACCOUNT_NAME + " asc";
	
	/**
	 * Maps an authenticator account type to its readable label. Stays null until
	 * loadAccountTypeLabels runs, and resolveAccountLabel needs it filled.
	 */
	private Map<String, String> accountTypeLabels = null;
	
	
	private ContactsHandler(Context con) { 
		this.context = con;
	}
	
	/**
	 * Synchronized so two threads cannot both create an instance. Calls after the first return the
	 * same object and ignore their argument.
	 */
	public static synchronized ContactsHandler getInstance(Context con) {
		if (instance == null) {
			instance = new ContactsHandler(con);
		}
		
		return instance;
	}
	
	/**
	 * Matches the title in any account, because the query has no account condition. Returns true
	 * as soon as one row exists. An empty name returns false without a query, and a failed query
	 * also returns false.
	 */
	public boolean hasGroupWithName(String groupName) {
		Logger.debug(TAG, "hasGroupWithName groupName=" + groupName);
		if (TextUtils.isEmpty(groupName)) {
			return false;
		}
		
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
					ContactsContract.Groups.CONTENT_URI,
					new String[] { ContactsContract.Groups.TITLE },
					groupTitleSelection,
					new String[] { groupName },
					null);

			if (cur != null && cur.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "hasGroupWithName exception=" + e.getMessage(), e);
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * The title is also written as the group's notes and the group is made visible. The result is
	 * whether the provider returned a URI for the new row. Exceptions from insert are not caught
	 * here and reach the caller.
	 */
	public boolean addNewContactGroup(String groupName, String accountName, String accountType) {
		Logger.debug(TAG, "addNewContactGroup groupName=" + groupName);
		if (TextUtils.isEmpty(groupName)) {
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
        ContentValues groupValues = new ContentValues();
        groupValues.put(ContactsContract.Groups.TITLE, groupName);
        groupValues.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        groupValues.put(ContactsContract.Groups.NOTES, groupName);
        groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
        Uri newGroupUri = cr.insert(ContactsContract.Groups.CONTENT_URI, groupValues);
        Logger.debug(TAG, "addNewContactGroup create group uri=" + (newGroupUri == null ? "null" : newGroupUri.toString()));
        
        return newGroupUri != null;
	}
	
	/**
	 * Removes all listed groups with a single delete whose IN list is built by DbHandler.joinIds.
	 * The number of rows deleted is only logged, and provider exceptions are logged and swallowed.
	 */
	public void deleteGroup(ArrayList<Long> ids) {
		ContentResolver cr = context.getContentResolver();
		
		String where = ContactsContract.Groups._ID + " IN (" + DbHandler.joinIds(ids) + ")";
		try {
			int count = cr.delete(ContactsContract.Groups.CONTENT_URI, where, null);

			if (Logger.enabled) {
				Logger.debug(TAG, "deleteGroup count=" + count);
			}

		} catch (Exception e) {
			Logger.debug(TAG, "hasGroupWithName exception=" + e.getMessage(), e);
		}
	}

	/**
	 * Returns {lookup key, display name, phone flag}, or null when reading the row throws. The
	 * flag starts as the raw HAS_PHONE_NUMBER text. With getPhoneNumber set, a flag of "1" or a
	 * missing flag is checked against a real number lookup.
	 */
	private String[] extractContactData(Cursor cursor, int lookupInd,
			int displNameInd, int hasPhoneNumberInd, boolean getPhoneNumber) {
		try {
			String contactLookup = cursor.getString(lookupInd);
			String displName = cursor.getString(displNameInd);;
			
			String hasPhoneData;

			if (hasPhoneNumberInd > 0) {
				hasPhoneData = cursor.getString(hasPhoneNumberInd);
			} else {
				hasPhoneData = null;
			}

			// Worked cases: flag "0" stays "0"; flag "1" with a resolvable number becomes "true";
			// flag "1" whose contact has no readable number becomes null. This costs several
			// provider queries per row.
			if (getPhoneNumber && (hasPhoneData == null || hasPhoneData.equals("1"))) {
				if (getContactPhoneNumberByLookup(contactLookup) == null) {
					hasPhoneData = null;
				} else {
					hasPhoneData = "true";
				}
			}
			
			if (Logger.enabled) {
				Logger.debug(TAG, "extractContactData" + " lookup=" + 
						contactLookup + " displName=" + displName + " hasPhoneNumber=" + hasPhoneData);
			}
			return new String[] { contactLookup, displName, hasPhoneData };
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "extractContactData" + " lookupInd=" + lookupInd + " displNameInd=" + displNameInd + " hasPhoneNumberInd="
						+ hasPhoneNumberInd + " Exception : " + e.getMessage());
			}
		}

		return null;
	}
	
	/**
	 * Reads column 0 as the lookup key and column 1 as the contact id, matching the projection in
	 * getContactDetailsOfGroup. Returns {first name, last name, phone}, which is the CSV column
	 * order used by exportGroupContacts. Returns null if any step throws.
	 */
	private String[] extractContactDetailsData(Cursor cursor) {
		try {
			String contactLookup = cursor.getString(0);
			long contactId = cursor.getLong(1);

			// The local named displName holds the normalized phone number, not a display name.
			String displName = getContactPhoneNumberByLookup(contactLookup);
			
			String[] names = getFirstLastName(contactId);
			String firstName = names[0];
			String lastName = names[1];
			
			if (Logger.enabled) {
				Logger.debug(TAG, "extractContactDitailsData" + " lookup=" + 
						contactLookup + " firstName=" + firstName + " lastName=" + lastName + " phoneNumber=" + displName);
			}
			return new String[] { firstName, lastName, displName };
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "extractContactData exception=" + e.getMessage(), e);
			}
		}

		return null;
	}

	/**
	 * Returns -1 for an empty key, for a key that matches no contact, and when the query fails.
	 * Otherwise it returns the contact id read from the lookup URI's first row.
	 */
	public long getContactIdByLookup(String contactLookup) {
		if (TextUtils.isEmpty(contactLookup)) {
			return -1;
		}
		
		ContentResolver cr = context.getContentResolver();
		
		Cursor cursor = null;
		
		try {
			Uri lookupUri = getLookupUri(contactLookup);
			if (lookupUri == null) {
				return -1;
			}
			
			cursor = cr.query(lookupUri, DATA_ID_PROJECTION, null, null, null);
			
			if(cursor != null && cursor.moveToFirst()) {
				long contactId = cursor.getLong(0);

				return contactId;
			}
		} catch (Exception e) {
			 if (Logger.enabled) {
				 Logger.debug(TAG, "getContactIdByLookup Exception : " + e.getMessage()); 
			 } 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return -1;
	}
	
	/**
	 * Path: lookup key, then contact id, then every Phone row of that contact, then one chosen
	 * number with spaces, parentheses and hyphens removed. Returns null when the key is empty or
	 * unknown, when the contact has no numbers, or when the query fails before any number is read.
	 */
	public String getContactPhoneNumberByLookup(String contactLookup) {
		if (Logger.enabled) {
			Logger.debug(TAG, "getContactPhoneNumberByLookup " + contactLookup);
		}
		
		if (TextUtils.isEmpty(contactLookup)) {
			return null;
		}
		
		long contactId = getContactIdByLookup(contactLookup);
		if (contactId < 0) {
			return null;
		}
		
		ContentResolver cr = context.getContentResolver();

		Cursor cursor = null;
		String phoneNumber = null;
		try {
			String[] selectionArgs = { String.valueOf(contactId) };
			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, contactIdSelection, selectionArgs, null);

			if (cursor == null) {
				return null;
			}

			int phoneInd = 0; 
			int phoneTypeInd = 0; 
			int phoneType = 0;
			
			String nextPhoneNumber;
			// The column indices are looked up again on each row. The values never change, so this
			// affects cost only, not the result.
			while (cursor.moveToNext()) { 
				phoneInd = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);  
				phoneTypeInd = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				nextPhoneNumber = cursor.getString(phoneInd);
				phoneType = cursor.getInt(phoneTypeInd);
				if (Logger.enabled) {
					Logger.debug(TAG, "next phone : " + nextPhoneNumber + " type " + phoneType);
				}

				// берётся первый номер, мобильный номер его заменяет
				if (phoneNumber == null || phoneType == Phone.TYPE_MOBILE) {
					// Several mobile numbers leave the last one read. For rows home, mobile A,
					// mobile B in that order, the result is B.
					phoneNumber = nextPhoneNumber;
				}
			}
		} catch (Exception e) {
			 if (Logger.enabled) {
				 Logger.debug(TAG, "getContactPhoneNumberByLookup Exception : " + e.getMessage(), e);
			 } 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Only a found number is normalized; otherwise null is passed straight through.
		return phoneNumber == null ? null : normalizePhoneNumber(phoneNumber);
	}

	/**
	 * Видалити пробіли, дужки та дефіси з номера телефона
	 * @param phoneNumber номер телефона
	 * @return номер телефона без цих символів
	 */
	private String normalizePhoneNumber(String phoneNumber) {
		// The contains checks skip all four replaceAll passes when none of the characters is
		// present. Example: "+1 (555) 010-9999" becomes "+15550109999". Dots, slashes and letters
		// are left as they are.
		if (phoneNumber.contains(" ") || phoneNumber.contains("(")
				|| phoneNumber.contains(")") || phoneNumber.contains("-")) {
			phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("\\(", "")
					.replaceAll("\\)", "").replaceAll("-", "");
		}
		
		if (Logger.enabled) {
			Logger.debug(TAG, "normilizePhoneNumber phoneNumber=" + phoneNumber);
		}
		
		return phoneNumber;
	}
	
	/**
	 * Returns the display name of the first PhoneLookup match for the number. Returns null when
	 * nothing matches or the query throws.
	 */
	public String getContactDisplayNameByPhoneNumber(String mPhone) {
		Cursor c  = null;
		
		try {
			ContentResolver cr = context.getContentResolver();
			
			Uri uri = getPhoneLookupUri(mPhone);
			if (uri == null) {
				if (Logger.enabled) {
					Logger.debug(TAG, "getContactDisplayNameByPhoneNumber phone number uri is NULL.");
				}
				return null;
			}
			
			c  = cr.query(uri, DISPLAY_NAME_PROJECTION, null, null, null);

			if (c != null && c.moveToFirst()) {
				String displayName = c.getString(0);
				
				if (Logger.enabled) {
					Logger.debug(TAG, "getContactDisplayNameByPhoneNumber greturn displayName=" + displayName + " by phone=" + mPhone);
				}
				
				return displayName;
			}

		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactDisplayNameByPhoneNumber phone " + mPhone + " Exception : " + e.getMessage());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
			
		return null;
	}
	
	/**
	 * Queries through the context parameter, not the stored field. The number is turned into a
	 * lookup key and then into a contact id. A contact id of 0 or less, which includes the -1
	 * not-found value, returns null before any name query.
	 */
	public String[] getContactDataByPhoneNumber(Context context, String mPhone){
		if (Logger.enabled) {
			Logger.debug(TAG, "getContactDataByPhoneNumber phone=" + mPhone);
		}
		
		long contactId = getContactIdByLookup(getLookupByPhoneNumber(mPhone));
		if (contactId <= 0) {
			return null;
		}
		
		Cursor c  = null;
		
		try {
			// contactId is a long taken from the provider, so it is concatenated into the
			// selection directly instead of being bound as an argument.
			String where = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND "
					+ ContactsContract.Data.CONTACT_ID + " = " + contactId;
			c = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, dataProjection, where, null, null);
			
			if (c == null) {
				return null;
			}
			
			if (c.moveToNext()) {
				String mimeType = c.getString(0);
				String firstName = c.getString(1);
				String lastName = c.getString(2);
				
				if (Logger.enabled) {
					Logger.debug(TAG, "getContactDataByMimeType mimeType=" + mimeType
							+ " firstName=" + firstName + " lastName=" + lastName);
				}
				
				// Only the first StructuredName row is used, and either name may be null when the
				// contact has no such part.
				return new String [] {firstName, lastName};
			}
			
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactDataByMimeType Exception: " + e.getMessage(), e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
			
		return null;
	}

	/**
	 * True when one of the contacts that PhoneLookup matches for this number has the given id. A
	 * non-positive id, a missing URI, no match or a query failure all give false.
	 */
	public boolean isContactHasNumber(long contactId, String phone) {
		if (Logger.enabled) {
			Logger.debug(TAG, "isContactHasNumber contactId=" + contactId + " phone=" + phone);
		}
		
		if (contactId <= 0) {
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			Uri uri = getPhoneLookupUri(phone);
			if (Logger.enabled) {
				Logger.debug(TAG, "isContactHasNumber uri=" + uri);
			}

			if (uri == null) {
				if (Logger.enabled) {
					Logger.debug(TAG, "isContactHasNumber phone number uri is NULL.");
				}
				return false;
			}
			
			cursor = cr.query(uri, DATA_ID_PROJECTION, null, null, null);
			if (Logger.enabled) {
				Logger.debug(TAG, "isContactHasNumber cursor=" + cursor);
			}
			
			// Each row's _id is a contact id. Comparing it with contactId decides whether this
			// particular contact owns the number, not just whether any contact does.
			while (cursor != null && cursor.moveToNext()) {
				int idInd = 0;
				idInd = cursor.getInt(idInd);
				
				if (Logger.enabled) {
					Logger.debug(TAG, "isContactHasNumber next_id : " + idInd);
				}
				
				if (idInd == contactId) {
					return true;
				}
			}
		} catch (Exception e) {
			 if (Logger.enabled) {
				 Logger.debug(TAG, "isContactHasNumber for phone " + phone + " Exception : " + e.getMessage()); 
			 }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * Tries the number as given first. If that finds nothing, it tries the number reformatted by
	 * formatPhoneNumber in NATIONAL form, which covers entries that match only the national form.
	 */
	public boolean isContactExistByPhone(String phone) {
		if (!TextUtils.isEmpty(getContactLookup(phone))) {
			return true;
		}
		
		String nationalFormatPhone = CallsAutoresponderApplication.formatPhoneNumber(
				phone, PhoneNumberFormat.NATIONAL);
		if (!TextUtils.isEmpty(getContactLookup(nationalFormatPhone))) {
			return true;
		}
		
		
		return false;
	}
	
	/**
	 * Returns the lookup key of the first contact that PhoneLookup matches for the number. Returns
	 * null for an empty number, for no match, or when the query throws.
	 */
	public String getContactLookup(String phone) {
		if (Logger.enabled) {
			Logger.debug(TAG, "getContactLookup phone=" + phone);
		}
		
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		String lookupKey = null;
		String[] projection = {Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY};
		
		try {
			Uri uri = getPhoneLookupUri(phone);
			if (uri == null) {
				return null;
			}
			
			c  = cr.query(uri, projection, null, null, null);

			if (c != null && c.moveToFirst()) {
				String displayName = c.getString(0);
				lookupKey = c.getString(1);
				long contactId = getContactIdByLookup(lookupKey);
				
				if (Logger.enabled) {
					Logger.debug(TAG, "isContactExist phone=" + phone + " displayName=" + displayName
							+ " lookupKey=" + lookupKey + " contactId=" + contactId);
				}
				
				return lookupKey;
			}

		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "isContactExist for phone " + phone  + " Exception : " + e.getMessage(), e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
			
		if (Logger.enabled) {
			Logger.debug(TAG, "hasRawContactInAccount FALSE");
		}
		return null;
	}

	/**
	 * Прочитати зображення контакта за
	 * lookup-ключем, що передається з параметром.
	 * @param contactLookup lookup-ключ контакта
	 * @return зображення контакта
	 */
	public Bitmap getContactPhoto(String contactLookup) {
		// An empty key returns null with no provider work. decodeStream also gives null when the
		// stored bytes cannot be decoded as an image.
		if (TextUtils.isEmpty(contactLookup)) {
			return null;
		}
		
		InputStream is = getContactPhotoStream(contactLookup);
		if (is == null) {
			return null;
		}

		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Отримати потоки даних зображення контакта за вказаним lookup-ключем.
	 * @param lookup lookup-ключ контакта
	 * @return InputStream зображення контакта
	 */
	public InputStream getContactPhotoStream(String lookup) {
		// Has no catch block, so a provider exception reaches the caller after the cursor is
		// closed. Returns null when there is no photo row or every photo blob is null.
		ContentResolver cr = context.getContentResolver();
	     InputStream photoData = null;
	     Cursor cursor = null;
	     
	     try {
	    	 // The key passed in is first replaced by the contact's current lookup key, falling
	    	 // back to the input when that cannot be found. The result is then compared with
	    	 // Data.LOOKUP_KEY in the selection.
	    	 String contactId = resolveLookupKey(lookup);
		     Uri photoUri = ContactsContract.Data.CONTENT_URI;

		     cursor = cr.query(
		    		 photoUri, 
		    		 null,
		    		 ContactsContract.Data.LOOKUP_KEY + " = ? and "
		    		 + ContactsContract.Data.MIMETYPE + " = '" 
		    		 + Photo.CONTENT_ITEM_TYPE + "'", 
		    		 new String[] { String.valueOf(contactId) },
		    		 null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					byte[] photoBytes = null;
					// Rows are scanned until one has a non-null photo blob. With rows [null,
					// bytes, bytes], the second row's bytes are returned and the third row is
					// never read.
					do {
						int photoDataColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
						photoBytes = cursor.getBlob(photoDataColumn);
					} while (cursor.moveToNext() && photoBytes == null);

					if (photoBytes != null) {
						photoData = new ByteArrayInputStream(photoBytes);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	 
	     return photoData;
	}
	
	/**
	 * Получить lookup-ключ контакта из его данных.
	 * Если контакт не найден, возвращается переданный ключ.
	 */
	public String resolveLookupKey(String lookup) {
		// Returns the LOOKUP_KEY column of the contact found through the lookup URI. When no
		// contact is found, it returns the argument unchanged, so callers always get a key to try.
		Cursor cursor = null;
		try {
			cursor = getContactInfo(lookup);
			if (cursor == null || !cursor.moveToFirst()) {
				return lookup;
			}
			// This method owns the cursor from getContactInfo, which is why it closes that cursor
			// in finally.
			return cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Отримати контакт по вказаному номеру телефону
	 * @param phoneNumber номер
	 * @return lookup-ключ контакта
	 */
	public String getLookupByPhoneNumber(String phoneNumber) {
		// Builds the same URI as getPhoneLookupUri and returns the lookup key of the first match.
		// Returns null for an empty number, no match, or a query failure.
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		
		try {
			cur = cr.query(uri, LOOKUP_PROJECTION, null, null, null);

			if (cur != null) {
				if (cur.moveToFirst()) {
					String lookup = cur.getString(0);
					
					if (Logger.enabled) {
						Logger.debug(TAG, "getLookupByPhoneNumber find lookup " + lookup);
					}
					return lookup;
				}
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getLookupByPhoneNumber error : ", e);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * Прочитати інформацію з адресної книги за вказаним lookup-ключем.
	 * @param lookup lookup-ключ контакта
	 */
	public Cursor getContactInfo(String lookup) {
		// Returns an open cursor with all columns of the contact. The caller owns it and must
		// close it. Returns null for an empty key or when the query throws; the cursor may also be
		// empty.
		if (TextUtils.isEmpty(lookup)) {
			return null;
		}
		
		Uri cuntactUri = getLookupUri(lookup);
		
		Cursor contactInfo = null;
		try {
			contactInfo = context.getContentResolver().query(
					cuntactUri, null, null, null, null);
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactInfo error : ", e);
			}
		}
		return contactInfo;
	}

	/**
	 * Отримати по lookup-ключу з телефонної книги ім'я контакта
	 * @param contactLookup lookup-ключ контакта
	 * @return ім'я контакта
	 */
	public String getContactDisplayName(String contactLookup) {
		// Returns the display name from the contact's first row via the lookup URI. An empty key,
		// no row, or a failure gives null.
		if (TextUtils.isEmpty(contactLookup)) {
			return null;
		}
		
		Uri uri = getLookupUri(contactLookup);
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, DISPLAY_NAME_PROJECTION, null, null, null);

			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactInfo error : ", e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Составить URI зная lookup ключ контакта
	 * @param lookup lookup ключ контакта
	 * @return URI
	 */
	private static Uri getLookupUri(String lookup) {
		// The key is appended as given, without Uri.encode, so it must already be a valid path
		// segment.
		return Uri.withAppendedPath(
				Contacts.CONTENT_LOOKUP_URI,
				lookup);
	}
	
	/**
	 * Построить URI поиска контакта по номеру телефона.
	 * @param phoneNumber телефонный номер контакта
	 */
	private static Uri getPhoneLookupUri(String phoneNumber) {
		// Uri.encode escapes characters such as '+', '#' and spaces so the whole number stays one
		// path segment of the filter URI.
		return Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI, 
				Uri.encode(phoneNumber)); 
	}
	
	
	/**
	 * 
	 * IMPORT/EXPORT
	 * 
	 * 
	 */
	
	public ArrayList<AccountInfo> getAccounts() {
		// Fills the account-type label map as a side effect, then lists every account
		// AccountManager reports as (type, name) pairs in the order it returns them.
		loadAccountTypeLabels();
		ArrayList<AccountInfo> result = new ArrayList<AccountInfo>();
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		
		for (Account account : accounts) {
			result.add(new AccountInfo(account.type, account.name));
		}
		
		return result;
	}

	/**
	 * Writes the group's contacts to a new CSV file with one "first,last,phone" line each, and
	 * reports the result only through listener.onFinish: code 1 with the file path, or code 2 with
	 * null on any exception. The file name is the given name plus a timestamp and ".csv".
	 */
	public boolean exportGroupContacts(long groupId, String fileName, final LoadProgressListener listener) {
		String partFileName = fileName + UiUtils.getFileNameTimestamp() + ".csv";
		FileOutputStream fos = null;
		File outputFile;
		
		try {
			File outputDir = FileUtils.getStorageDir("export", -1);
			if (Logger.enabled) {
				Logger.debug(TAG, "output directory path=" + outputDir);
			}
			// When the storage helper returns no directory, the file goes to a fixed path on
			// external storage.
			if (outputDir == null) {
				outputDir = new File("/mnt/sdcard");
			}
			
			outputFile = new File(outputDir, File.separator + partFileName);
			// An existing file with the same timestamped name is removed so the export starts from
			// an empty file.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			fos = new FileOutputStream(outputFile);
			
			ArrayList<String[]> contactsData = getContactDetailsOfGroup(groupId, new ProgressCallbackAdapter(this, listener));
			
			// If reading the group returned null, size() throws, and the catch reports code 2. An
			// empty list writes no lines, makes no progress calls, and still finishes with code 1,
			// so the division below never sees size 0.
			int size = contactsData.size();
			int i = 0;
			
			StringBuilder sb = new StringBuilder();
			for (String[] contactData : contactsData) {
				sb.append(nullToEmpty(contactData[0]));
				sb.append(",");
				sb.append(nullToEmpty(contactData[1]));
				sb.append(",");
				sb.append(nullToEmpty(contactData[2]));
				sb.append(AppConfig.newline);
				fos.write(sb.toString().getBytes());
				++i;
				// Writing covers the 50–100 range of progress. With 4 contacts the calls are 62,
				// 75, 87 and 100, because integer division gives 1*50/4 = 12.
				listener.onProgress(i * 50 / size + 50);
				// The builder is cleared after each line so the next write contains only that
				// line.
				sb.delete(0, sb.length());
			}
			
			// 1 - экспорт завершён
			listener.onFinish(1, outputFile.getPath().toString());
			return true;
		} catch (Exception e) {
			Logger.debug(TAG, "exportGroupContacts() failed. Exception:" + e.getMessage(), e);
			
			// 2 - ошибка экспорта
			listener.onFinish(2, null);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Reads the CSV rows one at a time, tries to put each row's contact into the group, and sorts
	 * row numbers by outcome. The outcome lists reach the caller only through listener.onFinish.
	 */
	public boolean importContactsFromFileToGroup(String accountName, String accountType, long groupId, String fileName, ContactGroupListener listener) {
		InputStream is = null;
		InputStreamReader isr = null;
		CsvReader reader = null;
		
		try {
			is = ScheduleUtils.openInputStream(context, fileName);
			isr = new InputStreamReader(is);
			reader = new CsvReader(isr);

			String[] nextLine;
			int ok = 0;
			ArrayList<Integer> sameIds = new ArrayList<Integer>();
			ArrayList<Integer> noPhoneIds = new ArrayList<Integer>();
			ArrayList<Integer> errorIds = new ArrayList<Integer>();
			int result;
			// Counts rows returned by readNext, starting at 1, and these numbers are what the
			// outcome lists hold.
			int lineNumber = 0;
			
			while ((nextLine = reader.readNext()) != null) {
				++lineNumber;
				
				if (Logger.enabled) {
					Logger.debug(TAG, "import line " + lineNumber);
				}
				result = importNextLine(accountName, accountType, groupId, nextLine);
				
				// 10 - контакт добавлен, 11 - нет телефона или имени, 12 - уже в группе, 13 - ошибка
				switch (result) {
					case 11:
						noPhoneIds.add(lineNumber);
						break;
					case 12:
						sameIds.add(lineNumber);
						break;
					case 13:
						errorIds.add(lineNumber);
						break;
					case 10:
						++ok;
						break;
					default:
						break;
				}
			}

			// Reports the number of contacts added, followed by the row numbers that lacked a
			// phone or name, were already in the group, or failed.
			listener.onFinish(ok, noPhoneIds, sameIds, errorIds);
			return false;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "importContactsFromFileToGroup exception:" + e.getMessage(), e);
			}
			
			// A failure while opening or reading the file calls onProgress(1) instead of onFinish,
			// so the row lists collected so far are not delivered.
			listener.onProgress(1);
			return false;
		} finally {
			// Closes the reader, the stream reader and the stream in that order. Close failures
			// are ignored so each close is still attempted.
			if (reader != null) {
				try { reader.close(); } catch (IOException e) {}
			}
			if (isr != null) {
				try { isr.close(); } catch (IOException e) {}
			}
			if (is != null) {
				try { is.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Импорт следующей строки данных об контакте из CSV файла.
	 * 0 - First name
	 * 1 - Last name
	 * 2 - Phone number
	 */
	private int importNextLine(String accountName, String accountType, long groupId, String[] contactData) {
		// A row with fewer than three fields (a blank line included) is counted as 11.
		if (contactData.length < 3) {
			// Returned before any field is read, so short rows never reach the provider.
			return 11;
		}
		String firstName = contactData[0];
		String lastName = contactData[1];
		String phoneNumber = contactData[2];
		
		if (Logger.enabled) {
			Logger.debug(TAG, "importNextLine firstName=" + firstName + " lastName=" + lastName
					+ " phoneNumber=" + phoneNumber);
		}

		// Needs a phone number and at least one name part. "Ann","","" and "","","555" both give
		// 11, while "Ann","","555" goes on to lookup or creation.
		if (TextUtils.isEmpty(phoneNumber) 
				|| (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName))) {
			return 11;
		}
		
		return createOrAddToGroupContact(accountName, accountType, groupId, firstName, lastName, phoneNumber);
	}
	
	
	
	/**
	 * 
	 * DELETE
	 * 
	 * 
	 */
	
	public boolean deleteContacts(ArrayList<Long> contactIds) {
		if (Logger.enabled) {
			Logger.debug(TAG, "deleteContacts");
		}
		
		// A null or empty list returns false without any provider call.
		if (contactIds == null || contactIds.size() == 0) {
			if (Logger.enabled) {
				Logger.debug(TAG, "deleteContacts empty list. return.");
			}
			return false;
		}
		
		String lookup;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// Deletes are sent in batches of 200. For 450 ids, the batches hold 200, 200 and then the
		// final 50.
		for (Long nextContactId : contactIds) {
			// Each contact id is turned into its lookup key, and the delete goes through the
			// lookup URI so the whole contact is removed.
			lookup = getContactLookupById(nextContactId);
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
					Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup));
            ops.add(builder.build());
            builder.withYieldAllowed(true);
            
            if (ops.size() >= 200) {
            	applyBatch(ops);
            	ops.clear();
            }
		}

		// Sends whatever is left after the last full batch. applyBatch logs and swallows
		// failures, so the true returned below only means the input list was non-empty.
		applyBatch(ops);
		
		return true;
	}
	
    /**
     * "com.android.contacts" is the contacts provider authority, the value of
     * ContactsContract.AUTHORITY. Any exception from the batch is logged and swallowed, so callers
     * get no failure signal.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> ops) {
    	if (Logger.enabled) {
    		Logger.debug(TAG, "applayBatch ops size=" + ops.size());
        }
		try {
			final ContentProviderResult[] results =
			        context.getContentResolver().applyBatch("com.android.contacts", ops);
            
            if (Logger.enabled) {
        		Logger.debug(TAG, "deleteContacts results count=" + results.length);
            }
        } catch (Exception e) {
        	if (Logger.enabled) {
        		Logger.debug(TAG, "createContactInDB Exception=" + e.getMessage(), e);
            }
        }
    }
	
	/**
	 * Returns the lookup key of the contact with this id, or null when no contact has it. Query
	 * exceptions are not caught and reach the caller.
	 */
	private String getContactLookupById(Long id) {
		String[] selectionArgs 		= {String.valueOf(id)};
	    Cursor cur                      = null; 
	    try {
	        cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
	        		new String[] {ContactsContract.Contacts.LOOKUP_KEY}, 
	        		Contacts._ID + " = ?", 
	        		selectionArgs, null);    
	        if ( cur != null && cur.moveToFirst() ) {
	            return cur.getString(0); 
	        }
	    }  finally {
	        if ( cur != null && !cur.isClosed() ) {                                          
	            cur.close();            
	        }
	    }
	    return null; 
	}
	
	/**
	 * Removes these contacts' membership rows from every group while the contacts themselves stay.
	 * Null ids give false. Otherwise the result is true whenever the delete does not throw, even
	 * if no row matched.
	 */
	public boolean deleteContactsFromAllGroups(ArrayList<Long> ids) {
		if (ids == null) {
			return false;
		}
		
		if (Logger.enabled) {
			Logger.debug(TAG, "deleteContactsFromAllGroups ids=" + ids.size());
		}
		
		return deleteContactsFromGroups(
				groupMembershipContactsSelection + DbHandler.joinIds(ids) + ")",
				null);
	}
	
	/**
	 * Removes only the membership rows in one group. A negative group id or null ids give false
	 * without a query.
	 */
	public boolean deleteContactFromGroup(long groupId, ArrayList<Long> ids) {
		if (groupId < 0 || ids == null) {
			return false;
		}

		if (Logger.enabled) {
			Logger.debug(TAG, "deleteContactFromGroup groupId=" + groupId + " ids=" + ids.size());
		}

		return deleteContactsFromGroups(
				groupMembershipSelection + DbHandler.joinIds(ids) + ")",
				new String[] { String.valueOf(groupId) });
	}
	
	/**
	 * Deletes matching rows from the Data table. The selection arguments fill the ? placeholders,
	 * and null is passed when there are none. Returns false only when the provider throws.
	 */
	private boolean deleteContactsFromGroups(String selection, String[] selectionArgs) {
		if (Logger.enabled) {
			Logger.debug(TAG, "deleteContactsFromGroups where=" + selection
					+ " args=" + selectionArgs);
		}
		try {
			int count = context.getContentResolver().delete(
					ContactsContract.Data.CONTENT_URI, selection, selectionArgs);
			
			if (Logger.enabled) {
				Logger.debug(TAG, "The number of rows deleted=" + count);
			}
			
			return true;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "deleteContactFromGroup exception:" + e.getMessage(), e);
			}
			return false;
		}
	}
	
	/**
	 * 
	 * 
	 * CONTACTS IN GROUP
	 * 
	 * 
	 */
	
	public ArrayList<Long> getContactIdsOfGroup(long groupRowId) {
		// IN_VISIBLE_GROUP=1 keeps only contacts that show in a visible group. Membership is
		// stored per raw contact, so a contact with two raw contacts in the group appears twice.
		// Returns null on failure and an empty list for a group with no members.
		String selection = ContactsContract.CommonDataKinds.GroupMembership.DATA1
				+ "=" + groupRowId
				+ " AND " + ContactsContract.Data.MIMETYPE + "='" 
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" 
				+ " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + "=1";
		String[] projection = {ContactsContract.Data.CONTACT_ID};
		
		Cursor cursor = null;
		ArrayList<Long> result = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					projection, selection, null, null, null);
			 
			if (cursor == null) {
				return null;
			}
			
			result = new ArrayList<Long>();
			
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);

				result.add(id);
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsIds exception : " + e.getMessage(), e);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns 10 when the contact is created or added, 12 when it is already a member, and 13 on
	 * failure. A number that matches no contact creates a new contact in the given account. A
	 * known number reuses the existing contact and adds its first qualifying raw contact to the
	 * group.
	 */
	private int createOrAddToGroupContact(String accountName, String accountType, long groupId, String fName, String lName, String mPhone) {
		if (Logger.enabled) {
			Logger.debug(TAG, "createOrAdToGroupContact firstName=" + fName
					+ " lastName=" + lName + " phoneNumber=" + mPhone);
		}
		
		String contactLookup = getContactLookup(mPhone);
		
		if (Logger.enabled) {
			Logger.debug(TAG, "createOrAdToGroupContact exist contactLookup=" + contactLookup);
		}
		
		if (contactLookup == null) {
			return createContactInDB(accountName, accountType, groupId, fName, lName, mPhone);
		} else {
			// The local named rawContactId holds a contact id from getContactIdByLookup, and
			// getRawContactIds expands it into raw contact ids.
			long rawContactId = getContactIdByLookup(contactLookup);
			
			if (Logger.enabled) {
				Logger.debug(TAG, "addContactToGroup rawContactId=" + rawContactId);
			}
			
			// Only raw contacts with the account type fixed in getRawContactIds are returned. A
			// contact with none gives an empty array; existInGroup then returns false and
			// addContactToGroup returns 13.
			long[] rawContactIds = getRawContactIds(context.getContentResolver(), rawContactId);
			
			if (!existInGroup(groupId, rawContactIds)) {
				return addContactToGroup(accountName, groupId, rawContactIds);
			} else {
				// контакт уже в группе
				return 12;
			}
		}
	}
	
	/**
	 * True when any of the given raw contacts already has a membership row for this group. A null
	 * or empty array returns false before joinIds is called.
	 */
	private boolean existInGroup(long groupId, long[] rawContactIds) {
		if (rawContactIds == null || rawContactIds.length == 0) {
			return false;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(ContactsContract.Data.MIMETYPE);
		sb.append("='");
		sb.append(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
		sb.append("' AND ");
		sb.append(ContactsContract.CommonDataKinds.GroupMembership.DATA1);
		sb.append("=");
		sb.append(groupId);
		sb.append(" AND ");
		sb.append(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID);
		sb.append(" IN (");
		sb.append(joinIds(rawContactIds));
		sb.append(")");
		
		if (Logger.enabled) {
			Logger.debug(TAG, "existInTheGroup selection=" + sb);
		}

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null, sb.toString(), null, null);

			if (cursor == null) {
				return false;
			}

			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "existInTheGroup exception=" + e.getMessage(), e);
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * {5, 9} becomes "5,9". An empty array would make the substring end -1 and throw, so callers
	 * must pass at least one id, which existInGroup checks first.
	 */
	private Object joinIds(long[] ids) {
		StringBuilder sb = new StringBuilder();
		for (long id : ids) {
			sb.append(id);
			sb.append(",");
		}

		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Adds a membership row only for the first raw contact in the array, held in the local named
	 * photoId. Returns 10 when that call is made, and 13 for a null or empty array or when it
	 * throws.
	 */
	private int addContactToGroup(String accountName, long groupId, long[] rawContactIds) {
		if (Logger.enabled) {
			Logger.debug(TAG, "addContactToGroup accountName=" + accountName + " groupId=" + groupId +
					" rawContactIds=" + rawContactIds);
		}
		
		try {
			if (rawContactIds != null && rawContactIds.length >= 1) {
				ContentResolver cr = context.getContentResolver();
				long photoId = rawContactIds[0];
	
				addRawContactToGroup(cr, groupId, photoId);
				
				return 10;
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "addContactToGroup Exception=" + e.getMessage(), e);
			}
		}
		
		return 13;
	}
	
	/**
	 * Creates a raw contact in the given account, with a name and a mobile number marked primary,
	 * in one batch. The new raw contact is then put into the group. Returns 10 on success and 13
	 * if the batch or reading its result throws.
	 */
	private int createContactInDB(String accountName, String accountType, long groupId,
			String fName, String lName, String mPhone) {
		// "Ann" and "Lee" give the display name "Ann Lee". Given and family name are also stored
		// separately.
		String displName = fName + " " + lName;
	    
	    ArrayList<ContentProviderOperation> ops = new ArrayList< ContentProviderOperation >();
	    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	            .withValue(RawContacts.ACCOUNT_TYPE, accountType)
	            .withValue(RawContacts.ACCOUNT_NAME, accountName)
	            .build());
	    
	    // The back reference to operation 0 fills RAW_CONTACT_ID with the id the provider assigned
	    // to the raw contact inserted first.
	    ops.add(ContentProviderOperation.newInsert(
	            ContactsContract.Data.CONTENT_URI)
	            .withValueBackReference(Phone.RAW_CONTACT_ID, 0) 
	            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displName)
	            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fName)
	            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lName)
	            .build()
	            );
	    

	    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mPhone);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 1);
        
        builder.withYieldAllowed(true);
        ops.add(builder.build());
         
	    try {
			final ContentProviderResult[] results = context.getContentResolver().applyBatch("com.android.contacts", ops);
            
            if (Logger.enabled) {
        		Logger.debug(TAG, "createContactInDB done.");
            }

	    	// results[0] belongs to the raw contact insert, so the last segment of its URI is the
	    	// new raw contact's id, which is what the membership row needs.
	    	int contactId = Integer.parseInt(results[0].uri.getLastPathSegment());
	    	
            if (Logger.enabled) {
        		Logger.debug(TAG, "createContactInDB contactId=" + contactId);
            }
            
	    	// The group membership is a separate batch that runs after the contact exists. Its
	    	// boolean result is not checked before 10 is returned.
	    	addRawContactToGroup(context.getContentResolver(), groupId, contactId);
	    	
            return 10;
        } catch (Exception e) {
        	if (Logger.enabled) {
        		Logger.debug(TAG, "createContactInDB Exception=" + e.getMessage(), e);
            }
        }
		
		return 13;
	}
	
	/**
	 * Each string is parsed as a raw contact id. An unparsable value throws out of the method. Ids
	 * already in the group are skipped without advancing i, so with 4 ids and one skipped,
	 * progress ends at 75.
	 */
	public boolean addContactsToGroup(long groupId, String[] contactIds, LoadProgressListener listener) {
		if (Logger.enabled) {
			Logger.debug(TAG, "addContactsToGroup groupId=" + groupId + " contactsIds=" + contactIds.toString());
		}
		
		ContentResolver cr = context.getContentResolver();
		
		int size = contactIds.length;
		
		long nextRawContactId;
		int i = 0;
		boolean contactAdded;
		
		for (String nextContactId : contactIds) {
			nextRawContactId = Long.parseLong(nextContactId);
			if (Logger.enabled) {
				Logger.debug(TAG, "nextRawContactId=" + nextRawContactId);
			}
			
			if (hasRawContactInGroup(groupId, nextRawContactId)) {
				if (Logger.enabled) {
					Logger.debug(TAG, "contact exist in the group. continue.");
				}
				continue;
			}
			
			contactAdded = addRawContactToGroup(cr, groupId, nextRawContactId);
			
			if (Logger.enabled) {
				Logger.debug(TAG, "next contact added=" + contactAdded);
			}
			
			++i;
			listener.onProgress(i * 100 / size);
		}

		return true;
	}
	
	/**
	 * Always creates a new contact, without checking whether the number already exists. True only
	 * when createContactInDB returns 10.
	 */
	public boolean createContactInGroup(String fName, String lName, String mPhone,
			long groupId, String accountName, String accountType) {
		if (Logger.enabled) {
			Logger.debug(TAG, "createContactInGroup fName=" + fName + " lName=" + lName
					+ " mPhone=" + mPhone + " groupId=" + groupId
					+ " accountName=" + accountName + " accountType=" + accountType);
		}
		
		int result = createContactInDB(accountName, accountType, groupId, fName, lName, mPhone);

	    return result == 10;
	}
	
	/**
	 * Inserts one GroupMembership Data row linking the raw contact to the group row id. A negative
	 * id gives false without a call, and a batch exception gives false.
	 */
	private boolean addRawContactToGroup(ContentResolver cResolver, long groupId, long contactId) {
		if (contactId < 0) {
			return false;
		}
		
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		
		try {
			operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
					.build());
			cResolver.applyBatch("com.android.contacts", operationList);
			
			return true;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "addContactToGroup exception : " + e.getMessage(), e);
			}
			
			return false;
		}
	}
	
	/**
	 * True when some Data row has this group id in DATA1 and belongs to the raw contact. A null
	 * cursor or a failure gives false.
	 */
	private boolean hasRawContactInGroup(long groupId, long contactId) {
		Cursor cursor = null;
		String [] selectionArgs = new String[] { String.valueOf(groupId), String.valueOf(contactId) };
		try {
			String selection = ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "=? AND "
					+ ContactsContract.Data.RAW_CONTACT_ID + "=?";
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, DATA_ID_PROJECTION,
					selection, selectionArgs, null);
			
			if (cursor == null) {
				return false;
			}
			
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "hasRawContactInTheGroup exception : " + e.getMessage(), e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * The argument is a contact id, and the result holds the ids of its raw contacts with the
	 * fixed account type. The array is sized from the cursor count before filling. Returns null
	 * for a negative id, a null cursor or a failure.
	 */
	private long[] getRawContactIds(ContentResolver cr, long rawContactId) {
		if (rawContactId < 0) {
			return null;
		}
		
		if (Logger.enabled) {
			Logger.debug(TAG, "getRawContactId contactId=" + rawContactId);
		}
		
		Cursor rawContactCursor = null;
		
		String selection =  ContactsContract.RawContacts.CONTACT_ID + "=" + rawContactId
				+ " AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.google'";
		
		try {
			rawContactCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,   
					 new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE},   
					 selection, null, null);
			
			if (rawContactCursor == null) {
				return null;
			}
			
			long rawId;
			String accountType;
			long[] rawContactList = new long[rawContactCursor.getCount()];
			if (Logger.enabled) {
				Logger.debug(TAG, "found " + rawContactList.length + " raw contacts");
			}
			int i = 0;
			
			while (rawContactCursor.moveToNext()) {
				rawId = rawContactCursor.getLong(0);
				accountType = rawContactCursor.getString(1);
				if (Logger.enabled) {
					Logger.debug(TAG, "getRawContactId rawId=" + rawId + " accountType=" + accountType);
				}
				
				rawContactList[i++] = rawId;
			}
			
			return rawContactList;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getRawContactId exception : " + e.getMessage(), e);
			}
		} finally {
			if (rawContactCursor != null) {
				rawContactCursor.close();
			}
		}

		return null;
	}
	
	/**
	 * Lists groups not flagged deleted, sorted by account name, as ContactGroupData. With
	 * showEmpty false, groups with a member count of 0 are dropped. Returns null when there are no
	 * rows or the query fails, not an empty list.
	 */
	public ArrayList<ContactGroupData> getContactsGroupList(boolean showEmpty) {
		if (Logger.enabled) {
			Logger.debug(TAG, "getContactsGroupList");
		}

		loadAccountTypeLabels();
		
		ContentResolver cResolver = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			cursor = cResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, groupSummaryProjection,
					notDeletedSelection, null, accountNameOrder);
			
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
				
			ArrayList<ContactGroupData> result = new ArrayList<ContactGroupData>();
			ContactGroupData next;
			int nextCount;
			String lastAccountName = null;
			
			do {
				nextCount = cursor.getInt(2);
				if (Logger.enabled) {
					Logger.debug(TAG, "count=" + nextCount);
				}
				
				if (showEmpty || nextCount > 0) {
					next = new ContactGroupData();
					next.setId(cursor.getInt(0));
					next.setGroupName(cursor.getString(1));
					next.setContactCount(nextCount);
					next.setAccountName(cursor.getString(3));
					next.setAccountType(cursor.getString(4));

					// Marks the first kept group of each account with setDeleted(true) and an
					// account label. For groups A1, A2, B1, only A1 and B1 get them. This works
					// only because rows arrive sorted by account name.
					if (result.isEmpty() || !TextUtils.equals(next.getAccountName(), lastAccountName)) {
						next.setDeleted(true);
						next.setAccountLabel(resolveAccountLabel(
								next.getAccountName(), next.getAccountType()));
						lastAccountName = next.getAccountName();
					}
					
					if (Logger.enabled) {
						Logger.debug(TAG, "nextGroup=" + next.describeGroup());
					}
					
					result.add(next);
				}
			} while (cursor.moveToNext());
			
			return result;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsGroupList error : ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same query and showEmpty filter as getContactsGroupList but returns only the group
	 * ids. Returns null when no group row exists or the query fails.
	 */
	public ArrayList<Long> getContactGroupIds(boolean showEmpty) {
		if (Logger.enabled) {
			Logger.debug(TAG, "getContactsGroupList showEmpty=" + showEmpty);
		}

		loadAccountTypeLabels();
		
		ContentResolver cResolver = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			cursor = cResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, groupSummaryProjection,
					notDeletedSelection, null, accountNameOrder);
			
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
				
			ArrayList<Long> result = new ArrayList<Long>();
			int nextGroupId;
			int nextCount;
			
			do {
				nextCount = cursor.getInt(2);
				if (Logger.enabled) {
					Logger.debug(TAG, "count=" + nextCount);
				}
				
				if (showEmpty || nextCount > 0) {
					nextGroupId = cursor.getInt(0);
					if (Logger.enabled) {
						Logger.debug(TAG, "next Group id=" + nextGroupId);
					}

					result.add(Long.valueOf(nextGroupId));
				}
			} while (cursor.moveToNext());
			
			return result;
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsGroupList error : ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Null fields are written as empty CSV cells.
	 */
	private String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
	
	/**
	 * Requires loadAccountTypeLabels to have run first. A known type returns its stored label,
	 * which is null when the label could not be read. An unknown type falls back to the account
	 * name.
	 */
	private String resolveAccountLabel(String accountName, String accountType) {
		if (accountTypeLabels.containsKey(accountType)) {
			return accountTypeLabels.get(accountType);
		} else {
			return accountName;
		}
	}
	
	/**
	 * Opens the authenticator's package context and reads its label resource. Returns null when
	 * the package or resource cannot be loaded.
	 */
	private String getAccountLabelFromContext(AuthenticatorDescription description) {
		String s;

		try {
			Context authContext = context.createPackageContext(
					description.packageName, 0);
			s = authContext.getResources().getString(description.labelId);
			if (Logger.enabled) {
				Logger.debug(TAG, "getAccountLabelStringFromContext s=" + s);
			}
			return s;
		} catch (Exception e) {			
			if (Logger.enabled) {
				Logger.debug(TAG, "get Exception: " + e.getMessage(), e);
			}
		}

		if (Logger.enabled) {
			Logger.debug(TAG, "Not found LabelStringFromContext for type="
					+ description.type);
		}
		
		return null;
	}
	
	/**
	 * Built once per instance; later calls reuse the map. The map is synchronized so concurrent
	 * first callers do not fill it twice. Authenticators installed after the first call are not
	 * added.
	 */
	private synchronized void loadAccountTypeLabels() {
		if (accountTypeLabels == null) {
			accountTypeLabels = new HashMap<String, String>();

			for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
				accountTypeLabels.put(description.type, getAccountLabelFromContext(description));
			}
		}
	}

	/**
	 * Queries Data rows whose DATA1 equals the group id and turns each row into {lookup, name,
	 * phone flag} through extractContactData. A row that fails adds a null entry to the list.
	 */
	public ArrayList<String[]> getContactsOfGroup(long groupId, ProgressListener listener) {
		if (groupId < 0) {
			return null;
		}
		
		Cursor cursor = null;
 		try {

			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, data1Selection, 
					new String[] {String.valueOf(groupId)}, null);

			if (cursor == null) {
				if (Logger.enabled) {
					Logger.debug(TAG, "getContactsOfCroup Empty cursor");
				}
				return null;
			}
			
			ArrayList<String[]> result = new ArrayList<String[]>();
			
			int size = cursor.getCount();
			int i = 0;
			
			int lookupInd = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
			int displNameInd = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			int hasPhoneNumberInd = cursor.getColumnIndex(ContactsContract.Data.HAS_PHONE_NUMBER);
					
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsOfCroup" + " lookupInd=" + lookupInd + " displNameInd=" + displNameInd + " hasPhoneInd=" + hasPhoneNumberInd);
			}

			while (cursor.moveToNext()) {
				result.add(extractContactData(cursor, lookupInd, displNameInd, hasPhoneNumberInd, true));
				// The loop runs only when the cursor has rows, so size is never 0 in the division.
				// With 3 rows, progress reports 33, 66 and 100.
				listener.onProgress(++i * 100 / size);
			}
			
			return result;
			
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsOfCroup error : ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
 		return null;
	}

	/**
	 * Returns {first, last, phone} for each member of a visible group, for use by the CSV export.
	 * Returns null for a negative id, a null cursor or a failure. Each row makes several further
	 * queries, and a failed row adds a null entry.
	 */
	public ArrayList<String[]> getContactDetailsOfGroup(long groupId, ProgressListener listener) {
		if (groupId < 0) {
			return null;
		}
		String[] projection = {ContactsContract.Data.LOOKUP_KEY,
				ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
		String selection = ContactsContract.CommonDataKinds.GroupMembership.DATA1
				+ "=" + groupId 
				+ " AND " + ContactsContract.Data.MIMETYPE + "='" 
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" 
				+ " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + "=1"; 
		
 		Cursor cursor = null;
 		try {
 			// Sorted case-insensitively by display name using the locale's collation, so the
 			// exported lines come out in alphabetical order.
 			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, 
					null, "Upper(" + ContactsContract.Data.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");

			if (cursor == null) {
				if (Logger.enabled) {
					Logger.debug(TAG, "getContactsDitailsOfCroup Empty cursor");
				}
				return null;
			}
			
			ArrayList<String[]> result = new ArrayList<String[]>();
			
			int size = cursor.getCount();
			int i = 0;
			
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsDitailsOfCroup size=" + size);
			}
			
			while (cursor.moveToNext()) {
				result.add(extractContactDetailsData(cursor));
				listener.onProgress(++i * 100 / size);
			}
			
			return result;
			
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getContactsOfCroup error : ", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
 		return null;
	}
	
	/**
	 * Returns the given and family name from the contact's first StructuredName row. Either value
	 * can be null when that part is missing. No row or a failure gives two empty strings.
	 */
	private String[] getFirstLastName(long contactId) {
		Cursor cursor = null;
		String[] selectionArgs = { String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		try {
			String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

			String[] projection2 = new String[] {
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
			};
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
					projection2, selection, selectionArgs, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				return new String[] {
					cursor.getString(0),
					cursor.getString(1)
				};
			} else {
				return new String[] {"", ""};
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getFirstLastName contactId=" + contactId + " error : ", e);
			}
			return new String[] {"", ""};
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

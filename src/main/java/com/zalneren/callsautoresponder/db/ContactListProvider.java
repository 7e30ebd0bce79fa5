/*
 * Binds ReadOnlyTableProvider to the contact lists table under the suffix "contactlist";
 * getContentUri builds the matching URI, so both places must use the same suffix.
 */
package com.zalneren.callsautoresponder.db;

import android.net.Uri;

/**
 * Read-only provider over the contact lists table (contact_lists_2), queried by EditContactList
 * through its loader.
 */
public class ContactListProvider extends ReadOnlyTableProvider {

	public ContactListProvider() {
		super(ContactListTable.TABLE_NAME, "contactlist");
	}

	public static Uri getContentUri() {
		return contentUri("contactlist");
	}
}

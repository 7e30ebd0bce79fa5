/*
 * Binds ReadOnlyTableProvider to the keyword billing table under the suffix "keywordbilling";
 * getContentUri builds the matching URI, so the constructor and it must keep the same suffix.
 */
package com.zalneren.callsautoresponder.db;

import android.net.Uri;

/**
 * Read-only provider over the keyword billing plans (keywordiabilling), queried by BuyKeywords
 * through its CursorLoader.
 */
public class KeywordBillingContentProvider extends ReadOnlyTableProvider {

	public KeywordBillingContentProvider() {
		super(KeywordBillingTable.TABLE_NAME, "keywordbilling");
	}

	public static Uri getContentUri() {
		return contentUri("keywordbilling");
	}
}

/*
 * Replaces the %fn% and %ln% placeholders in a message template with the contact name found for a
 * phone number, when the tags feature is on and contacts may be read, and caches the tag names
 * from resources.
 */
package com.zalneren.callsautoresponder.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.ArrayResources;

public class NameTemplate {

	/**
	 * Index 0 is filled from names[0] and index 1 from names[1]; placeholderPattern joins both as
	 * a regex alternation.
	 */
	private final static String[] placeholders = new String[] { "%fn%", "%ln%" };
	private final static String placeholderPattern;
	private static String[] tagNames;

	static {
		placeholderPattern = placeholders[0] + "|" + placeholders[1];
	}

	public final static String[] getTagNames(Context context) {
		if (tagNames == null) {
			// Loaded from resources on first use and kept for the life of the process.
			tagNames = context.getResources().getStringArray(ArrayResources.tags);
		}
		return tagNames;
	}

	public static String getPlaceholder(int index) {
		if (index >= 0 && index < placeholders.length) {
			return placeholders[index];
		}
		return "";
	}

	public static String fillContactName(Context context, String tmpl, String phoneNumber) {
		// With tags off or no contacts permission the template comes back unchanged, placeholders
		// included; when no contact is found, both placeholders are removed.
		if (AppConfig.hasTags(context)) {
			if (hasContactsPermission(context)) {
				String[] names = ContactsHandler.getInstance(context).getContactDataByPhoneNumber(context, phoneNumber);
				if (names != null) {
					tmpl = replaceToken(tmpl, placeholders[0], names[0]);
					tmpl = replaceToken(tmpl, placeholders[1], names[1]);
				} else {
					tmpl = tmpl.replaceAll(placeholderPattern, "");
				}
			}
		}
		return tmpl;
	}

	private static boolean hasContactsPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	private static String replaceToken(String tmpl, String token, String value) {
		// A null or empty name removes the placeholder instead of inserting text.
		return tmpl.replaceAll(token, TextUtils.isEmpty(value) ? "" : value);
	}

}

/*
 * Holds one contact shown in the app's lists: the id, lookup key and display name given at
 * construction, plus a photo, contact id and kind that are filled in later through setters. The id
 * and enabled fields are inherited from BaseItem.
 */
package com.zalneren.callsautoresponder.data;

import java.io.Serializable;

public class ContactData extends BaseItem implements Serializable {

	private String displayName;

	private String lookupKey;

	private String photo;

	private long contactId;

	private int kind;

	/**
	 * A new contact always starts disabled; contactId and kind stay 0 until their setters run, and
	 * contactId is kept apart from id.
	 */
	public ContactData(long id, String lookupKey, String displayName) {
		this.id = id;
		this.lookupKey = lookupKey;
		this.displayName = displayName;
		//init
		this.enabled = false;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		// Lists and adapters that call toString show the display name alone, which may be null.
		return displayName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * Photo and kind are left out of this text.
	 */
	public String toDebugString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(" ");
		builder.append("ContactData");
		builder.append(" ");
		builder.append("id");
		builder.append("=");
		builder.append(this.id);
		builder.append(" ");
		builder.append("display_name");
		builder.append("=");
		builder.append(this.displayName);
		builder.append(" ");
		builder.append("contactId");
		builder.append("=");
		builder.append(this.contactId);
		builder.append(" ");
		builder.append("lookup");
		builder.append("=");
		builder.append(this.lookupKey);
		builder.append(" ");
		builder.append("}");

		return builder.toString();
	}
}

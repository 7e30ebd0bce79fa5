package com.zalneren.callsautoresponder.mms2;

import android.net.Uri;

/**
 * Holds one attachment's bytes and part headers. Name and type start empty, not null.
 */
public class MmsAttachment {
	public Uri uri;
	/** mime type */
	public String mimeType;
	/** name of file */
	public String fileName;

	/** content of attachment */
	public byte[] data;

	final MmsUtils2 owner;
	
	public MmsAttachment(MmsUtils2 owner) {
		this.owner = owner;
		this.fileName = "";
		this.mimeType = "";
	}
}

/*
 * Resolves the "mms" folder under the app's internal files directory, and getMmsDirectory also
 * creates it when it is missing.
 */
package com.android.mms.util;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.io.File;

/**
 * The folder of the MMS PDU files: SendSmsService writes each outgoing PDU there and
 * MmsContentProvider serves (and deletes) the files of that folder to the platform's MMS sender.
 * It is the app's private "mms" folder, so no other app reads the files directly.
 */
public class MmsUtils {

	/** The folder, made when it is missing. */
	public static File getMmsDirectory() {
		File dir = new File(getDirPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String getDirPath() {
		// This reads the application instance, so it works only after
		// CallsAutoresponderApplication.onCreate has set it; before that getInstance is null and
		// the call throws.
		return new File(CallsAutoresponderApplication.getInstance().getFilesDir(), "mms").getAbsolutePath();
	}
}

/*
 * Wraps Android logging so that messages are written only while debugEnabled is set, and prefixes
 * each non-null tag with AD-LIB/.
 */
package com.zalneren.ads;

import android.util.Log;

public class AdLog {

	public static boolean debugEnabled = DebugFlags.debug;

	public static void info(String tag, String message) {
		if (debugEnabled) {
			if (tag != null)
				tag = "AD-LIB/" + tag;

			Log.i(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable throwable) {
		if (debugEnabled) {
			if (tag != null)
				tag = "AD-LIB/" + tag;


			Log.e(tag, message, throwable);
		}
	}

}

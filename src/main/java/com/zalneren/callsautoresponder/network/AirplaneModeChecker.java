/*
 * Reads the system airplane-mode setting and returns true for any nonzero value.
 */
package com.zalneren.callsautoresponder.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zalneren.logging.Logger;

public class AirplaneModeChecker {

	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context context) {

		boolean isAirplaneMode;

		// The setting moved from Settings.System to Settings.Global in API 17, so older devices
		// read the old table. A missing value defaults to 0, meaning off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		if (Logger.DEBUG) {
            Logger.log("NetworkHandler", "isAirplaneMode=" + isAirplaneMode);
        }
		return isAirplaneMode;
	}
}

/*
 * Common contract for saving, silencing and restoring call vibration around the app's own handling
 * of a call.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;

public interface VibrationControl {

	int getSavedRingerMode();

	int saveRingerModeBeforeChanges();

	void saveForcedRingerMode(int ringerMode);

	void turnOffVibration(Context context);

	void restoreVibration(Context context);

}

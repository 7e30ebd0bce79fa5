/*
 * Starts and stops device vibration through one Vibrator service, taken from the first Context
 * passed to getInstance. A start call gives either a repeating pattern or a single short buzz, and
 * stopVibration cancels whichever is running.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.os.Vibrator;

import com.zalneren.logging.Logger;

@SuppressWarnings("ALL")
public class VibratorController {

	private static final String TAG = "VibratorController";

	private static VibratorController instance;

	private static Vibrator vibrator;

	/**
	 * Per the Vibrator API, this waits 0 ms, vibrates 200, pauses 100, vibrates 300 and pauses
	 * 400, so one cycle lasts 1000 ms; repeat index 0 loops it until stopVibration.
	 */
	private static long[] vibratePattern = { 0, 200, 100, 300, 400 };
	private static long vibrateDuration = 600;

	private VibratorController(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static synchronized VibratorController getInstance(Context c) {
		if (instance == null) {
			instance = new VibratorController(c);
		}
		return instance;
	}

	public synchronized void startVibration(Context context, boolean withLoop) {
		if (Logger.IS_DEBUG) Logger.debug(TAG, "start vibrate loop=" + withLoop);
		try {
			// Without the loop the device buzzes once for 600 ms; any exception from the vibrator
			// is swallowed, so a failed start is silent.
			if (withLoop) {
				vibrator.vibrate(vibratePattern, 0);
			} else {
				vibrator.vibrate(vibrateDuration);
			}
		} catch (Exception e) {
		}
	}

	public void stopVibration() {
		if (Logger.IS_DEBUG) Logger.debug(TAG, "stopVibration");
		try {
			vibrator.cancel();
		} catch (Exception e) {
		}
	}
}

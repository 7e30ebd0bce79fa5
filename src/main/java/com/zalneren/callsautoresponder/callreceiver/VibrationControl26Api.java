/*
 * Turns off and restores the system "vibrate when ringing" setting rather than the ringer mode.
 * saveRingerModeBeforeChanges copies the current system value into the app setting
 * "vibrate_for_calls", and turnOffVibration writes AppConfig.vibrateWhenRingingOff.
 * restoreVibration writes AppConfig.vibrateWhenRingingOn back only if that is what was saved.
 * Every write goes through setVibrateWhenRinging, which does nothing when the app may not change
 * system settings. One instance is shared through getInstance and keeps the first Context it was
 * given.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;

public class VibrationControl26Api implements VibrationControl {

	private static final String TAG = "VibrationControl26Api";

	private static VibrationControl26Api instance;

	private Context context;

	private SettingsHandler settingsHandler;

	private VibrationControl26Api(Context context) {
		this.context = context;
		this.settingsHandler = SettingsHandler.getInstance(context);
	}

	public static synchronized VibrationControl26Api getInstance(Context context) {
		if (instance == null) {
			instance = new VibrationControl26Api(context);
		}
		return instance;
	}

	@Override
	public int getSavedRingerMode() {
		int vibrateForCalls = settingsHandler.getInt("vibrate_for_calls", -1);
		Logger.info(TAG, "getSavedRingerMode vibrateForCalls=" + vibrateForCalls);
		return vibrateForCalls;
	}

	@Override
	public int saveRingerModeBeforeChanges() {
		int vibrateForCalls = getVibrateWhenRingingSetting();
		Logger.debug(TAG, "---- saveRingerModeBeforeChanges vibrateForCalls=" + vibrateForCalls);

		// A value of -1 means the system setting could not be read; it is not stored, so an
		// earlier saved value survives.
		if (vibrateForCalls > -1) {
			settingsHandler.saveInt("vibrate_for_calls", vibrateForCalls, true);
		}

		Logger.info(TAG, "saveModeBeforeChanges vibrateForCalls=" + vibrateForCalls);

		return vibrateForCalls;
	}

	private int getVibrateWhenRingingSetting() {
		// Settings.System.getInt throws SettingNotFoundException when the value is absent; that
		// case is caught and reported as -1.
		int vibrateForCalls = -1;
		try {
			vibrateForCalls = android.provider.Settings.System.getInt(
					this.context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
		} catch (Settings.SettingNotFoundException e) {
			Logger.debug(TAG, "getVibrateForCallsFromNativeSettings SettingNotFoundException " + e.getMessage(), e);
		}

		return vibrateForCalls;
	}

	@Override
	public void saveForcedRingerMode(int vibrationMode) {
		Logger.info(TAG, "saveForceModeBeforeChanges vibrateForCalls=" + vibrationMode);
		// Overwrites any saved value; restoreVibration acts on it only if it equals
		// AppConfig.vibrateWhenRingingOn, so any other forced value leaves the system setting
		// untouched.
		settingsHandler.saveInt("vibrate_for_calls", vibrationMode, true);
	}

	@Override
	public void turnOffVibration(Context context) {
		Logger.info(TAG, "restoreRingerMode");
		// AppConfig.vibrateWhenRingingOff is the value written for "off", so this writes only when the current
		// value differs from it.
		if (getVibrateWhenRingingSetting() != AppConfig.vibrateWhenRingingOff) {
			setVibrateWhenRinging(context, false);
		}
	}

	@Override
	public void restoreVibration(Context context) {
		int vibrateForCalls = settingsHandler.getInt("vibrate_for_calls", -1);
		Logger.info(TAG, "restoreRingerMode to vibrateForCalls=" + vibrateForCalls);
		// Restores only when the saved value equals AppConfig.vibrateWhenRingingOn, the value written for "on".
		// The saved value is then cleared to -1, so a later call does not apply it again.
		if (vibrateForCalls == AppConfig.vibrateWhenRingingOn) {
			setVibrateWhenRinging(context, true);
			settingsHandler.saveInt("vibrate_for_calls", -1, true);
		}
	}

	private void setVibrateWhenRinging(Context context, boolean isVibrateWhenRinging) {
		boolean canWrite = canWriteSettings(context);
		Logger.info(TAG, "setVibtarionSettings isVibrateWhenRinging=" + isVibrateWhenRinging);
		// Without write permission the change is skipped and the caller gets no sign of it;
		// exceptions from putInt are only logged.
		if (canWrite) {
			try {
				android.provider.Settings.System.putInt(context.getContentResolver(),
						android.provider.Settings.System.VIBRATE_WHEN_RINGING,
						(isVibrateWhenRinging ? AppConfig.vibrateWhenRingingOn : AppConfig.vibrateWhenRingingOff));
			} catch (Exception e) {
				Logger.debug(TAG, "setVibtarionSettings exception=" + e.getMessage(), e);
			}
		}
	}

	private boolean canWriteSettings(Context context) {
		// Before Android M apps had no runtime check for writing system settings, so writing is
		// taken as allowed there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return canWriteSystemSettings(context);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean canWriteSystemSettings(Context ctx) {
		return Settings.System.canWrite(ctx);
	}
}

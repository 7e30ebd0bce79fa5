/*
 * Silences the phone and turns off ringer and notification vibration through the audio service,
 * then puts back what it saved. saveRingerModeBeforeChanges or saveForcedRingerMode stores a
 * ringer mode under "vibrate_mode". turnOffVibration stores each vibrate setting that was on under
 * its own key before switching it off. restoreVibration applies these values and resets them to
 * -1, so a save call must come before turnOffVibration, or restore finds -1 and leaves the ringer
 * mode as it is. All state sits in static fields shared through the one instance from getInstance.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;

public class LegacyVibrationControl implements VibrationControl {

	private static final String TAG = "VibrationControl";

	private static Context context;

	private static LegacyVibrationControl instance;

	private static AudioManager audioManager;

	private static SettingsHandler settingsHandler;

	/**
	 * Runs only once, from getInstance, so the Context passed on the first call fixes the audio
	 * service and settings handler that every later call uses.
	 */
	private LegacyVibrationControl(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		settingsHandler = SettingsHandler.getInstance(context);
	}

	public static synchronized LegacyVibrationControl getInstance(Context c) {
		if (instance == null) {
			instance = new LegacyVibrationControl(c);
		}
		return instance;
	}

	@Override
	public synchronized int getSavedRingerMode() {
		// Returns -1 when nothing was saved or after restoreVibration has cleared the value.
		return settingsHandler.getInt("vibrate_mode", -1);
	}

	@Override
	public synchronized int saveRingerModeBeforeChanges() {
		int ringerMode = audioManager.getRingerMode();
		Logger.debug(TAG, "---- saveRingerModeBeforeChanges ringerMode=" + ringerMode);

		// A silent mode is not stored, so if this runs again after turnOffVibration silenced the
		// phone, the earlier non-silent mode stays saved; the current mode is returned either way.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			settingsHandler
					.saveInt("vibrate_mode", ringerMode, true);
		}
		return ringerMode;
	}

	@Override
	public synchronized void saveForcedRingerMode(int vibrationMode) {
		if (Logger.IS_DEBUG) Logger.debug(TAG, "---- saveRingerModeBeforeChanges 2 "
				+ "ringerMode=" + vibrationMode);
		// Stores the given mode as it is, silent included, replacing any saved value;
		// restoreVibration will then set exactly that mode.
		settingsHandler
				.saveInt("vibrate_mode", vibrationMode, true);
	}

	@Override
	public synchronized void turnOffVibration(Context context) {
		// Switches to silent only when not already silent; a failure is logged and the vibrate
		// settings below are still turned off.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			if (Logger.IS_DEBUG) Logger.debug(TAG, "---- setVibrationOff change ringerMode to RINGER_MODE_SILENT");
			try {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} catch (Exception e) {
				Logger.debug(TAG, "---- setRingerMode RINGER_MODE_SILENT exception " + e.getMessage(), e);
			}
		}
		turnOffVibrationForType(context, AudioManager.VIBRATE_TYPE_RINGER);
		turnOffVibrationForType(context, AudioManager.VIBRATE_TYPE_NOTIFICATION);
	}

	@SuppressWarnings("deprecation")
	private synchronized void turnOffVibrationForType(Context context,
													  int type) {
		if (Logger.IS_DEBUG) Logger.debug(TAG, "---- setVibrationOffMode");

		int vibrateMode = audioManager.getVibrateSetting(type);
		if (Logger.IS_DEBUG) Logger.debug(TAG, "---- get Vibration Settings type " + vibrateMode);
		// Only ON and ONLY_SILENT are saved and switched off; a type already OFF gets no saved
		// value, so restore leaves it alone. The save runs before the change, so the old value is
		// kept even if setVibrateSetting throws.
		if (vibrateMode == AudioManager.VIBRATE_SETTING_ON
				|| vibrateMode == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			saveVibrationForType(context, type, vibrateMode);
			try {
				audioManager.setVibrateSetting(type,
						AudioManager.VIBRATE_SETTING_OFF);
			} catch (Exception e) {
				if (Logger.IS_DEBUG) Logger.debug(TAG, "---- setVibrationOffMode exception : " + e.getMessage(), e);
			}
		}

	}

	void saveVibrationForType(Context context, int type, int value) {
		if (Logger.IS_DEBUG) Logger.debug(TAG, "saveVibration : " + value + " for type " + type);
		// Types other than ringer and notification have no key, so nothing is stored for them.
		String settingKey = getVibrateSettingKey(type);
		if (!TextUtils.isEmpty(settingKey)) {
			settingsHandler.saveInt(settingKey, value, true);
		}
	}

	@Override
	public synchronized void restoreVibration(Context context) {
		int restoreMode = settingsHandler.getInt("vibrate_mode",
				-1);

		if (Logger.IS_DEBUG) Logger.debug(TAG, "---- restoreVibration to ringerMode=" + restoreMode);
		// -1 means nothing was saved. The saved mode is cleared to -1 here, so a later call does
		// not apply it again.
		if (restoreMode != -1) {
			try {
				audioManager.setRingerMode(restoreMode);
				if (Logger.IS_DEBUG) Logger.debug(TAG, "---- setRingerMode ringerMode=" + restoreMode);
			} catch (Exception e) {
				Logger.debug(TAG, "---- exception setRingerMode ringerMode=" + restoreMode + " " + e.getMessage(), e);
			}
			// Runs even when setRingerMode threw, so a failed restore is not tried again on the
			// next call.
			settingsHandler.saveInt("vibrate_mode", -1, true);
		}

		restoreVibrationForType(context, AudioManager.VIBRATE_TYPE_RINGER);
		restoreVibrationForType(context, AudioManager.VIBRATE_TYPE_NOTIFICATION);
	}

	@SuppressWarnings("deprecation")
	private synchronized void restoreVibrationForType(Context context, int type) {
		int vibrateMode = getSavedVibrateForType(this.context, type);
		if (Logger.IS_DEBUG) Logger.debug(TAG, "---- restoreVibration saved vibrate=" + vibrateMode + " for type " + type);
		// Saved values of -1 or OFF are skipped; after a restore the key goes back to -1, so each
		// saved setting is applied once.
		if (vibrateMode == AudioManager.VIBRATE_SETTING_ON
				|| vibrateMode == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			try {
				audioManager.setVibrateSetting(type, vibrateMode);
			} catch (Exception e) {
				if (Logger.IS_DEBUG) Logger.debug(TAG, "setVibrationOffMode exception : " + e.getMessage(), e);
			}
			saveVibrationForType(this.context, type, -1);
			if (Logger.IS_DEBUG) Logger.debug(TAG, "restoreVibration " + vibrateMode + " for type " + type);
		}
	}

	int getSavedVibrateForType(Context context, int type) {
		String settingKey = getVibrateSettingKey(type);
		if (!TextUtils.isEmpty(settingKey)) {
			int result = settingsHandler.getInt(settingKey, -1);
			if (Logger.IS_DEBUG) Logger.debug(TAG, "getSavedVibrate : " + result + " for type " + type);
			return result;
		} else {
			return -1;
		}
	}

	/**
	 * Any type other than ringer or notification yields null, which both callers treat as "no
	 * key": nothing is saved and -1 is read.
	 */
	private String getVibrateSettingKey(int type) {
		String settingKey = null;
		switch (type) {
			case AudioManager.VIBRATE_TYPE_RINGER:
				settingKey = "ringer_vibrate";
				break;
			case AudioManager.VIBRATE_TYPE_NOTIFICATION:
				settingKey = "sms_vibrate";
				break;
		}
		return settingKey;
	}

}

/*
 * Acts only when the box becomes checked. Below API level 23 it forces silentModeCheck on and
 * shows the vibration warning; from 23 on, if hasAllSystemPermissions is false, it sends the user
 * to a settings screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Build;
import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

class PermissionCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final Settings settings;
	
	PermissionCheckListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (Build.VERSION.SDK_INT < 23) {
			if (isChecked && !settings.silentModeCheck.isChecked()) {
				settings.silentModeCheck.setChecked(true);
				settings.showVibrationWarning();
			}
		} else {
			if (isChecked && !settings.hasAllSystemPermissions()) {
				// Access code 12 opens the write settings screen and 11 the notification policy
				// screen; any other code opens neither.
				if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 12) {
					settings.openWriteSettingsScreen();
				} else if ( CallsAutoresponderApplication.getRequiredSettingsAccess() == 11) {
					settings.openNotificationPolicySettings();
				}
			}
		}
	}
}

/*
 * Below API level 23, unchecking this box also unchecks vibrationOffCheck and shows the vibration
 * warning, but only if that box was checked; from level 23 on it does nothing.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Build;
import android.widget.CompoundButton;

class LegacyPermissionListener implements CompoundButton.OnCheckedChangeListener {
	
	final Settings settings;
	
	LegacyPermissionListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (Build.VERSION.SDK_INT < 23 && !isChecked) {
			if (settings.vibrationOffCheck.isChecked()) {
				settings.vibrationOffCheck.setChecked(false);
				settings.showVibrationWarning();
			}
		}
	}
}

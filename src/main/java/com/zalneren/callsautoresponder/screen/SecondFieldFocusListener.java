package com.zalneren.callsautoresponder.screen;

import android.text.TextUtils;
import android.view.View;

class SecondFieldFocusListener implements View.OnFocusChangeListener {
	
	final Settings settings;
	
	SecondFieldFocusListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus clears the field unless saveEnabled is set; losing focus while empty calls
		// updateLongerDaysField.
		if (hasFocus && !settings.saveEnabled) {
			settings.longerDaysField.setText("");
		} else if (!hasFocus && TextUtils.isEmpty(settings.longerDaysField.getText().toString())) {
			settings.updateLongerDaysField();
		}
		// saveEnabled lasts for only one focus change.
		settings.saveEnabled = false;
	}
}

/*
 * Clears shorterDaysField on focus gain unless saveEnabled is set, refills it through
 * updateShorterDaysField when it loses focus while empty, and then always resets saveEnabled to
 * false.
 */
package com.zalneren.callsautoresponder.screen;

import android.text.TextUtils;
import android.view.View;

class FirstFieldFocusListener implements View.OnFocusChangeListener {
	
	final Settings settings;
	
	FirstFieldFocusListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !settings.saveEnabled) {
			settings.shorterDaysField.setText("");
		} else if (!hasFocus && TextUtils.isEmpty(settings.shorterDaysField.getText().toString())) {
			settings.updateShorterDaysField();
		}
		settings.saveEnabled = false;
	}
}

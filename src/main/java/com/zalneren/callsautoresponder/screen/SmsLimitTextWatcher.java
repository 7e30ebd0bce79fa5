package com.zalneren.callsautoresponder.screen;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing a value other than 0 into the SMS limit field turns its option on; the uncheck listener
 * does the reverse and sets the field to 0.
 */
class SmsLimitTextWatcher implements TextWatcher {

	final Settings settings;

	SmsLimitTextWatcher(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		if (text.length() > 0 && !text.matches("0+")) {
			settings.smsLimitCheck.setChecked(true);
		}
	}
}

/*
 * Watches a limit or wait field and ticks its CheckBox once the trimmed text holds a non-zero
 * value; it never unticks the box.
 */
package com.zalneren.callsautoresponder.screen;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

/**
 * Typing a value other than 0 into a sending-limit field turns its option on (here the SMS
 * limit; the subclasses watch the wait fields); the uncheck listener does the reverse and sets
 * the field to 0.
 */
class SmsLimitTextWatcher implements TextWatcher {

	final CheckBox option;

	SmsLimitTextWatcher(Settings settings) {
		this(settings.smsLimitCheck);
	}

	SmsLimitTextWatcher(CheckBox option) {
		this.option = option;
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
		// Only runs of zeros count as zero: "0" or " 00 " leave the box as it is, while "05" or
		// "-1" tick it; an empty or all-blank field is skipped too.
		if (text.length() > 0 && !text.matches("0+")) {
			option.setChecked(true);
		}
	}
}

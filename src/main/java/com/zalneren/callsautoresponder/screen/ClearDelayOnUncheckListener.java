/*
 * Resets the SMS limit field to 0 and the period spinner to its first entry whenever a click
 * leaves the limit box unchecked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ClearDelayOnUncheckListener implements View.OnClickListener {
	
	final Settings settings;
	
	ClearDelayOnUncheckListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		if (!settings.smsLimitCheck.isChecked()) {
			settings.smsLimitField.setText(String.valueOf(0));
			settings.smsLimitPeriodSpinner.setSelection(0);
		}
	}
}

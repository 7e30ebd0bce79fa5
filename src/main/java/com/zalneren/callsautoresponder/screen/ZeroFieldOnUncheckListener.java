/*
 * Sets smsMinWaitField to 0 whenever a click leaves smsWaitCheck unchecked; while the box is
 * checked, the field keeps its value.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ZeroFieldOnUncheckListener implements View.OnClickListener {
	
	final Settings settings;
	
	ZeroFieldOnUncheckListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		if (!settings.smsWaitCheck.isChecked()) {
			settings.smsMinWaitField.setText(String.valueOf(0));
		}
	}
}

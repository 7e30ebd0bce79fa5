/*
 * Sets smsMaxWaitField to 0 whenever a click leaves smsMaxWaitCheck unchecked; while the box is
 * checked, the field keeps its value.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ZeroOtherFieldOnUncheckListener implements View.OnClickListener {
	
	final Settings settings;
	
	ZeroOtherFieldOnUncheckListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		if (!settings.smsMaxWaitCheck.isChecked()) {
			settings.smsMaxWaitField.setText(String.valueOf(0));
		}
	}
}

/*
 * Empties the longerDaysField text of Settings on every click, whichever view was clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ClearSecondFieldListener implements View.OnClickListener {
	
	final Settings settings;
	
	ClearSecondFieldListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.longerDaysField.setText("");
	}
}

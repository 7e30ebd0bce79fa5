/*
 * Empties the shorterDaysField text of Settings on every click, whichever view was clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ClearFirstFieldListener implements View.OnClickListener {
	
	final Settings settings;
	
	ClearFirstFieldListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.shorterDaysField.setText("");
	}
}

/*
 * Routes check changes of its box into Settings.onToggleChanged, passing the replayContacts view
 * and the new checked state, so the toggle handling stays in Settings.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final Settings settings;
	
	SettingToggleListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes code 26 for replayContacts; SecondSettingToggleListener passes 27 for
		// replayNonContacts.
		settings.onToggleChanged(settings.replayContacts, isChecked, 26);
	}
}

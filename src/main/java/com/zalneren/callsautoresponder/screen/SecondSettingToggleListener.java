/*
 * Routes check changes of its box into Settings.onToggleChanged, passing the replayNonContacts
 * view and the new checked state, so the toggle handling stays in Settings.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class SecondSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final Settings settings;
	
	SecondSettingToggleListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The non-contacts box, with code 27; SettingToggleListener passes 26 for replayContacts.
		settings.onToggleChanged(settings.replayNonContacts, isChecked, 27);
	}
}

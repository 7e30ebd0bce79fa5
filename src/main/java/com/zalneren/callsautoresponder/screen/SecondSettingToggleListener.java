package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class SecondSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final Settings settings;
	
	SecondSettingToggleListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Same view as SettingToggleListener, but passes code 27 instead of 26.
		settings.onToggleChanged(settings.replayContacts, isChecked, 27);
	}
}

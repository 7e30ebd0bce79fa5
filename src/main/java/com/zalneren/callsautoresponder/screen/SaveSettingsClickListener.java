/*
 * Saves the settings on click through saveSettings, and only when that returns true shows a dialog
 * with the settings_changes_saved text; a false result shows nothing here.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class SaveSettingsClickListener implements View.OnClickListener {
	
	final Settings settings;
	
	SaveSettingsClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		boolean isSave = settings.saveSettings();
		if (isSave) {
			MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(33,  
					StringResources.warning, StringResources.settings_changes_saved, StringResources.btn_ok, 0);
			messageDialog.show(settings.getSupportFragmentManager(), "alertdialog");
		}
	}
}

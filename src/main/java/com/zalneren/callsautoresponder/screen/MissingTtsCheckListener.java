/*
 * After a click on the text-to-speech box, shows a warning dialog with Add and Cancel buttons when
 * the box is checked and startTtsDataCheck returns false.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class MissingTtsCheckListener implements View.OnClickListener {
	
	final Settings settings;
	
	MissingTtsCheckListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		// Because of short-circuit evaluation, startTtsDataCheck runs only while ttsCheck is
		// checked.
		if (settings.ttsCheck.isChecked() && !settings.startTtsDataCheck(settings.settingsActivity)) {
			MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(58, 
					StringResources.warning, 
					StringResources.missing_tts_text_dlg, 
					StringResources.btn_add, StringResources.btn_cancel);
			messageDialog.show(settings.getSupportFragmentManager(), "alertdialog");
		}
	}
}

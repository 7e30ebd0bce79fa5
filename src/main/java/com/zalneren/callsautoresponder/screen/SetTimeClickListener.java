/*
 * Handles the set time button: opens the set time view for the stored default status type, or asks
 * the user to pick a type in a dialog first.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

class SetTimeClickListener implements View.OnClickListener {

	final MainActivity activity;

	SetTimeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (Logger.enabled)
			Logger.log("MainActivity", "onClick on set time");

		// Without a default, the confirm listener given to the dialog later acts on
		// activity.selectedType.
		if (CallsAutoresponderApplication.hasDefaultStatusType(activity.appContext)) {
			activity.openSetTimeView(CallsAutoresponderApplication.getDefaultStatusType(activity.appContext));
		} else {
			activity.showStatusTypeDialog(new SetTimeDialogClickListener(this));
		}
	}
}

/*
 * Handles the activate button: opens the activate view for the stored default status type, or asks
 * the user to pick a type in a dialog first.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

class ActivateClickListener implements View.OnClickListener {

	final MainActivity activity;

	ActivateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (Logger.enabled)
			Logger.log("MainActivity", "onClick on activate");

		// Without a default, the confirm listener given to the dialog later acts on
		// activity.selectedType.
		if (CallsAutoresponderApplication.hasDefaultStatusType(activity.appContext)) {
			activity.openActivateView(CallsAutoresponderApplication.getDefaultStatusType(activity.appContext));
		} else {
			activity.showStatusTypeDialog(new ActivateDialogClickListener(this));
		}
	}
}

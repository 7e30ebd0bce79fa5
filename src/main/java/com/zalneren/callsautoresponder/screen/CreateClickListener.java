/*
 * Handles the create button: opens the create view for the stored default status type, or asks the
 * user to pick a type in a dialog first.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

class CreateClickListener implements View.OnClickListener {

	final MainActivity activity;

	CreateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (Logger.enabled)
			Logger.log("MainActivity", "onClick on create");

		// Without a default, the confirm listener given to the dialog later acts on
		// activity.selectedType.
		if (CallsAutoresponderApplication.hasDefaultStatusType(activity.appContext)) {
			activity.openCreateView(CallsAutoresponderApplication.getDefaultStatusType(activity.appContext));
		} else {
			activity.showStatusTypeDialog(new CreateDialogClickListener(this));
		}
	}
}

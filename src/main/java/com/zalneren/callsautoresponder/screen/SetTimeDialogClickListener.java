/*
 * Confirm handler for the status type dialog that was opened from the set time button. It logs the
 * chosen type before acting on it.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class SetTimeDialogClickListener implements DialogInterface.OnClickListener {

	final SetTimeClickListener outer;

	SetTimeDialogClickListener(SetTimeClickListener outer) {
		this.outer = outer;
	}

	public void onClick(DialogInterface d, int which) {
		if (Logger.enabled)
			Logger.log("MainActivity", "onClick _coosed_type=" + outer.activity.selectedType);
		// A value of -1 means no type was chosen. Resetting it after use stops a later dialog from
		// acting on an old choice, and the dialog is cancelled either way.
		if (outer.activity.selectedType != -1) {
			outer.activity.openSetTimeView(outer.activity.selectedType);
			outer.activity.selectedType = -1;
		}
		if (d != null) {
			d.cancel();
		}
	}
}
